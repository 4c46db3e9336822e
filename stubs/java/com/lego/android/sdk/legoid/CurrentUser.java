/*
 * Stand-in for the LEGO ID SDK's CurrentUser (no public package): the local player's profile while
 * the session cookie is set, else an unauthenticated answer; on the main thread.
 */
package com.lego.android.sdk.legoid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CurrentUser {

    private final Interfaces.ICurrentUser callback;

    public CurrentUser(Interfaces.ICurrentUser callback, Context context) {
        this.callback = callback;
    }

    public void executeRequest() {
        final boolean signedIn = Cookies.session != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!signedIn) {
                    callback.onCurrentUserRequestComplete("{\"Data\":{\"Authenticated\":false}}");
                    return;
                }
                callback.onCurrentUserRequestComplete("{\"Data\":{\"Authenticated\":true,"
                        + "\"PublicUserId\":\"" + Login.PUBLIC_USER_ID + "\","
                        + "\"Email\":\"player@example.com\",\"Gender\":\"Female\","
                        + "\"Avatar\":\"https://avatar.example/player.png\",\"UserName\":\"LegoPlayer\","
                        + "\"Age\":12,\"DateOfBirth\":\"/Date(1262304000000)/\"}}");
            }
        });
    }
}
