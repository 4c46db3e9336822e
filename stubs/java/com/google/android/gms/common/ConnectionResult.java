/*
 * Stand-in for Google Play Services' ConnectionResult (play-services-basement), not on Maven
 * Central: the two result codes the callers compare with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
