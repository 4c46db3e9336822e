package kr.co.callalin.npaccount.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.returners.MainActivity;
import com.callalin.stub.server.PushRoutes;
import com.callalin.stub.server.ToyStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.listener.NPListener;

/**
 * For the push tests: the game started against the stand-in server (NPAccount's start and its
 * EnterToy done), a guest login, and waits on the paused main looper.
 */
public final class PushTestSupport {

    public static ToyStubServer server;
    public static MainActivity activity;

    private PushTestSupport() {
    }

    /** Starts the game with the push and policy versions the service answers. */
    public static MainActivity start(int pushVersion, int policyApiVer) {
        server = ToyStubServer.start();
        // a device has an ANDROID_ID (the push server's udid); Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NPAccount.getInstance(activity, "1000");
        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        waitFor(() -> !prefs.getServiceClientId().isEmpty());
        prefs.setPushServiceVersion(pushVersion);
        prefs.setPolicyApiVer(policyApiVer);
        return activity;
    }

    /** A guest login; returns its npsn. */
    public static long login() {
        NXToyResult result = await(l -> NPAccount.getInstance(activity).login(activity, NPAccount.LoginTypeGuest, l));
        assertEquals(0, result.errorCode);
        return NXToySessionManager.getInstance().getSession().getNpsn();
    }

    /** Waits until the push server knows the npsn's device (its version 2 token). */
    public static PushRoutes.Device registered(long npsn) {
        waitFor(() -> device(npsn) != null && device(npsn).pushToken != null);
        return device(npsn);
    }

    public static PushRoutes.Device device(long npsn) {
        synchronized (server.state().pushDevices) {
            return server.state().pushDevices.get(npsn);
        }
    }

    public interface Call {
        void start(NPListener listener);
    }

    /** The one result of an asynchronous call. */
    public static NXToyResult await(Call call) {
        List<NXToyResult> results = new ArrayList<>();
        call.start(results::add);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("not in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
