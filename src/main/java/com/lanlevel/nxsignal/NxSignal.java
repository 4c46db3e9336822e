package com.lanlevel.nxsignal;

import android.app.Activity;

import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.storage.NxPersistentStorage;
import com.lanlevel.nxsignal.storage.NxStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The analytics module's entry point. start() sets the module up once per process; the other
 * calls do nothing until it has.
 */
public class NxSignal {

    private static final String TAG = "NxSignal";

    /**
     * Volatile because the unsynchronized calls read it. It is set last, after every setup step.
     */
    private static volatile boolean started = false;

    /**
     * Sets up storage, the configuration, the activity manager (which loads the stored events and
     * starts the adapter) and the generated values (which fetch the device ids and signature and
     * then release the held events). The order matters: the generated values read storage when
     * made, and the adapter reads the configuration.
     */
    public static synchronized void start(Activity activity, String apiKey, NxSignalOptions options) {
        // A second start is ignored, even with another key or other options.
        if (started) {
            NxLogger.warn(TAG, "[start] Already started.");
            return;
        }
        // Logging is set first so the setup steps below already follow these settings.
        NxLogger.setIsOutputLoggingToConsole(options.isOutputLoggingToConsole());
        NxLogger.setLogLevel(options.getLogLevel());

        NxPersistentStorage.getInstance().setup(activity);
        NxStorage.getInstance().setup(activity);
        NxConfigurationManager.getInstance().setup(options);
        // On a bad configuration started stays false, so a later start() runs every setup step
        // again, storage included.
        if (!NxConfigurationManager.getInstance().isReady()) {
            NxLogger.error(TAG, "[start] No valid configuration; not started.");
            return;
        }

        // This must follow the configuration setup because the adapter reads the configuration.
        NxActivityManager.getInstance().setup(activity, apiKey, options);
        NxSDKGeneratedValues.getInstance().setup(activity, apiKey, options);
        // Set only after every step, so calls from other threads are refused until setup is
        // complete.
        started = true;
    }

    public static void reportCustomEvent(String eventType, Map<String, Object> fields, Map<String, Object> extras) {
        if (!isStarted("reportCustomEvent")) {
            return;
        }
        NxActivityManager.getInstance().sendEvent(eventType, fields, extras);
    }

    public static void setOptions(NxSignalOptions options) {
        NxActivityManager.getInstance().setOptions(options);
        NxLogger.setLogLevel(options.getLogLevel());
    }

    /**
     * Replaces the fields merged into every event.
     */
    public static void setGlobalDefaultValues(Map<String, Object> defaultValues) {
        if (!isStarted("setGlobalDefaultValues")) {
            return;
        }
        NxActivityManager.getInstance().setFieldDefaultValues(defaultValues);
    }

    public static Map<String, Object> getGlobalDefaultValues() {
        return NxActivityManager.getInstance().getOverwriteParameters();
    }

    public static void setNPSN(String npsn) {
        if (!isStarted("setNPSN")) {
            return;
        }
        NxActivityManager.getInstance().setNPSN(npsn);
    }

    /**
     * The generated values (device ids, signature, device and app fields, npsn) as JSON text, or
     * null before start.
     */
    public static String getJsonClientMetadata() {
        if (!started) {
            return null;
        }
        // Built from a HashMap copy of the generated values, not from the live map.
        return new JSONObject(new HashMap<String, Object>(NxSDKGeneratedValues.getInstance().getParameters())).toString();
    }

    private static boolean isStarted(String caller) {
        if (!started) {
            // The caller name fills the %s of the message.
            NxLogger.warn(TAG, "[%s] NxSignal is not started.", caller);
        }
        return started;
    }
}
