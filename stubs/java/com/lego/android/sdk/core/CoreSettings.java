/*
 * Stand-in for the LEGO ID SDK's CoreSettings (no public package): the process-wide settings the
 * app writes before its requests.
 */
package com.lego.android.sdk.core;

public class CoreSettings {
    public static String EXPERIENCE;
    public static int TIME_OUT_CONNECTION;
    public static int TIME_OUT_SOCKET;
}
