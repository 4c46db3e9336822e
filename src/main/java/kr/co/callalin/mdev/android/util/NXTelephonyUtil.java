package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.callalin.core.log.NXLog;

/**
 * The SIM's operator codes and phone number.
 */
public class NXTelephonyUtil {

    /**
     * The mobile country code (first three digits of the SIM operator); "" without a SIM.
     */
    public static String getMcc(Context context) {
        String operator = getSimOperator(context);
        // Operator "45005" gives "450". A string of three characters or fewer gives "".
        return operator.length() > 3 ? operator.substring(0, 3) : "";
    }

    /**
     * The mobile network code (the digits after the country code); "" without a SIM.
     */
    public static String getMnc(Context context) {
        String operator = getSimOperator(context);
        // Operator "45005" gives "05". The network code may have two or three digits.
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    /**
     * The line's phone number, or null when it is unknown or READ_PHONE_STATE is not granted.
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may also return null or "" when the SIM does not hold the number.
            return telephonyManager == null ? null : telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            NXLog.debug("Can not read phone number : " + e.getMessage());
            return null;
        }
    }

    private static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
        // A missing service or operator becomes "", so callers need no null check.
        return operator == null ? "" : operator;
    }
}
