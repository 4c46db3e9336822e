/*
 * Stand-in for Google Play Services' Api (play-services-base), not on Maven Central: names an API
 * a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
