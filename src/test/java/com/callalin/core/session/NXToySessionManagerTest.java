/*
 * Checks that the session manager and the common preferences give back saved values when both are
 * initialized again on the same application, as after an app restart. Values written through the
 * setters must come back after re-initialization, while an unsaved change made straight on the
 * session object must be lost.
 */
package com.callalin.core.session;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXToySessionManagerTest {

    @Test
    public void sessionAndPreferencesSurviveARestart() {
        Application app = RuntimeEnvironment.getApplication();
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        sessionManager.initialize(app);
        preferences.initialize(app);
        // The UUID read before any change must match the one read after re-initializing, so
        // initializing again must not replace it.
        String uuid = preferences.getUUID();

        sessionManager.getSession().setNpsn(1000001);
        sessionManager.getSession().setNPToken("token-1");
        sessionManager.setServiceId("returners");
        preferences.setLocale("ja_JP");
        preferences.setCountry("JP");
        preferences.setTermsApiVer(2);
        // A change that is never saved is gone after the restart.
        sessionManager.getSession().setNpsn(7);

        // Initializing again reloads the saved state, so npsn must read 1000001 again and not the
        // 7 set just above.
        sessionManager.initialize(app);
        preferences.initialize(app);

        assertEquals(1000001, sessionManager.getSession().getNpsn());
        assertEquals("token-1", sessionManager.getSession().getNptoken());
        assertEquals("returners", sessionManager.getSession().getServiceId());
        assertEquals(uuid, preferences.getUUID());
        assertEquals("ja_JP", preferences.getLocale());
        assertEquals("JP", preferences.getCountry());
        assertEquals(2, preferences.getTermsApiVer());
    }
}
