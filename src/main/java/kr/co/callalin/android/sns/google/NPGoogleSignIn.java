/*
 * Connects Google Sign-In to the shared auth plugin interface through one GoogleApiClient, which
 * is built and connected in the constructor. login registers a callback with
 * NPActivityResultManager under RC_SIGN_IN and then starts Google's sign-in activity. The returned
 * intent is parsed and passed to handleSignInResult, which builds the listener's result bundle.
 * logout, getUserInfo and isConnect only call Google when the client is already connected;
 * otherwise they answer the listener at once. The static helpers check whether Play services is
 * available and can show Google's resolution dialog.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

public class NPGoogleSignIn extends NPAuthPlugin implements GoogleApiClient.ConnectionCallbacks {
    public static final String SERVICE_NAME = "google";

    /**
     * These hold the same values as ConnectionResult.SUCCESS and ConnectionResult.SERVICE_MISSING,
     * so the code returned by isAvailable can be compared against them directly.
     */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    /**
     * Passed as the request code of the error dialog, so the result of the user's resolution
     * attempt comes back to the activity under 9001.
     */
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9001;

    /**
     * Serves both as the key of the callback registered with NPActivityResultManager and as the
     * startActivityForResult request code, so the two must stay equal or the sign-in result is
     * never handled.
     */
    public static final int RC_SIGN_IN = 9010;

    /**
     * Created once per plugin instance. Connecting runs asynchronously, so isConnected() can be
     * false for a while after construction, and every Google call below checks it first.
     */
    private final GoogleApiClient mGoogleApiClient;

    /**
     * Returns the raw Play services status code. The dialog is shown only when the caller asks for
     * it and Google reports the error as one the user can resolve, such as an outdated Play
     * services install.
     */
    public static int isAvailable(Activity activity, boolean bShowErrorDialog) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity.getApplicationContext());

        if (availability.isUserResolvableError(resultCode) && bShowErrorDialog) {
            showGoogleErrorDialog(activity, resultCode);
        }

        return resultCode;
    }

    public static void showGoogleErrorDialog(final Activity activity, final int resultCode) {
        // Posting to the UI thread lets callers run this from any thread, because Android dialogs
        // must be shown on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, REQUEST_PLAY_SERVICES_RESOLUTION).show();
            }
        });
    }

    public NPGoogleSignIn(Context applicationContext) {
        super(applicationContext);

        // Configure sign-in to request the user's ID, email address, profile.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();


        // Registering this object as connection callback means onConnected and
        // onConnectionSuspended get called, though both are empty. connect() only starts the
        // connection and returns before it completes.
        mGoogleApiClient = new GoogleApiClient.Builder(applicationContext)
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        mGoogleApiClient.connect();
    }


    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        NPActivityResultManager resultManager = NPActivityResultManager.getInstance();
        // The callback is registered before the activity starts so that it already exists when the
        // result comes back. The requestCode check inside guards against being called with another
        // code.
        resultManager.registerActivityResultCallback(RC_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, final android.content.Intent data) {
                if (requestCode == RC_SIGN_IN) {
                    // Only RESULT_OK parses the returned intent. A cancel maps to
                    // GOOGLE_LOGIN_USER_CANCEL, and any other result code becomes
                    // GOOGLE_LOGIN_FAIL with the code in the message.
                    if (resultCode == Activity.RESULT_OK) {
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(result, listener);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        listener.onResult(NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode(), "user cancel",
                                null);
                    } else {
                        listener.onResult(NXToyErrorCode.GOOGLE_LOGIN_FAIL.getCode(),
                                "google error code:" + resultCode,
                                null);
                    }
                }
            }
        });

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout(Context applicationContext, final NPAuthListener listener) {
        // Both branches report success with code 0: the sign-out Status is not inspected, and when
        // the client is disconnected no call is made at all.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (listener != null) {
                        listener.onResult(0, "", null);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onResult(0, "", null);
            }
        }
    }

    @Override
    public void getUserInfo(Context applicationContext, final NPAuthListener listener) {
        if (mGoogleApiClient.isConnected()) {

            // silentSignIn uses the cached sign-in without showing UI, and its result arrives
            // later in the callback.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);

            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {

                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    if (googleSignInResult.isSuccess()) {
                        NXLog.debug("isSuccess");

                        GoogleSignInAccount currentPerson = googleSignInResult.getSignInAccount();

                        NXLog.debug("ppp " + currentPerson.getId());

                        android.os.Bundle bundle = new android.os.Bundle();
                        bundle.putString("KEY_ID", currentPerson.getId());
                        bundle.putString("KEY_ACCOUNTNAME", currentPerson.getDisplayName());
                        bundle.putString("KEY_EMAIL", currentPerson.getEmail());
                        // KEY_ACCOUNTNAME and KEY_PERSON_NAME both hold the display name.
                        bundle.putString("KEY_PERSON_NAME", currentPerson.getDisplayName());

                        // A missing profile photo becomes an empty string rather than null, so the
                        // bundle always holds a string under KEY_PICTURE_URL.
                        String photoUrl =
                                currentPerson.getPhotoUrl() != null ? currentPerson.getPhotoUrl().toString() : "";

                        bundle.putString("KEY_PICTURE_URL", photoUrl);
                        listener.onResult(0, "", bundle);
                    } else {
                        NXLog.debug("isFailed");
                        listener.onResult(NXToyErrorCode.GOOGLE_GET_PERSON_FAILED.getCode(), "silent login failed", null);
                    }
                }
            });
        } else {
            listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "api client not connected", null);
        }
    }

    @Override
    public void getFriends(Context applicationContext, boolean nextPage, NPAuthFriendsListener listener) {
        listener.onResult(90200, "not support", false, null);
    }

    @Override
    public void getAccessToken(Context applicationContext, NPAuthListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        // The same constant string that handleSignInResult puts in the login bundle, so callers
        // get one consistent value from both paths.
        bundle.putString("KEY_ACCESSTOKEN", "GoogleSignIn_Token");

        listener.onResult(0, "", bundle);
    }

    @Override
    public void isConnect(Context applicationContext, final NPAuthListener listener) {
        if (mGoogleApiClient.isConnected()) {
            // Runs the same silent sign-in as getUserInfo but reports only success or failure. A
            // disconnected client and a failed silent sign-in both map to GOOGLE_NOT_CONNECTED.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);

            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    if (googleSignInResult.isSuccess()) {
                        NXLog.debug("isSuccess");
                        listener.onResult(0, "", null);
                    } else {
                        NXLog.debug("isFailed");
                        listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "silent login failed", null);
                    }
                }
            });
        } else {
            listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "api client not connected", null);
        }
    }

    @Override
    public boolean isConnected() {
        // Reports only the GoogleApiClient connection, not whether a user is signed in; use
        // isConnect for that.
        return mGoogleApiClient.isConnected();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * On success the bundle carries id, service name, token string and email. On failure, Google's
     * status code and message are passed on as the result, so non-zero codes here are Google's,
     * not NXToyErrorCode values.
     */
    public void handleSignInResult(GoogleSignInResult result, NPAuthListener loginListener) {
        NXLog.debug("handleSignInResult:" + result.toString());

        if (result.isSuccess()) {
            android.os.Bundle bundle = new android.os.Bundle();
            GoogleSignInAccount acct = result.getSignInAccount();
            bundle.putString("KEY_ID", acct.getId());
            bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
            bundle.putString("KEY_ACCESSTOKEN", "GoogleSignIn_Token");

            bundle.putString("KEY_EMAIL", acct.getEmail());

            if (loginListener != null) {
                loginListener.onResult(0, "", bundle);
            }
        } else {
            if (loginListener != null) {
                loginListener.onResult(result.getStatus().getStatusCode(), result.getStatus().getStatusMessage(), null);
            }
        }
    }
}
