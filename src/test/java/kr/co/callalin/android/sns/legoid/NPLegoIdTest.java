/*
 * Tests Lego ID login, which needs no screen interaction: call sends login type 106 and polls for
 * the answer. The outcome is steered by static switches on the Lego SDK classes, such as
 * Login.dismissed and the stored cookies, together with two singletons. signedOut resets all of
 * these before each test.
 */
package kr.co.callalin.android.sns.legoid;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.stub.server.ToyStubState;
import com.google.gson.JsonObject;
import com.lego.android.sdk.core.CoreSettings;
import com.lego.android.sdk.legoid.Cookies;
import com.lego.android.sdk.legoid.Login;

import org.junit.Before;
import org.junit.Test;

import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;
import kr.co.callalin.npaccount.HubTestBase;
import kr.co.callalin.npaccount.NPAccount;

/**
 * Lego ID login through NPAccount.login(106): endpoint set-up, the SDK's login and cookies, the
 * partner token from the account server, then the service sign-in with the Lego id.
 */
public class NPLegoIdTest extends HubTestBase {

    /**
     * Clears the dismissed flag and the cookies, and disposes both singletons, so each test starts
     * without state left by a previous one.
     */
    @Before
    public void signedOut() {
        Login.dismissed = false;
        Cookies.deleteAll(activity);
        NPLegoIdAccessToken.disposeOfInstance();
        NPLegoIdReqeustManager.disposeOfInstance();
    }

    @Test
    public void loginFetchesThePartnerTokenThenUserInfoAndLogout() {
        JsonObject result = call("login", "{\"loginType\":106}");
        assertEquals(0, result.get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeLegoId, loginType());
        // The endpoint set-up that is part of the login leaves CoreSettings.EXPERIENCE at
        // "returners".
        assertEquals("returners", CoreSettings.EXPERIENCE);
        ToyStubState.Account account = server.state().accountById(Login.PUBLIC_USER_ID);
        assertEquals(account.npsn, result.getAsJsonObject("result").get("npSN").getAsLong());
        // The partner token fetched from the account server is kept in the session's temporary
        // login info under "pw". It is "lego-partner-token-" followed by the public user id.
        assertEquals("lego-partner-token-" + Login.PUBLIC_USER_ID,
                NXToySessionManager.getInstance().getSession().getTempUserLoginInfo().get("pw"));

        JsonObject info = call("getSNSUserInfo", "{}").getAsJsonObject("result");
        // User info carries the Lego id, name, minimum age 12 and gender 1 as the SDK's profile
        // reported them.
        assertEquals(Login.PUBLIC_USER_ID, info.get("KEY_ID").getAsString());
        assertEquals("LegoPlayer", info.get("KEY_PERSON_NAME").getAsString());
        assertEquals(12, info.get("KEY_AGERANGE_MIN").getAsInt());
        assertEquals(1, info.get("KEY_GENDER").getAsInt());

        assertEquals(0, call("logout", "{}").get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());
    }

    @Test
    public void dismissedLoginIsACancel() {
        // When the SDK's login is dismissed, the login answers LEGOID_USER_CANCELED and nobody is
        // logged in.
        Login.dismissed = true;
        assertEquals(NXToyErrorCode.LEGOID_USER_CANCELED.getCode(), call("login", "{\"loginType\":106}").get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());
    }
}
