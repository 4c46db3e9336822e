package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Resources;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/**
 * The SDK's language and country (kept in NXToyCommonPreferenceController) and the app's strings
 * in that language, whatever the device's language is.
 */
public class NXToyLocaleManager {

    private static final NXToyLocaleManager instance = new NXToyLocaleManager();

    private Context context;
    private Resources resources;
    private String resourcesLocaleCode;

    public static NXToyLocaleManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        // Keeps the application context, so no activity is held. initialize must run before
        // getString.
        this.context = context.getApplicationContext();
        // Dropped so the next getString loads resources from the new context.
        this.resources = null;
    }

    public NXLocale.LOCALE getLocale() {
        return NXLocale.getLocaleCode(NXToyCommonPreferenceController.getInstance().getLocale());
    }

    public void setLocale(NXLocale.LOCALE locale) {
        NXToyCommonPreferenceController.getInstance().setLocale(locale.getLocaleCode());
    }

    public NXLocale.COUNTRY getCountry() {
        return NXLocale.getCountryCode(NXToyCommonPreferenceController.getInstance().getCountry());
    }

    public void setCountry(NXLocale.COUNTRY country) {
        NXToyCommonPreferenceController.getInstance().setCountry(country.getCountryCode());
    }

    /**
     * The string in the SDK's language; the default text where that language has none.
     */
    public synchronized String getString(int resId) {
        // Read from the preferences on every call, so a setLocale takes effect on the next string.
        String localeCode = getLocale().getLocaleCode();
        // Resources are cached per locale code and reloaded only when the SDK's locale changes.
        if (resources == null || !localeCode.equals(resourcesLocaleCode)) {
            resources = NXLocalizedString.getResources(context, localeCode);
            resourcesLocaleCode = localeCode;
        }
        // An unknown resId throws Resources.NotFoundException.
        return resources.getString(resId);
    }

    /**
     * The string in the language localeCode ("ko_KR").
     */
    public String getString(int resId, String localeCode) {
        // Not cached: each call loads the text for that locale.
        return NXLocalizedString.getText(context, localeCode, resId);
    }
}
