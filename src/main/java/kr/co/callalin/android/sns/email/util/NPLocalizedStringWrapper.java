package kr.co.callalin.android.sns.email.util;

import android.content.Context;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * The e-mail screens' strings in the SDK's language.
 */
public class NPLocalizedStringWrapper {

    /**
     * The context is not kept. The language comes from NXToyLocaleManager.
     */
    public NPLocalizedStringWrapper(Context context) {
    }

    public String getString(int resId) {
        return NXToyLocaleManager.getInstance().getString(resId);
    }
}
