package kr.co.callalin.npaccount.push;

import android.provider.Settings;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.stub.server.PushRoutes;

import org.robolectric.RuntimeEnvironment;

import kr.co.callalin.npaccount.HubTestBase;
import kr.co.callalin.npaccount.NPAccount;

/**
 * For the push tests: the game started on a device with an ANDROID_ID, the push and policy
 * versions the service answers, a guest login and the push server's devices.
 */
public abstract class PushTestBase extends HubTestBase {

    @Override
    protected void beforeStart() {
        // a device has an ANDROID_ID (the push server's udid); Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
    }

    /** Once the start (its EnterToy) is done, sets the push and policy versions the service answers. */
    protected static void versions(int pushVersion, int policyApiVer) {
        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        // A non-empty service client id marks the start as done; the versions are set only after
        // it, as the doc comment asks.
        waitFor(() -> !prefs.getServiceClientId().isEmpty());
        prefs.setPushServiceVersion(pushVersion);
        prefs.setPolicyApiVer(policyApiVer);
    }

    /** A guest login; returns its npsn. */
    protected long login() {
        return call(l -> NPAccount.getInstance(activity).login(activity, NPAccount.LoginTypeGuest, l));
    }

    /** Waits until the push server knows the npsn's device (its version 2 token). */
    protected PushRoutes.Device registered(long npsn) {
        // The device can be present before its token, so both must be there; each device() call
        // takes the lock on its own.
        waitFor(() -> device(npsn) != null && device(npsn).pushToken != null);
        return device(npsn);
    }

    protected PushRoutes.Device device(long npsn) {
        synchronized (server.state().pushDevices) {
            return server.state().pushDevices.get(npsn);
        }
    }
}
