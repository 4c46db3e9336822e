package kr.co.callalin.npaccount.push;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import kr.co.callalin.npaccount.auth.request.NXToyUnregisterPushRequest;
import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.v1.NXPPushMenuImplV1;
import kr.co.callalin.npaccount.push.v1.NXPPushServiceImplV1;
import kr.co.callalin.npaccount.push.v1.NXPPushSettingImplV1;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The push module: token registration, consent, the settings screen and the receipt and tap of
 * pushes go to the implementation of the service's push version (1 on the API server, 2 on the
 * push server). It keeps this device's push token, which version 1 sends with each consent change.
 */
public class NXPPush {

    /** Manifest meta-data: the game's GCM sender id. */
    private static final String KEY_SENDER_ID = "com.callalin.nxgcmnoti.sender.id";

    /**
     * There is one instance of each version's implementation per process. service(), setting() and
     * the menu choose between them on every call, so a version change in the preferences takes
     * effect on the next call.
     */
    private static final NXPPushService serviceV1 = new NXPPushServiceImplV1();
    private static final NXPPushService serviceV2 = new NXPPushServiceImplV2();
    private static final NXPPushSetting settingV1 = new NXPPushSettingImplV1();
    private static final NXPPushSetting settingV2 = new NXPPushSettingImplV2();
    private static final NXPPushMenu menuV1 = new NXPPushMenuImplV1();
    private static final NXPPushMenu menuV2 = new NXPPushMenuImplV2();

    private static boolean isInitialized = false;
    /**
     * This is volatile because the GCM thread writes it while other threads read it. It is null
     * until a token is registered, and null again after unregisterPush.
     */
    private static volatile String pushToken;

    /**
     * Opens the preferences that hold the push version. The SDK start calls it, and so does the
     * push receiver when a push starts the process.
     */
    public static synchronized void initialize(Context context) {
        // The application context is passed, so the preferences never hold an Activity.
        NXToyCommonPreferenceController.getInstance().initialize(context.getApplicationContext());
        isInitialized = true;
    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    /**
     * 1 or 2: the push version of the service's EnterToy answer.
     */
    public static int getPushServiceVersion() {
        // Any stored value other than 1 counts as version 2. For example, 0 or 3 both give 2.
        return NXToyCommonPreferenceController.getInstance().getPushServiceVersion() == 1 ? 1 : 2;
    }

    /**
     * Keeps the token and registers it with the push server of the version.
     */
    public static void registerPush(Context context, String token) {
        NXPPushLog.d("registerPush version:" + getPushServiceVersion());
        // The token is kept before the service call, whatever that call then does.
        pushToken = token;
        service().registerPush(context, token);
    }

    /**
     * After a login: gets this device's token from GCM (off the main thread, as GCM asks) and
     * registers it.
     */
    public static void registerPush(Context context) {
        final Context applicationContext = context.getApplicationContext();
        final String senderId = getSenderId(applicationContext);
        // Without the meta-data nothing is registered and the token kept stays as it was.
        if (senderId == null) {
            NXPPushLog.d("no " + KEY_SENDER_ID + " in AndroidManifest.xml, push is not registered.");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // register blocks on the network, so it runs on its own thread. Any failure is
                    // only logged and no token is kept.
                    String token = GoogleCloudMessaging.getInstance(applicationContext).register(senderId);
                    // Called from the worker thread, so the version's registerPush also runs off
                    // the main thread.
                    registerPush(applicationContext, token);
                } catch (Exception e) {
                    NXPPushLog.d("GCM register failed:" + e);
                }
            }
        }, "NXPPushRegister").start();
    }

    /**
     * At logout: the token kept is unregistered from the API server (version 1 keeps it there)
     * and forgotten.
     */
    public static void unregisterPush() {
        // The volatile field is read once, so the null check and the request see the same token.
        String token = pushToken;
        if (token == null) {
            return;
        }
        // The token is cleared before the request, so a second call finds null and returns. The
        // token is forgotten even when the request fails.
        pushToken = null;
        // Version 2 sends nothing here; its token is only forgotten on the device.
        if (getPushServiceVersion() == 1) {
            NXToyRequestPostman.getInstance().postRequest(new NXToyUnregisterPushRequest(token), new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {
                    NXPPushLog.d("unregisterPush:" + result);
                }
            });
        }
    }

    public static void onPushReceive(Context context, Bundle bundle, boolean isForeground) {
        service().handlePushReceiveEvent(context, bundle, isForeground);
    }

    public static void onPushClick(Context context, Bundle bundle) {
        service().handlePushClickEvent(context, bundle);
    }

    public static void getPolicy(Context context, NPListener listener) {
        setting().getPolicy(context, listener);
    }

    public static void setPolicy(Context context, NXPPushPolicies pushPolicies, NPListener listener) {
        // Version 1 sends the kept token with the consent. It is null before registration and
        // after logout.
        setting().setPolicy(context, pushPolicies, pushToken, listener);
    }

    public static void showPushSettingDialog(Activity activity, NXPPushMenuOption option, NPListener listener) {
        (getPushServiceVersion() == 1 ? menuV1 : menuV2).showMenu(activity, setting(), option, listener);
    }

    private static NXPPushService service() {
        return getPushServiceVersion() == 1 ? serviceV1 : serviceV2;
    }

    private static NXPPushSetting setting() {
        return getPushServiceVersion() == 1 ? settingV1 : settingV2;
    }

    private static String getSenderId(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all. A sender id written
            // as digits comes back as a number, and String.valueOf turns it into text.
            Object senderId = meta == null ? null : meta.get(KEY_SENDER_ID);
            return senderId == null ? null : String.valueOf(senderId);
        } catch (PackageManager.NameNotFoundException e) {
            // This package not being found is treated as having no sender id.
            return null;
        }
    }
}
