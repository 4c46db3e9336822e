package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;
import com.callalin.returners.MainActivity;
import com.callalin.stub.server.AuthRoutes;
import com.callalin.stub.server.ToyStubServer;
import com.callalin.stub.server.ToyStubState;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.NPAgreeTermsDialog;
import kr.co.callalin.toy.android.ui.auth.NPTermsDialog;
import kr.co.callalin.toy.android.ui.auth.NPTermsViewDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundConfirmDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundItemConfirmDialog;

/**
 * Terms and policies as the game meets them, in Korea, against the stand-in server: the terms
 * check of the SDK start, the terms and policy calls Unity makes, and the funds-settlement and
 * consent dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsAndPoliciesTest {

    private static final String PHONE = "01012345678";

    private ToyStubServer server;
    private MainActivity activity;
    private NPAccountForUnityObject unity;
    private int calls;

    @Before
    public void start() {
        server = ToyStubServer.start();
        UnityPlayer.messages.clear();
        Application app = RuntimeEnvironment.getApplication();
        NXToyCommonPreferenceController.getInstance().initialize(app);
        NXToyCommonPreferenceController.getInstance().setCountry("KR");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        ToyStubServer.stop();
    }

    @Test
    public void startShowsUnagreedTermsAndAgreeingSendsThemAndCollectsThePhoneNumber() {
        long npsn = loggedIn();
        unity = new NPAccountForUnityObject(activity, "1000");

        NPTermsDialog dialog = (NPTermsDialog) awaitFragment(NPTermsDialog.TAG);
        LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.npterms_terms);
        assertEquals(5, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.npterms_item_view).performClick();
        DialogFragment web = awaitFragment(NPWebDialogFullScreen.TAG);
        WebView page = (WebView) web.getDialog().findViewById(R.id.npcommon_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/term/1"));
        web.dismiss();

        dialog.findViewById(R.id.npterms_agree_all).performClick();
        awaitAlert(R.id.phone_number_collection_policy_confirm).findViewById(R.id.phone_number_collection_policy_confirm).performClick();
        awaitGone(NPTermsDialog.TAG);
        AuthRoutes.Member member = AuthRoutes.member(server.state(), npsn);
        assertEquals("{1=1, 2=1, 3=1, 4=1, 5=1}", member.terms.toString());
        assertEquals(1, member.phoneStatus);
    }

    @Test
    public void startShowsUnagreedTermsOfVersion1AndAgreeingSendsThem() {
        server.state().termsApiVer = 1;
        long npsn = loggedIn();
        unity = new NPAccountForUnityObject(activity, "1000");

        NPAgreeTermsDialog dialog = (NPAgreeTermsDialog) awaitFragment(NPAgreeTermsDialog.TAG);
        LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.npterms_terms);
        long deadline = System.currentTimeMillis() + 10000;
        while (rows.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            idle();
        }
        // the three terms of version 1, then night push and phone-number collection (Korea)
        assertEquals(5, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.npterms_item_view).performClick();
        DialogFragment text = awaitFragment(NPTermsViewDialog.TAG);
        assertEquals("The Terms of Service of Returners.",
                ((TextView) text.getDialog().findViewById(R.id.nptermview_content)).getText().toString());
        text.dismiss();

        dialog.findViewById(R.id.npterms_agree_all).performClick();
        awaitGone(NPAgreeTermsDialog.TAG);
        assertEquals("{1=1, 2=1, 3=1, 5=1}", AuthRoutes.member(server.state(), npsn).terms.toString());
    }

    @Test
    public void unityGetsTheTermsListAgreesAndOpensOneTerm() {
        unity = new NPAccountForUnityObject(activity, "1000");
        login();
        assertEquals(5, terms().size());

        JsonObject agreed = result("agreeTerms", "{\"terms\":[{\"termID\":1,\"isAgree\":1},{\"termID\":2,\"isAgree\":1}]}");
        assertEquals(NXToyRequestTag.AgreeTerms.getValue(), agreed.get("requestTag").getAsInt());
        assertEquals(1, terms().get(1).getAsJsonObject().get("isAgree").getAsInt());

        send("showTerms", "{\"termID\":2}");
        DialogFragment web = awaitFragment(NPWebDialogFullScreen.TAG);
        WebView page = (WebView) web.getDialog().findViewById(R.id.npcommon_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/term/2"));
    }

    @Test
    public void agreementLeavingARequiredTermUnagreedIsRefused() {
        unity = new NPAccountForUnityObject(activity, "1000");
        long npsn = login();
        JsonObject refused = result("agreeTerms", "{\"terms\":[{\"termID\":1,\"isAgree\":0},{\"termID\":3,\"isAgree\":1}]}");
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), refused.get("errorCode").getAsInt());
        assertTrue(AuthRoutes.member(server.state(), npsn).terms.isEmpty());
    }

    @Test
    public void unityGetsValidatesAndSetsThePolicies() {
        unity = new NPAccountForUnityObject(activity, "1000");
        login();
        JsonObject policy = result("getPolicy", "{\"type\":\"terms\"}").getAsJsonObject("result").getAsJsonArray("policy").get(0).getAsJsonObject();
        assertEquals(2505, policy.get("code").getAsInt());
        JsonObject validated = result("validatePolicy",
                "{\"policyCode\":2505,\"data\":{\"phone\":\"" + PHONE + "\",\"method\":\"put\",\"isTermsAgree\":1}}");
        assertEquals(2501, validated.getAsJsonObject("result").get("code").getAsInt());
        assertTrue(result("getSmsEnabled", "{}").getAsJsonObject("result").get("isEnable").getAsBoolean());

        Object[][] policies = {
                {"putEmailPolicy", "{\"email\":\"me@example.com\"}", NXToyRequestTag.PutEmailPolicy, 1},
                {"getEmailPolicy", "{}", NXToyRequestTag.GetEmailPolicy, 1},
                {"deleteEmailPolicy", "{\"email\":\"me@example.com\"}", NXToyRequestTag.DeleteEmailPolicy, 0},
                {"deletePhoneNumberPolicy", "{\"phoneNumber\":\"" + PHONE + "\"}", NXToyRequestTag.DeletePhoneNumberPolicy, 0},
                {"putPhoneNumberPolicy", "{\"phoneNumber\":\"" + PHONE + "\"}", NXToyRequestTag.PutPhoneNumberPolicy, 1},
                {"getPhoneNumberPolicy", "{\"phoneNumber\":\"" + PHONE + "\"}", NXToyRequestTag.GetPhoneNumberPolicy, 1},
                {"getFundsSettlementPolicy", "{}", NXToyRequestTag.GetFundsSettlementPolicy, 0},
                {"putFundsSettlementPolicy", "{\"birth\":\"199001\"}", NXToyRequestTag.PutFundsSettlementPolicy, 1},
        };
        for (Object[] p : policies) {
            JsonObject answer = result((String) p[0], (String) p[1]);
            assertEquals(p[0] + " " + answer, 0, answer.get("errorCode").getAsInt());
            assertEquals((String) p[0], ((NXToyRequestTag) p[2]).getValue(), answer.get("requestTag").getAsInt());
            assertEquals((String) p[0], p[3], answer.getAsJsonObject("result").get("isSubscription").getAsInt());
        }
        JsonObject funds = result("getFundsSettlementPolicy", "{}").getAsJsonObject("result");
        assertEquals(1, funds.getAsJsonObject("policy").get("status").getAsInt());
    }

    @Test
    public void purchaseOfAMinorAsksBirthMonthAndGuardianAndConsentDialogSendsTheAgreement() {
        server.state().policyApiVer = 1;
        unity = new NPAccountForUnityObject(activity, "1000");
        long npsn = login();

        String callback = send("showFundsSettlement", "{\"itemName\":\"Gem pack\",\"itemPrice\":\"480\"}");
        DialogFragment fund = awaitFragment(NPSettlementFundDialog.TAG);
        EditText birthDay = (EditText) fund.getDialog().findViewById(R.id.etBirthDay);
        birthDay.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> pickers = views(picker.getWindow().getDecorView(), NumberPicker.class);
        int year = Calendar.getInstance().get(Calendar.YEAR) - 15;
        ((NumberPicker) pickers.get(0)).setValue(year);
        ((NumberPicker) pickers.get(1)).setValue(10);
        views(picker.getWindow().getDecorView(), Button.class).get(1).performClick();
        assertEquals(year + "年 10月", birthDay.getText().toString());
        fund.getDialog().findViewById(R.id.btnConfirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // a minor: the guardian's consent, then the item
        awaitFragment(NPSettlementFundConfirmDialog.TAG).getDialog().findViewById(R.id.btnYes).performClick();
        awaitFragment(NPSettlementFundItemConfirmDialog.TAG).getDialog().findViewById(R.id.btnConfirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject bought = JsonParser.parseString(await(callback)).getAsJsonObject();
        assertEquals(0, bought.get("errorCode").getAsInt());
        assertEquals(year + "10", AuthRoutes.member(server.state(), npsn).birth);

        // the consent dialog of a policy's terms sends them with the terms already answered
        List<NXToyTerm> answered = new ArrayList<>(Arrays.asList(term(1, 1), term(2, 1), term(3, 2)));
        final List<NXToyResult> results = new ArrayList<>();
        NXPTermsManager.getInstance().showTermsAgreementFromPolicyDialog(activity, Arrays.asList(term(3, 0)), answered, results::add);
        awaitAlert(R.id.ad_info_consignment_agree).findViewById(R.id.ad_info_consignment_agree).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertEquals(0, results.get(0).errorCode);
        assertEquals("{1=1, 2=1, 3=1}", AuthRoutes.member(server.state(), npsn).terms.toString());
    }

    // ---- helpers

    /** An account of the server kept in the session, as a login of an earlier run leaves it. */
    private long loggedIn() {
        ToyStubState.Account account = server.state().addAccount();
        account.uuid = "device-1";
        account.loginType = NPAccount.LoginTypeGuest;
        NXToySessionManager sessions = NXToySessionManager.getInstance();
        sessions.initialize(RuntimeEnvironment.getApplication());
        NXToySession session = sessions.getSession();
        session.setNpsn(account.npsn);
        session.setNPToken(server.state().issueToken(account.npsn));
        session.setType(NPAccount.LoginTypeGuest);
        sessions.save();
        return account.npsn;
    }

    private long login() {
        return result("login", "{\"loginType\":" + NPAccount.LoginTypeGuest + "}").getAsJsonObject("result").get("npSN").getAsLong();
    }

    private JsonArray terms() {
        return result("getTermsList", "{}").getAsJsonObject("result").getAsJsonArray("terms");
    }

    private static NXToyTerm term(int termID, int isAgree) {
        NXToyTerm term = new NXToyTerm();
        term.termID = termID;
        term.isAgree = isAgree;
        term.title = "term " + termID;
        return term;
    }

    private JsonObject result(String method, String arguments) {
        return JsonParser.parseString(await(send(method, arguments))).getAsJsonObject();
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

    private DialogFragment awaitFragment(String tag) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                return fragment;
            }
        }
        fail(tag + " did not open");
        return null;
    }

    private void awaitGone(String tag) {
        long deadline = System.currentTimeMillis() + 10000;
        while (activity.getFragmentManager().findFragmentByTag(tag) != null) {
            assertTrue(tag + " did not close", System.currentTimeMillis() < deadline);
            idle();
        }
    }

    /** The alert showing a view with the id. */
    private static AlertDialog awaitAlert(int viewId) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            if (alert != null && alert.isShowing() && alert.findViewById(viewId) != null) {
                return alert;
            }
        }
        fail("no alert with view " + viewId);
        return null;
    }

    private static List<View> views(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
