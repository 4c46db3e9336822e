package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.returners.MainActivity;
import com.callalin.stub.server.ToyStubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.auth.NPLoginSelectDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The hub as Unity uses it: an NPAccountForUnityObject made with a service id, then calls by name
 * through its ExecuteMethod, answered with UnitySendMessage("NPAccount", callback, json) or in its
 * fields, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NPAccountForUnityTest {

    private MainActivity activity;
    private NPAccountForUnityObject unity;
    private int calls;

    @Before
    public void start() {
        ToyStubServer.start();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        unity = new NPAccountForUnityObject(activity, "1000");
    }

    @After
    public void stop() {
        ToyStubServer.stop();
    }

    @Test
    public void startEntersTheServiceAndKeepsItsSettings() {
        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        long deadline = System.currentTimeMillis() + 10000;
        while (prefs.getServiceClientId().isEmpty() && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertEquals("returners-1000", prefs.getServiceClientId());
        assertEquals("Returners", prefs.getServiceTitle());
        assertEquals(2, prefs.getTermsApiVer());
        assertFalse(prefs.getEndingBanner().isEmpty());
        assertFalse(prefs.getUUID().isEmpty());
        assertEquals("1000", NXToySessionManager.getInstance().getSession().getServiceId());
    }

    @Test
    public void gettersFollowTheOptionsUnitySets() {
        unity.ExecuteMethod(activity, "isEnableGamePlatform", null, null);
        assertTrue(unity.isEnableGamePlatform);
        unity.ExecuteMethod(activity, "loadUUID", null, null);
        assertEquals(NXToyCommonPreferenceController.getInstance().getUUID(), unity.uuid);

        send("setOptions", "{\"options\":{\"defaultLoginTypeList\":[9999],\"skipPushAgree\":1}}");
        unity.ExecuteMethod(activity, "isEnableGamePlatform", null, null);
        assertFalse(unity.isEnableGamePlatform);
        unity.ExecuteMethod(activity, "getOptions", null, null);
        JsonObject options = JsonParser.parseString(unity.npOptionJsonStr).getAsJsonObject();
        assertEquals("[9999]", options.get("defaultLoginTypeList").toString());
        assertEquals(1, options.get("skipPushAgree").getAsInt());

        unity.ExecuteMethod(activity, "loadCountry", null, null);
        unity.ExecuteMethod(activity, "getCountryLetterCode", null, null);
        assertEquals(NXLocale.getCountryCode(unity.countryLetterCode).getCountryCodeNumber(), unity.country);
    }

    @Test
    public void executeMethodRoutesByNameAndAnswersUnknownNamesWithAnError() {
        assertEquals("true", call("isAuthCrashError", "{\"errorCode\":5002}"));
        assertEquals("false", call("isAuthCrashError", "{\"errorCode\":1202}"));
        shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET");
        JsonObject permission = result("requestPermissions",
                "{\"permissions\":[\"android.permission.INTERNET\"],\"requestCode\":7,\"explanation\":null}");
        assertEquals("onResult", permission.get("method").getAsString());
        assertEquals(7, permission.get("requestCode").getAsInt());
        assertEquals("[0]", permission.get("grantResults").toString());
        assertEquals(NXToyErrorCode.UNSUPPORTED.getCode(), result("noSuchMethod", "{}").get("errorCode").getAsInt());
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), result("isAuthCrashError", "{}").get("errorCode").getAsInt());
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), result("isAuthCrashError", "not json").get("errorCode").getAsInt());
    }

    @Test
    public void loginSelectListsTheLoginTypesAndLogsInWithTheOneTapped() {
        String callback = send("showLogin", "{}");
        idle();
        NPLoginSelectDialog dialog = (NPLoginSelectDialog) activity.getFragmentManager().findFragmentByTag(NPLoginSelectDialog.TAG);
        List<Button> buttons = new ArrayList<>();
        collectButtons(dialog.getView(), buttons);
        assertEquals(2, buttons.size());
        assertEquals(NPAccount.LoginTypeGameCenter, buttons.get(0).getTag());
        assertEquals(NPAccount.LoginTypeGuest, buttons.get(1).getTag());

        buttons.get(1).performClick();
        assertEquals(0, JsonParser.parseString(await(callback)).getAsJsonObject().get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGuest, loginType());
    }

    @Test
    public void guestAndGameCenterLoginsBecomeTheSession() {
        JsonObject guest = result("login", "{\"loginType\":9999}");
        assertEquals(0, guest.get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGuest, loginType());
        long guestNpsn = NXToySessionManager.getInstance().getSession().getNpsn();
        assertEquals(guest.getAsJsonObject("result").get("npSN").getAsLong(), guestNpsn);

        assertEquals(0, result("logout", "{}").get("errorCode").getAsInt());
        assertEquals(0, result("loginWithGCID", "{\"gcId\":\"player-1\"}").get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGameCenter, loginType());
        assertNotEquals(guestNpsn, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals("player-1", NXToySessionManager.getInstance().getSession().getGcId());
    }

    @Test
    public void loginOfATypeWithoutItsSignInAnswersNotSupportedAndKeepsTheSession() {
        assertEquals(0, result("login", "{\"loginType\":9999}").get("errorCode").getAsInt());
        JsonObject facebook = result("login", "{\"loginType\":101}");
        assertEquals(NXToyErrorCode.UNSUPPORTED.getCode(), facebook.get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGuest, loginType());
    }

    @Test
    public void userInfoAndLogoutWorkOnTheSession() {
        long npsn = result("login", "{\"loginType\":9999}").getAsJsonObject("result").get("npSN").getAsLong();
        JsonObject info = result("getUserInfo", "{}");
        assertEquals(npsn, info.getAsJsonObject("result").get("npSN").getAsLong());

        assertEquals(0, result("logout", "{}").get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());
        assertEquals(0, NXToySessionManager.getInstance().getSession().getNpsn());
    }

    @Test
    public void withdrawnAccountIsRecoveredAfterItsLoginIsRefused() {
        long npsn = result("login", "{\"loginType\":9999}").getAsJsonObject("result").get("npSN").getAsLong();
        assertEquals(0, result("unregisterService", "{}").get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeNotLogined, loginType());

        JsonObject refused = result("login", "{\"loginType\":9999}");
        assertEquals(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(), refused.get("errorCode").getAsInt());
        assertTrue(refused.getAsJsonObject("result").get("withdrawExpiresIn").getAsInt() > 0);

        assertEquals(0, result("recoverUser", "{}").get("errorCode").getAsInt());
        assertEquals(npsn, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals(NPAccount.LoginTypeGuest, loginType());
    }

    @Test
    public void accountInUseIsResolvedByLeavingTheCurrentOne() {
        long player = result("loginWithGCID", "{\"gcId\":\"player-2\"}").getAsJsonObject("result").get("npSN").getAsLong();
        result("logout", "{}");
        result("login", "{\"loginType\":9999}");

        JsonObject inUse = result("loginWithGCID", "{\"gcId\":\"player-2\"}");
        assertEquals(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode(), inUse.get("errorCode").getAsInt());
        assertEquals(NPAccount.LoginTypeGuest, loginType());

        assertEquals(0, result("resolveAlreadyLoginedUser", "{}").get("errorCode").getAsInt());
        assertEquals(player, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals(NPAccount.LoginTypeGameCenter, loginType());
    }

    @Test
    public void changeAccountAlsoTellsTheRegisteredListenersUntilUnregistered() {
        final List<NXToyResult> heard = new ArrayList<>();
        NPListener registered = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                heard.add(result);
            }
        };
        NPAccount account = NPAccount.getInstance(activity);
        account.registerResultListener(registered);
        assertEquals(0, result("changeAccount", "{\"loginType\":9999}").get("errorCode").getAsInt());
        assertEquals(1, heard.size());

        account.unregisterResultListener(registered);
        result("changeAccount", "{\"loginType\":9999}");
        assertEquals(1, heard.size());
    }

    @Test
    public void accountCallsAnswerThroughTheirRequests() {
        result("login", "{\"loginType\":9999}");
        Object[][] calls = {
                {"getNPSNs", "{\"memType\":9998,\"memIDs\":[\"player-3\"]}", NXToyRequestTag.GetNPSNs},
                {"getCountryFromServer", "{}", NXToyRequestTag.GetCountry},
                {"registerFbBizToken", "{\"fbId\":\"fb-1\",\"fbBizToken\":\"biz\"}", NXToyRequestTag.RegisterFbBizToken},
                {"checkPaidGoogleAccount", "{\"googleID\":\"g@example.com\"}", NXToyRequestTag.CheckPaidGoogleAccount},
                {"linkPaidGoogleAccount", "{\"googleID\":\"g@example.com\"}", NXToyRequestTag.LinkPaidGoogleAccount},
                {"isNewGCID", "{\"gcId\":\"player-3\"}", NXToyRequestTag.IsNewGCID},
                {"linkGCIDToNPSN", "{\"gcId\":\"player-3\"}", NXToyRequestTag.LinkGCIDToNPSN},
                {"getNexonSNByNaverChannel", "{\"passwd\":\"pw\"}", NXToyRequestTag.GetNexonSNByNaverChannel},
                {"getFriends", "{\"memToken\":\"t\",\"memID\":\"m\",\"memType\":101,\"filter\":\"\"}", NXToyRequestTag.GetFriends},
                {"putCouponPin", "{\"cpPin\":\"PIN-1\"}", NXToyRequestTag.PutCouponPin},
                {"getClientID", "{}", NXToyRequestTag.GetClientID},
                {"getMigrationInfo", "{\"storedAccount\":\"1\",\"storedType\":\"9999\"}", NXToyRequestTag.GetMigrationInfo},
                {"getInitData", "{}", NXToyRequestTag.EnterToy},
        };
        for (Object[] c : calls) {
            JsonObject answer = result((String) c[0], (String) c[1]);
            assertEquals(c[0] + " " + answer, 0, answer.get("errorCode").getAsInt());
            assertEquals((String) c[0], ((NXToyRequestTag) c[2]).getValue(), answer.get("requestTag").getAsInt());
        }
        assertEquals("player-3", NXToySessionManager.getInstance().getSession().getGcId());
        assertEquals(NXToyErrorCode.SNS_NOT_CONNECTED.getCode(),
                result("unlinkMemIDtoNPSN", "{\"memType\":101}").get("errorCode").getAsInt());
    }

    private int loginType() {
        unity.ExecuteMethod(activity, "loadLoginType", null, null);
        return unity.loginType;
    }

    private JsonObject result(String method, String arguments) {
        return JsonParser.parseString(call(method, arguments)).getAsJsonObject();
    }

    private String call(String method, String arguments) {
        return await(send(method, arguments));
    }

    private String send(String method, String arguments) {
        String callback = "On" + method + (++calls);
        unity.ExecuteMethod(activity, method, arguments, callback);
        return callback;
    }

    /** The message Unity got for callback. */
    private static String await(String callback) {
        String prefix = "NPAccount." + callback + "(";
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            List<String> messages;
            synchronized (UnityPlayer.messages) {
                messages = new ArrayList<>(UnityPlayer.messages);
            }
            for (String message : messages) {
                if (message.startsWith(prefix)) {
                    return message.substring(prefix.length(), message.length() - 1);
                }
            }
            idle();
        }
        fail("Unity got no answer for " + callback);
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectButtons(View view, List<Button> into) {
        if (view instanceof Button) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
