/*
 * Stand-in for Google Play Services' OptionalPendingResult (play-services-basement), not on Maven
 * Central.
 */
package com.google.android.gms.common.api;

public class OptionalPendingResult<R extends Result> extends PendingResult<R> {

    public OptionalPendingResult(R result) {
        super(result);
    }
}
