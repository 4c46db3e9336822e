/*
 * Stand-in for the LEGO ID SDK's Login (no public package): instead of the LEGO ID web login, the
 * local player signs in at once (on the main thread) and the SDK's session cookie is set. A test
 * sets dismissed to make the player close the login instead.
 */
package com.lego.android.sdk.legoid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Login {

    /** The local player's id. */
    public static final String PUBLIC_USER_ID = "c1a5e9b0-lego-4000-8000-000000000001";

    /** Test switch: true makes the next logins end as closed by the player. */
    public static volatile boolean dismissed;

    private final Interfaces.ILogin callback;

    public Login(Activity activity, Interfaces.ILogin callback) {
        this.callback = callback;
    }

    public void presentLogin() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dismissed) {
                    callback.onLEGOIdLoginDismissed();
                    return;
                }
                Cookies.session = "LEGOSESSION=" + PUBLIC_USER_ID;
                callback.onLEGOIdLoginComplete("{\"Data\":{\"PublicUserId\":\"" + PUBLIC_USER_ID + "\"}}");
            }
        });
    }
}
