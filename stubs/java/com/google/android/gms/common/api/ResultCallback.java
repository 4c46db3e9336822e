/*
 * Stand-in for Google Play Services' ResultCallback (play-services-basement), not on Maven Central.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
