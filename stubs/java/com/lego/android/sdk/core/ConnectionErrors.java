/*
 * Stand-in for the LEGO ID SDK's ConnectionErrors (no public package): the kinds of connection
 * failure its callbacks report.
 */
package com.lego.android.sdk.core;

public enum ConnectionErrors {
    HttpConnectionTimeout,
    SocketTimeout,
    ResponseError
}
