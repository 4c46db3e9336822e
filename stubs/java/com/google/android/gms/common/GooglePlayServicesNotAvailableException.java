/*
 * Stand-in for Google Play Services' GooglePlayServicesNotAvailableException (play-services-basement),
 * not on Maven Central. The stand-ins never throw it; callers catch it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
