/*
 * Stand-in for the LEGO ID SDK's Cookies (no public package): the session cookie a login sets,
 * answered on the main thread.
 */
package com.lego.android.sdk.legoid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Cookies {

    /** The cookie header of the signed-in player, or null. */
    static volatile String session;

    private final Interfaces.ICookies callback;

    public Cookies(Interfaces.ICookies callback) {
        this.callback = callback;
    }

    public void getAll() {
        final String cookies = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cookies == null) {
                    callback.onLEGOIdCookiesNoCookieValue();
                } else {
                    callback.onLEGOICookiesComplete(cookies);
                }
            }
        });
    }

    public static void deleteAll(Context context) {
        session = null;
    }
}
