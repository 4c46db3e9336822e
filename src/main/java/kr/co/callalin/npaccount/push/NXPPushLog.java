package kr.co.callalin.npaccount.push;

import com.callalin.core.log.NXLog;

/**
 * Debug log of the push module.
 */
public class NXPPushLog {

    private static final String PREFIX = "[NXPPush] ";

    public static void d(String message) {
        // Every message of the module goes to NXLog.debug with the "[NXPPush] " prefix.
        NXLog.debug(PREFIX + message);
    }
}
