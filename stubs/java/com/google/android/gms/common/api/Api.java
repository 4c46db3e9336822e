/*
 * Stand-in for Google Play Services' Api (play-services-base), not on Maven Central: an API a
 * GoogleApiClient is built with, O being its options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
