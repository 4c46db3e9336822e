/*
 * Stand-in for the LEGO ID SDK's Logout (no public package): the session ends; the app deletes the
 * cookies itself. Answered on the main thread.
 */
package com.lego.android.sdk.legoid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Logout {

    private final Interfaces.ILogout callback;

    public Logout(Context context, Interfaces.ILogout callback) {
        this.callback = callback;
    }

    public void executeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLEGOIdLogOutComplete(true);
            }
        });
    }
}
