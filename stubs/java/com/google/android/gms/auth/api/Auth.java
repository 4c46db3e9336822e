/*
 * Stand-in for Google Play Services' Auth (play-services-auth), not on Maven Central: the sign-in
 * API. Its sign-in screen is the stand-in's SignInHubActivity, which signs the local account in;
 * the account stays signed in (silent sign-in finds it) until signOut.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    /** Status codes of GoogleSignInStatusCodes / CommonStatusCodes. */
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in cancelled"));
            }
            int statusCode = data.getIntExtra(SignInHubActivity.EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            if (statusCode != 0) {
                return new GoogleSignInResult(null, new Status(statusCode, data.getStringExtra(SignInHubActivity.EXTRA_STATUS_MESSAGE)));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ID),
                    data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME), data.getStringExtra(SignInHubActivity.EXTRA_EMAIL), null);
            // The account is kept only in this static field, so it is lost when the process ends,
            // unlike Play Services, which stores the last signed-in account so that silent sign-in
            // still finds it after a restart.
            SignInHubActivity.signedIn = account;
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            SignInHubActivity.signedIn = null;
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            GoogleSignInAccount account = SignInHubActivity.signedIn;
            return new OptionalPendingResult<>(account != null
                    ? new GoogleSignInResult(account, Status.RESULT_SUCCESS)
                    : new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED, "Sign-in required")));
        }
    };

    private Auth() {
    }
}
