/*
 * Drives NPAccountForUnityObject the way Unity does. Each test calls ExecuteMethod by method name
 * with a JSON argument string. It reads the answer from the bridge's public fields or from the
 * JSON that reached a callback name, and those answers arrive in UnityPlayer.messages as
 * "NPAccount.<callback>(<json>)". Assertions then look past the bridge at the shared singletons,
 * the common preference controller and the session manager, to prove that a call changed state and
 * did not only answer. For example, a login's result npSN must equal the session's npsn. The
 * activity, the unity bridge and the server come from HubTestBase.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.store.NexonStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.List;

import kr.co.callalin.toy.android.ui.auth.NPLoginSelectDialog;

/**
 * The hub as Unity uses it: an NPAccountForUnityObject made with a service id, then calls by name
 * through its ExecuteMethod, answered with UnitySendMessage("NPAccount", callback, json) or in its
 * fields, against the stand-in server.
 */
public class NPAccountForUnityTest extends HubTestBase {

    @Test
    public void startEntersTheServiceAndKeepsItsSettings() {
        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        // The client id stays empty until the start's answer has been stored, so the test waits on
        // it before reading any other setting.
        waitFor(() -> !prefs.getServiceClientId().isEmpty());
        assertEquals("returners-1000", prefs.getServiceClientId());
        assertEquals("Returners", prefs.getServiceTitle());
        // Version 2 is what the server answers when nothing changes it; TermsAndPoliciesTest sets
        // termsApiVer to 1 on the server state to get the other dialog.
        assertEquals(2, prefs.getTermsApiVer());
        assertFalse(prefs.getEndingBanner().isEmpty());
        assertFalse(prefs.getUUID().isEmpty());
        // The service id given to the bridge ends up in the session as the string "1000".
        assertEquals("1000", NXToySessionManager.getInstance().getSession().getServiceId());
    }

    @Test
    public void gettersFollowWhatUnitySets() {
        // Getters called with null arguments and a null callback answer by writing the bridge's
        // fields, not by a message, so the field is read right after the call.
        unity.ExecuteMethod(activity, "isEnableGamePlatform", null, null);
        assertTrue(unity.isEnableGamePlatform);
        unity.ExecuteMethod(activity, "loadUUID", null, null);
        assertEquals(NXToyCommonPreferenceController.getInstance().getUUID(), unity.uuid);

        // With default options the game platform reads enabled; after a defaultLoginTypeList
        // holding only 9999 it reads disabled, which is the flip checked below.
        send("setOptions", "{\"options\":{\"defaultLoginTypeList\":[9999],\"skipPushAgree\":1}}");
        unity.ExecuteMethod(activity, "isEnableGamePlatform", null, null);
        assertFalse(unity.isEnableGamePlatform);
        unity.ExecuteMethod(activity, "getOptions", null, null);
        // getOptions hands back the stored options as a JSON string, so the list is compared
        // through its JSON text: [9999] becomes "[9999]".
        JsonObject options = JsonParser.parseString(unity.npOptionJsonStr).getAsJsonObject();
        assertEquals("[9999]", options.get("defaultLoginTypeList").toString());
        assertEquals(1, options.get("skipPushAgree").getAsInt());

        send("setLocale", "{\"locale\":\"KO_KR\"}");
        unity.ExecuteMethod(activity, "loadLocale", null, null);
        assertEquals(NXLocale.LOCALE.KO_KR.getLocaleCodeNumber(), unity.locale);
        // loadCountry fills country and getCountryLetterCode fills countryLetterCode; both run
        // before the assert, which maps the letters back to a number through NXLocale and expects
        // the same country.
        unity.ExecuteMethod(activity, "loadCountry", null, null);
        unity.ExecuteMethod(activity, "getCountryLetterCode", null, null);
        assertEquals(NXLocale.getCountryCode(unity.countryLetterCode).getCountryCodeNumber(), unity.country);
    }

    @Test
    public void executeMethodRoutesByNameAndAnswersUnknownNamesWithAnError() {
        // isAuthCrashError answers the bare text "true" or "false", so answer() is compared as a
        // string, not parsed as JSON.
        assertEquals("true", answer(send("isAuthCrashError", "{\"errorCode\":5002}")));
        assertEquals("false", answer(send("isAuthCrashError", "{\"errorCode\":1202}")));
        // The permission is granted on the shadow first, so the answer reports grantResults [0],
        // which is PackageManager.PERMISSION_GRANTED, and not a denial.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET");
        JsonObject permission = call("requestPermissions",
                "{\"permissions\":[\"android.permission.INTERNET\"],\"requestCode\":7,\"explanation\":null}");
        assertEquals("onResult", permission.get("method").getAsString());
        assertEquals(7, permission.get("requestCode").getAsInt());
        assertEquals("[0]", permission.get("grantResults").toString());
        // Three failures are told apart by code: an unknown name answers UNSUPPORTED, while a
        // known name with a missing errorCode or unparseable arguments answers INVALID_ARGS.
        assertEquals(NXToyErrorCode.UNSUPPORTED.getCode(), call("noSuchMethod", "{}").get("errorCode").getAsInt());
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), call("isAuthCrashError", "{}").get("errorCode").getAsInt());
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), call("isAuthCrashError", "not json").get("errorCode").getAsInt());
    }

    @Test
    public void loginSelectListsTheLoginTypesAndLogsInWithTheOneTapped() {
        String callback = send("showLogin", "{}");
        // The dialog is looked up only after idle(), so the fragment transaction that shows it has
        // run and findFragmentByTag does not return null.
        idle();
        NPLoginSelectDialog dialog = (NPLoginSelectDialog) activity.getFragmentManager().findFragmentByTag(NPLoginSelectDialog.TAG);
        List<Button> buttons = views(dialog.getView(), Button.class);
        // Each button carries its login type as its tag, which is how the test knows the second
        // button is the guest one.
        assertEquals(2, buttons.size());
        assertEquals(NPAccount.LoginTypeGameCenter, buttons.get(0).getTag());
        assertEquals(NPAccount.LoginTypeGuest, buttons.get(1).getTag());

        // The tap answers the callback that showLogin returned, so awaiting that callback shows
        // the login the tap started has finished.
        buttons.get(1).performClick();
        assertEquals(0, await(callback).get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGuest, loginType());
    }

    @Test
    public void guestAndGameCenterLoginsBecomeTheSession() {
        JsonObject guest = call("login", "{\"loginType\":9999}");
        assertEquals(0, guest.get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGuest, loginType());
        long guestNpsn = NXToySessionManager.getInstance().getSession().getNpsn();
        assertEquals(guest.getAsJsonObject("result").get("npSN").getAsLong(), guestNpsn);

        // Logging out first makes the GCID login create a fresh session, so its npsn differs from
        // the guest's and the session now holds the gcId.
        assertEquals(0, call("logout", "{}").get("errorCode").getAsInt());
        assertEquals(0, call("loginWithGCID", "{\"gcId\":\"player-1\"}").get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGameCenter, loginType());
        assertNotEquals(guestNpsn, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals("player-1", NXToySessionManager.getInstance().getSession().getGcId());
    }

    @Test
    public void loginOfATypeWithoutItsSignInAnswersNotSupportedAndKeepsTheSession() {
        assertEquals(0, call("login", "{\"loginType\":9999}").get("errorCode").getAsInt());
        // A refused login of type 101 must not touch the current session, which still reads as
        // guest afterwards.
        JsonObject facebook = call("login", "{\"loginType\":101}");
        assertEquals(NXToyErrorCode.UNSUPPORTED.getCode(), facebook.get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGuest, loginType());
    }

    @Test
    public void userInfoAndLogoutWorkOnTheSession() {
        long npsn = call("login", "{\"loginType\":9999}").getAsJsonObject("result").get("npSN").getAsLong();
        JsonObject info = call("getUserInfo", "{}");
        assertEquals(npsn, info.getAsJsonObject("result").get("npSN").getAsLong());

        // Logout resets the session to the not-logged-in type and an npsn of 0.
        assertEquals(0, call("logout", "{}").get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());
        assertEquals(0, NXToySessionManager.getInstance().getSession().getNpsn());
    }

    @Test
    public void withdrawnAccountIsRecoveredAfterItsLoginIsRefused() {
        long npsn = call("login", "{\"loginType\":9999}").getAsJsonObject("result").get("npSN").getAsLong();
        // Unregistering also ends the login, so the next guest login is the one that meets the
        // withdrawal.
        assertEquals(0, call("unregisterService", "{}").get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());

        // The refusal carries a positive withdrawExpiresIn with WITHDRAWAL_PROCESSING_BY_THE_USER;
        // recoverUser follows it and brings back the same npsn under the guest type.
        JsonObject refused = call("login", "{\"loginType\":9999}");
        assertEquals(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(), refused.get("errorCode").getAsInt());
        assertTrue(refused.getAsJsonObject("result").get("withdrawExpiresIn").getAsInt() > 0);

        assertEquals(0, call("recoverUser", "{}").get("errorCode").getAsInt());
        assertEquals(npsn, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals(NPAccount.LoginTypeGuest, loginType());
    }

    @Test
    public void accountInUseIsResolvedByLeavingTheCurrentOne() {
        // Order matters: the GCID account is made, the test leaves it and logs in as guest, so
        // player-2 belongs to an account other than the current one.
        long player = call("loginWithGCID", "{\"gcId\":\"player-2\"}").getAsJsonObject("result").get("npSN").getAsLong();
        call("logout", "{}");
        call("login", "{\"loginType\":9999}");

        // Logging in to an account that exists while another is current answers
        // USING_NPSN_USER_NEED_RESOLVE and leaves the guest session in place until
        // resolveAlreadyLoginedUser switches it to player-2's npsn.
        JsonObject inUse = call("loginWithGCID", "{\"gcId\":\"player-2\"}");
        assertEquals(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode(), inUse.get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGuest, loginType());

        assertEquals(0, call("resolveAlreadyLoginedUser", "{}").get("errorCode").getAsInt());
        assertEquals(player, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals(NPAccount.LoginTypeGameCenter, loginType());
    }

    @Test
    public void registeredCallbackHearsEachAccountChangeUntilUnregistered() {
        String registered = "OnRegistered";
        // Registering with a callback name makes every later account change also answer under that
        // name, besides each call's own callback.
        unity.ExecuteMethod(activity, "registerResultListener", "{}", registered);
        assertEquals(0, call("changeAccount", "{\"loginType\":9999}").get("errorCode").getAsInt());
        call("changeAccount", "{\"loginType\":9999}");
        assertEquals(0, JsonParser.parseString(answer(registered, 1)).getAsJsonObject().get("errorCode").getAsInt());

        // Worked count: three changeAccount calls are made, but the third comes after
        // unregistering, so exactly two messages carry the registered name.
        unity.ExecuteMethod(activity, "unregisterResultListener", "{}", registered);
        call("changeAccount", "{\"loginType\":9999}");
        assertEquals(2, UnityPlayer.messages.stream().filter(m -> m.startsWith("NPAccount." + registered + "(")).count());
    }

    @Test
    public void accountCallsAnswerThroughTheirRequests() {
        call("login", "{\"loginType\":9999}");
        String token = NXToySessionManager.getInstance().getSession().getNptoken();
        // Linking a GCID to the logged-in account puts it in the session without a new login.
        assertEquals(0, call("linkGCIDToNPSN", "{\"gcId\":\"player-3\"}").get("errorCode").getAsInt());
        assertEquals("player-3", NXToySessionManager.getInstance().getSession().getGcId());
        // createNPToken replaces the session token, so it differs from the one the login left.
        assertEquals(0, call("createNPToken", "{}").get("errorCode").getAsInt());
        assertNotEquals(token, NXToySessionManager.getInstance().getSession().getNptoken());
        // the linked id is unlinked by its own type only
        assertEquals(0, call("linkMemIDtoNPSN", "{\"memID\":\"nx-9\",\"memType\":1}").get("errorCode").getAsInt());
        assertEquals(NXToyErrorCode.SNS_NOT_CONNECTED.getCode(), call("unlinkMemIDtoNPSN", "{\"memType\":101}").get("errorCode").getAsInt());
        assertEquals(0, call("unlinkMemIDtoNPSN", "{\"memType\":1}").get("errorCode").getAsInt());
        // The store's initialize needs INTERNET and billing permissions granted first; the store
        // is disposed after the call so it is not left initialized.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET, "com.android.vending.BILLING");
        NexonStore.initialize(activity, error -> { });
        assertEquals(0, call("enterStore", "{}").get("errorCode").getAsInt());
        NexonStore.dispose();
    }
}
