/*
 * Checks that NXToyLocaleManager takes strings from the locale set on it: the Korean text where
 * one exists, the app's default text where the locale has none, and, when a locale code is passed,
 * that locale over the one set. Both singletons are initialized with the application before any
 * locale is set.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXToyLocaleManagerTest {

    @Test
    public void givesStringsInTheSetLocaleAndTheDefaultTextWhereItHasNone() {
        Application app = RuntimeEnvironment.getApplication();
        NXToyCommonPreferenceController.getInstance().initialize(app);
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        localeManager.initialize(app);

        localeManager.setLocale(NXLocale.LOCALE.KO_KR);
        assertEquals(NXLocale.LOCALE.KO_KR, localeManager.getLocale());
        assertEquals("확인", localeManager.getString(R.string.confirm));
        // R.string.yes has no Korean text here, so under KO_KR it falls back to the app's own
        // resource.
        assertEquals(app.getString(R.string.yes), localeManager.getString(R.string.yes));

        localeManager.setLocale(NXLocale.LOCALE.EN_US);
        assertEquals("OK", localeManager.getString(R.string.confirm));
        // The code passed to this call wins over the EN_US locale now set.
        assertEquals("확인", localeManager.getString(R.string.confirm, NXLocale.LOCALE.KO_KR.getLocaleCode()));
    }
}
