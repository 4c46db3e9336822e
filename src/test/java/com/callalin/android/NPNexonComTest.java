/*
 * Drives the NX.com login dialog through the test hub. Each test sends a call by name with JSON
 * parameters, finds the dialog the call opened, types or taps into it, and awaits the JSON answer.
 * A stub server holds the account, so the ids and npsn asserted come from state the test created
 * itself. The tests cover a full login then logout, the lookups that reuse the login dialog, the
 * sign-up and find pages the dialog opens, and a pending login that ends with an error when the
 * dialog is closed.
 */
package com.callalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.callalin.android.ui.NPGetNexonSNDialog;
import com.callalin.android.ui.NPNXComLoginDialog;
import com.callalin.android.ui.NPNXComSearchIDPWDialog;
import com.callalin.android.ui.NPNXComSignUpSelectDialog;
import com.callalin.android.ui.NPNXComSignUpWebDialog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.npaccount.R;
import com.callalin.stub.server.ToyStubState;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.callalin.npaccount.HubTestBase;
import kr.co.callalin.npaccount.NPAccount;

/**
 * NX.com login through NPAccount.login(1) with its dialog: ID/password login, npsn and Nexon SN
 * lookups, and the sign-up and find ID/password pages it opens.
 */
public class NPNexonComTest extends HubTestBase {

    /**
     * Resets the sign-in screen's state before each test so that the Google sign-up in one test
     * does not affect the next.
     */
    @Before
    public void signedOut() {
        SignInHubActivity.reset();
    }

    /**
     * Adds an account to the stub state with a fixed id and the NX.com login type. Logins and
     * lookups that should succeed type this same id.
     */
    private ToyStubState.Account member() {
        ToyStubState.Account account = server.state().addAccount();
        account.id = "nxplayer";
        account.loginType = NPAccount.LoginTypeNXCom;
        return account;
    }

    /**
     * Fills both fields and taps login. The password never changes, so the tests vary only the id.
     */
    private void typeIdAndPassword(android.app.DialogFragment dialog, String id) {
        this.<EditText>view(dialog, R.id.nplogin_id).setText(id);
        this.<EditText>view(dialog, R.id.nplogin_pw).setText("password");
        tap(dialog, R.id.nplogin_login_btn);
    }

    @Test
    public void idAndPasswordLoginThenLogout() {
        ToyStubState.Account account = member();
        // send returns a handle at once, because the login finishes only after the dialog is
        // filled. await then waits for the answer. call, used for logout, returns the answer
        // directly.
        String callback = send("login", "{\"loginType\":1}");
        typeIdAndPassword(shown(NPNXComLoginDialog.class), "nxplayer");
        JsonObject result = await(callback);
        assertEquals(0, result.get("errorCode").getAsInt());
        // The npSN returned must be the one the stub gave the account from member().
        assertEquals(account.npsn, result.getAsJsonObject("result").get("npSN").getAsLong());
        assertEquals(NPAccount.LoginTypeNXCom, loginType());

        assertEquals(0, call("logout", "{}").get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());
    }

    @Test
    public void npsnAndNexonSNLookups() {
        ToyStubState.Account account = member();
        String found = send("queryNpsn", "{\"loginType\":1}");
        NPNXComLoginDialog lookup = shown(NPNXComLoginDialog.class);
        // When opened for a lookup, the login dialog hides its join button.
        assertEquals(View.GONE, view(lookup, R.id.nplogin_join_btn).getVisibility());
        typeIdAndPassword(lookup, "nxplayer");
        assertEquals(account.npsn, await(found).getAsJsonObject("result").get("npsn").getAsLong());

        // An id the stub has no account for ends the lookup with NPSN_NOT_FOUND instead of an
        // npsn.
        String missing = send("queryNpsn", "{\"loginType\":1}");
        typeIdAndPassword(shown(NPNXComLoginDialog.class), "nobody");
        assertEquals(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), await(missing).get("errorCode").getAsInt());

        // The SN lookup opens its own dialog but uses the same fields, and answers with the
        // account's id.
        String nexonSN = send("getNexonSN", "{}");
        typeIdAndPassword(shown(NPGetNexonSNDialog.class), "nxplayer");
        assertEquals("nxplayer", await(nexonSN).getAsJsonObject("result").get("id").getAsString());
    }

    @Test
    public void signUpAndFindPagesOpenAndClosingCancelsTheLogin() {
        String callback = send("login", "{\"loginType\":1}");
        NPNXComLoginDialog login = shown(NPNXComLoginDialog.class);

        tap(login, R.id.nplogin_searchidpw_btn);
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the find choice opens the password page, as the URL check below confirms.
        shadowOf(choice).clickOnItem(1);
        WebView findPage = view(shown(NPNXComSearchIDPWDialog.class), R.id.webview);
        assertTrue(shadowOf(findPage).getLastLoadedUrl().contains("/find/findpwd.aspx"));
        shown(NPNXComSearchIDPWDialog.class).dismiss();

        tap(login, R.id.nplogin_join_btn);
        NPNXComSignUpSelectDialog select = shown(NPNXComSignUpSelectDialog.class);
        tap(select, R.id.nxjoin_select_email_btn);
        Intent browser = null;
        // The browser intent is not started at once, so the loop idles until it appears or five
        // seconds pass.
        for (long deadline = System.currentTimeMillis() + 5000; browser == null && System.currentTimeMillis() < deadline; idle()) {
            browser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/mobile/join/mobilejoin.aspx"));

        // Google sign-up: the Google account's name and address fill the NX.com sign-up page.
        tap(select, R.id.nxjoin_select_gplus_btn);
        ShadowActivity.IntentForResult signIn = null;
        for (long deadline = System.currentTimeMillis() + 5000; signIn == null && System.currentTimeMillis() < deadline; idle()) {
            signIn = shadowOf(activity).getNextStartedActivityForResult();
        }
        // The sign-in intent runs in an activity built for it, and that activity's result is
        // handed back as the system would do, which lets the sign-up page load.
        SignInHubActivity screen = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).create().get();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        WebView signUpPage = view(shown(NPNXComSignUpWebDialog.class), R.id.webview);
        // The page loads only after the sign-in result is handled, so this polls the same way
        // until some URL is loaded.
        for (long deadline = System.currentTimeMillis() + 5000; shadowOf(signUpPage).getLastLoadedUrl() == null
                && System.currentTimeMillis() < deadline; idle()) {
        }
        // This checks only that the loaded URL carries an appcrypt parameter, not the parameter's
        // value.
        assertTrue(shadowOf(signUpPage).getLastLoadedUrl().contains("appcrypt="));
        shown(NPNXComSignUpWebDialog.class).dismiss();
        select.dismiss();

        // Closing the login dialog while the login is pending must answer the first send with
        // 90201 and leave the user logged out.
        tap(login, R.id.nxcom_login_close_btn);
        assertEquals(90201, await(callback).get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());
    }
}
