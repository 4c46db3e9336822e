/*
 * Stand-in for Google Play Services' GooglePlayServicesRepairableException (play-services-basement),
 * not on Maven Central. The stand-ins never throw it; callers catch it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
