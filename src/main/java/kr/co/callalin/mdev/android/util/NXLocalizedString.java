package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's strings in a chosen locale rather than the device's.
 */
public class NXLocalizedString {

    /**
     * The string resId in the locale localeCode ("ko_KR" or "ko-KR"); the default text where the
     * locale has none.
     */
    public static String getText(Context context, String localeCode, int resId) {
        return getResources(context, localeCode).getString(resId);
    }

    /**
     * The app's resources as seen under the locale localeCode.
     */
    public static Resources getResources(Context context, String localeCode) {
        // A copy, so the context's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(toLocale(localeCode));
        return context.createConfigurationContext(configuration).getResources();
    }

    private static Locale toLocale(String localeCode) {
        if (localeCode == null) {
            // Null falls back to the device's locale.
            return Locale.getDefault();
        }
        // "ko-KR" becomes "ko_KR" and splits into language "ko" and country "KR". Any third part
        // is ignored.
        String[] parts = localeCode.replace('-', '_').split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
