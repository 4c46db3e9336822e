package kr.co.callalin.npaccount.push.interfaces;

import android.app.Activity;

import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The push settings screen of one push service version.
 */
public interface NXPPushMenu {
    /**
     * pushSetting is the NXPPushSetting of the same version, which the screen uses to read and
     * write the consent.
     */
    void showMenu(Activity activity, NXPPushSetting pushSetting, NXPPushMenuOption pushMenuOption, NPListener listener);
}
