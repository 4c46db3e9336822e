/*
 * Stand-in for Google Play Services' Result (play-services-basement), not on Maven Central.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
