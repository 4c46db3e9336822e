package com.callalin.platform.store.billing;

import android.util.Log;

/**
 * Log of the store SDK (and of the stats wrapper): debug lines only while debugging is enabled,
 * warnings and errors always.
 */
public class Logger {
    /**
     * It is volatile so that a change made on one thread is seen by the others.
     */
    private static volatile boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        // Warnings and errors ignore the debug switch.
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
