package com.lanlevel.nxsignal.logging;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Static logger of the analytics module. Messages reach android.util.Log only while console
 * logging is on and at or above the set level.
 */
public class NxLogger {

    private static final String TAG_PREFIX = "NxSignal.";

    private static volatile boolean isOutputLoggingToConsole = false;
    /**
     * Verbose lets everything through once console output is on.
     */
    private static volatile int logLevel = Log.VERBOSE;

    public static void setIsOutputLoggingToConsole(boolean value) {
        isOutputLoggingToConsole = value;
    }

    /**
     * Accepts verbose, debug, info, warn, error or fatal (any case); other values keep the level.
     */
    public static void setLogLevel(String level) {
        if (level == null) {
            return;
        }
        // Surrounding spaces are ignored, so " Info " sets INFO.
        switch (level.trim().toLowerCase()) {
            case "verbose":
                logLevel = Log.VERBOSE;
                break;
            case "debug":
                logLevel = Log.DEBUG;
                break;
            case "info":
                logLevel = Log.INFO;
                break;
            case "warn":
            // "warning" is accepted as a second name for warn.
            case "warning":
                logLevel = Log.WARN;
                break;
            case "error":
                logLevel = Log.ERROR;
                break;
            case "fatal":
                // fatal maps to Log.ASSERT, the highest Android priority, so only fatal() messages
                // pass it.
                logLevel = Log.ASSERT;
                break;
            default:
                break;
        }
    }

    public static void verbose(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    public static void fatal(String tag, String format, Object... args) {
        log(Log.ASSERT, tag, format, args);
    }

    private static void log(int priority, String tag, String format, Object... args) {
        // Android priorities run from VERBOSE 2 to ASSERT 7. With level WARN (5), info (4) is
        // dropped and error (6) is printed.
        if (!isOutputLoggingToConsole || priority < logLevel) {
            return;
        }
        // A null format becomes the text "null" instead of failing.
        String message = String.valueOf(format);
        // Many messages are built by concatenation and may hold '%' from user values, so only
        // format when arguments are given, and keep the raw text if formatting fails.
        if (args != null && args.length > 0) {
            try {
                message = String.format(message, args);
            } catch (IllegalFormatException e) {
                message = format;
            }
        }
        Log.println(priority, TAG_PREFIX + tag, message);
    }
}
