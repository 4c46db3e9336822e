/*
 * Tests Google login by handling both ends of the sign-in round trip. The hub has MainActivity
 * start SignInHubActivity for a result. answerSignIn builds that screen from the started intent
 * and delivers its result code and data back to MainActivity, and then the test awaits the hub's
 * answer. Static fields on SignInHubActivity (cancel, failStatusCode, signedIn) steer and record
 * the outcome, so they are reset before each test.
 */
package kr.co.callalin.android.sns.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.stub.server.ToyStubState;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import kr.co.callalin.npaccount.HubTestBase;
import kr.co.callalin.npaccount.NPAccount;

/**
 * Google login through NPAccount.login(103): the sign-in screen's answer comes back through
 * MainActivity.onActivityResult and the Google id signs in to the service.
 */
public class NPGoogleSignInTest extends HubTestBase {

    /**
     * Tests set SignInHubActivity's static flags; resetting them first keeps one test's setting
     * from reaching the next.
     */
    @Before
    public void signedOut() {
        SignInHubActivity.reset();
    }

    /** Runs the sign-in screen MainActivity started and hands its answer back to MainActivity. */
    private void answerSignIn() {
        // Checks that the next activity started for result is the sign-in screen with RC_SIGN_IN.
        // The screen is then only created, and the test relies on its result code and data already
        // being set at that point.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(NPGoogleSignIn.RC_SIGN_IN, started.requestCode);
        SignInHubActivity screen = Robolectric.buildActivity(SignInHubActivity.class, started.intent).create().get();
        // receiveResult delivers the answer to MainActivity.onActivityResult, and idle lets the
        // hub finish the login that follows.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void loginCompletesWhenTheResultComesBackThenUserInfoAndLogout() {
        String callback = send("login", "{\"loginType\":103}");
        answerSignIn();
        JsonObject result = await(callback);
        assertEquals(0, result.get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGoogle, loginType());
        // The sign-in creates a server account under the Google id LOCAL_ID, with the Google login
        // type; the answer's npSN must be that account's npsn.
        ToyStubState.Account account = server.state().accountById(SignInHubActivity.LOCAL_ID);
        assertEquals(NPAccount.LoginTypeGoogle, account.loginType);
        assertEquals(account.npsn, result.getAsJsonObject("result").get("npSN").getAsLong());

        JsonObject info = call("getSNSUserInfo", "{}").getAsJsonObject("result");
        assertEquals(SignInHubActivity.LOCAL_EMAIL, info.get("KEY_EMAIL").getAsString());
        assertEquals(SignInHubActivity.LOCAL_NAME, info.get("KEY_PERSON_NAME").getAsString());

        // Logging out also signs out of Google: after idling, signedIn is null.
        assertEquals(0, call("logout", "{}").get("errorCode").getAsInt());
        idle();
        assertNull(SignInHubActivity.signedIn);
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());
    }

    @Test
    public void gameCenterLoginSignsInWithGoogleWhenTheOptionIsOn() {
        // With googleSignInInsteadOfGcidLogin set to 1, login type 9998 goes through the same
        // Google screen and ends as a Google login.
        send("setOptions", "{\"options\":{\"googleSignInInsteadOfGcidLogin\":1}}");
        String callback = send("login", "{\"loginType\":9998}");
        answerSignIn();
        assertEquals(0, await(callback).get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGoogle, loginType());
    }

    @Test
    public void cancelledOrFailedSignInLeavesThePlayerLoggedOut() {
        // A cancelled screen answers with GOOGLE_LOGIN_USER_CANCEL.
        SignInHubActivity.cancel = true;
        String cancelled = send("login", "{\"loginType\":103}");
        answerSignIn();
        assertEquals(NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode(), await(cancelled).get("errorCode").getAsInt());

        SignInHubActivity.cancel = false;
        // cancel is cleared first so the failure path runs. The screen's failing status is handed
        // through unchanged as errorCode, so 12500 comes back as 12500.
        SignInHubActivity.failStatusCode = 12500;
        String failed = send("login", "{\"loginType\":103}");
        answerSignIn();
        assertEquals(12500, await(failed).get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());
    }
}
