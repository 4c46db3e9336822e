/*
 * Stand-in for Google Play Services' sign-in screen (play-services-auth's SignInHubActivity), not
 * on Maven Central: it answers at once with the local Google account. Tests set cancel (the player
 * backs out: RESULT_CANCELED) or failStatusCode (a failed sign-in, e.g. 12500) and reset() after.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_STATUS_CODE = "googleSignInStatusCode";
    public static final String EXTRA_STATUS_MESSAGE = "googleSignInStatusMessage";
    public static final String EXTRA_ID = "googleSignInId";
    public static final String EXTRA_DISPLAY_NAME = "googleSignInDisplayName";
    public static final String EXTRA_EMAIL = "googleSignInEmail";

    /** The local account. */
    public static final String LOCAL_ID = "104857600000000000001";
    public static final String LOCAL_NAME = "Local Player";
    public static final String LOCAL_EMAIL = "player@example.com";

    /** Test switches for the next sign-ins. */
    public static volatile boolean cancel;
    public static volatile int failStatusCode;

    /** The account signed in on the device (silent sign-in finds it), or null. */
    public static volatile GoogleSignInAccount signedIn;

    public static void reset() {
        cancel = false;
        failStatusCode = 0;
        signedIn = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancel) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_STATUS_CODE, failStatusCode);
            if (failStatusCode != 0) {
                data.putExtra(EXTRA_STATUS_MESSAGE, "Sign-in failed");
            } else {
                data.putExtra(EXTRA_ID, LOCAL_ID);
                data.putExtra(EXTRA_DISPLAY_NAME, LOCAL_NAME);
                data.putExtra(EXTRA_EMAIL, LOCAL_EMAIL);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
