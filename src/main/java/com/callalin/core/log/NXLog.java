package com.callalin.core.log;

import android.util.Log;

/**
 * SDK log: every line goes to logcat under one tag.
 */
public class NXLog {

    private static final String TAG = "NXToy";

    public static void debug(String message) {
        // String.valueOf logs a null message as "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
