/*
 * Drives the e-mail login dialogs the way a player would. Each test sends login or queryNpsn as
 * Unity does, then fills and taps each dialog once HubTestBase finds it showing, and finally
 * awaits the JSON answer Unity got for that callback. Whether the address is already in the server
 * state (added through known()) decides whether the address check leads to the sign-up dialog or
 * the password dialog. Expected messages come from NXToyLocaleManager, so the assertions compare
 * against the same strings in whichever locale is active.
 */
package kr.co.callalin.android.sns.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.stub.server.ToyStubState;
import com.google.gson.JsonObject;

import org.junit.Test;

import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailResetPasswordDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailResetPasswordSuccessDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailSignUpDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailWebDialog;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.npaccount.HubTestBase;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * E-mail login through NPAccount.login(4): the address check, then sign-up for a new address or
 * password login for a known one, with the messages, reset and terms screens on the way.
 */
public class NPEmailTest extends HubTestBase {

    /**
     * The one address registered by known(); the sign-up test uses a different address so that the
     * check does not find it.
     */
    private static final String KNOWN = "known@example.com";

    /**
     * Registers an e-mail account with password secret1 in the server state before any login
     * starts, so checking KNOWN leads to the password dialog. Returns the account so tests can
     * compare its npsn with the answer.
     */
    private ToyStubState.Account known() {
        ToyStubState.Account account = server.state().addAccount();
        account.email = KNOWN;
        account.password = "secret1";
        account.loginType = NPAccount.LoginTypeEmail;
        return account;
    }

    /**
     * Waits for the address-check dialog, types the address and taps continue. It returns that
     * same dialog so a caller can read its message area after a rejected address; the next dialog
     * is looked up separately through shown(), which polls until it opens.
     */
    private NPEmailLoginCheckDialog checkAddress(String address) {
        NPEmailLoginCheckDialog check = shown(NPEmailLoginCheckDialog.class);
        this.<NXEditText>view(check, R.id.etEmailInput).setText(address);
        tap(check, R.id.btContinue);
        return check;
    }

    /**
     * Resolves the resource through NXToyLocaleManager, so an expected message follows whatever
     * locale that manager holds.
     */
    private static String text(int resId) {
        return NXToyLocaleManager.getInstance().getString(resId);
    }

    @Test
    public void newAddressSignsUpAfterTheFormatAndLengthChecks() {
        // Login type 4 is e-mail login. The callback name comes from the per-test counter, so the
        // first send here gets "Onlogin1".
        String callback = send("login", "{\"loginType\":4}");
        // A string without e-mail format stays on the check dialog, and its message area shows the
        // format warning.
        NPEmailLoginCheckDialog check = checkAddress("not-an-address");
        assertEquals(text(R.string.np_email_login_check_email_format_warning_msg),
                this.<TextView>view(check, R.id.tvMessageArea).getText().toString());

        checkAddress("new@example.com");
        NPEmailSignUpDialog signUp = shown(NPEmailSignUpDialog.class);
        // The terms link opens NPEmailWebDialog; only the end of the loaded URL is checked.
        tap(signUp, R.id.tvTermsPolicy);
        WebView terms = view(shown(NPEmailWebDialog.class), R.id.npcommon_webview);
        assertTrue(shadowOf(terms).getLastLoadedUrl().endsWith("/term/3"));

        // The five-character "12345" is refused with the length warning, while the seven-character
        // secret1 below passes.
        this.<NXEditText>view(signUp, R.id.etPasswordInput).setText("12345");
        tap(signUp, R.id.btSignUp);
        assertEquals(text(R.string.np_email_login_password_length_warning_msg),
                this.<TextView>view(signUp, R.id.tvMessageArea).getText().toString());
        this.<NXEditText>view(signUp, R.id.etPasswordInput).setText("secret1");
        tap(signUp, R.id.btSignUp);

        // The login callback gets its answer only after sign-up succeeds. errorCode 0 and an npSN
        // equal to the npsn the server state gave the new address show the account was created
        // there.
        JsonObject result = await(callback);
        assertEquals(0, result.get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeEmail, loginType());
        ToyStubState.Account account = server.state().accountByEmail("new@example.com");
        assertEquals(account.npsn, result.getAsJsonObject("result").get("npSN").getAsLong());
    }

    @Test
    public void knownAddressLogsInWithItsPasswordThenUserInfoAndLogout() {
        ToyStubState.Account account = known();
        String callback = send("login", "{\"loginType\":4}");
        checkAddress(KNOWN);
        NPEmailLoginDialog login = shown(NPEmailLoginDialog.class);
        this.<NXEditText>view(login, R.id.etPasswordInput).setText("wrong-password");
        tap(login, R.id.btLogin);
        // A rejected password needs a server round trip before the message shows, so the loop
        // idles for up to 5 seconds. The assert after it then reports the actual text if the time
        // ran out.
        long deadline = System.currentTimeMillis() + 5000;
        TextView message = view(login, R.id.tvMessageArea);
        while (!message.getText().toString().equals(text(R.string.np_email_login_check_password_msg))
                && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertEquals(text(R.string.np_email_login_check_password_msg), message.getText().toString());

        this.<NXEditText>view(login, R.id.etPasswordInput).setText("secret1");
        tap(login, R.id.btLogin);
        // await reads the first answer for the callback. So this also requires that the rejected
        // password sent no answer to it.
        assertEquals(0, await(callback).get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeEmail, loginType());
        assertEquals(KNOWN, NXToySessionManager.getInstance().getSession().getEmailId());

        // User info reports the address under KEY_EMAIL and the account's npsn, as text, under
        // KEY_ID.
        JsonObject info = call("getSNSUserInfo", "{}").getAsJsonObject("result");
        assertEquals(KNOWN, info.get("KEY_EMAIL").getAsString());
        assertEquals(String.valueOf(account.npsn), info.get("KEY_ID").getAsString());

        assertEquals(0, call("logout", "{}").get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());
    }

    @Test
    public void resetPasswordShowsTheSuccessDialogAndClosingCancelsTheLogin() {
        known();
        String callback = send("login", "{\"loginType\":4}");
        checkAddress(KNOWN);
        // Forgot opens the reset dialog, and confirming the reset shows the success dialog, whose
        // message contains the address.
        tap(shown(NPEmailLoginDialog.class), R.id.forgot_btn);
        tap(shown(NPEmailResetPasswordDialog.class), R.id.btResetPasswd);
        NPEmailResetPasswordSuccessDialog success = shown(NPEmailResetPasswordSuccessDialog.class);
        assertTrue(this.<TextView>view(success, R.id.tvMessageArea).getText().toString().contains(KNOWN));

        // Going back returns to the password dialog. Closing that dialog ends the pending login
        // with error code 90201 and leaves nobody logged in.
        tap(success, R.id.btGoBack);
        tap(shown(NPEmailLoginDialog.class), R.id.closeBtn);
        assertEquals(90201, await(callback).get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());
    }

    @Test
    public void queryNpsnFindsOnlyRegisteredAddresses() {
        ToyStubState.Account account = known();
        // queryNpsn goes through the same address and password dialogs as login, but answers with
        // the key "npsn" rather than login's "npSN".
        String found = send("queryNpsn", "{\"loginType\":4}");
        checkAddress(KNOWN);
        NPEmailLoginDialog login = shown(NPEmailLoginDialog.class);
        this.<NXEditText>view(login, R.id.etPasswordInput).setText("secret1");
        tap(login, R.id.btLogin);
        assertEquals(account.npsn, await(found).getAsJsonObject("result").get("npsn").getAsLong());

        // For an unregistered address the answer arrives after the address check alone, carrying
        // NPSN_NOT_FOUND.
        String missing = send("queryNpsn", "{\"loginType\":4}");
        checkAddress("nobody@example.com");
        assertEquals(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), await(missing).get("errorCode").getAsInt());
    }
}
