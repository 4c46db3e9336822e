/*
 * Exercises the terms and policy flows for a user in Korea. beforeStart sets country KR, grants
 * READ_PHONE_STATE and gives the telephony shadow a line number. Because startHub returns null,
 * each test first prepares the session or server state and then builds NPAccountForUnityObject
 * itself, whose start runs the terms check. Tests press buttons in the dialogs that the start or a
 * Unity call shows, found by fragment tag or as the latest shadow dialog, and then check what the
 * server recorded through AuthRoutes.member. Version switches on server.state(), termsApiVer and
 * policyApiVer, are made before the bridge is built in each test that uses them.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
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
import com.callalin.stub.server.AuthRoutes;
import com.callalin.stub.server.ToyStubState;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.NPAgreeTermsDialog;
import kr.co.callalin.toy.android.ui.auth.NPTermsDialog;
import kr.co.callalin.toy.android.ui.auth.NPTermsViewDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundConfirmDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundItemConfirmDialog;

/**
 * Terms and policies as the game meets them, in Korea, against the stand-in server: the terms
 * check of the SDK start, the terms and policy calls Unity makes, and the funds-settlement and
 * consent dialogs.
 */
public class TermsAndPoliciesTest extends HubTestBase {

    /**
     * The same number is the device's line number and the number sent in the policy calls, so the
     * policy calls use the device's own number.
     */
    private static final String PHONE = "01012345678";

    @Override
    protected void beforeStart() {
        Application app = RuntimeEnvironment.getApplication();
        NXToyCommonPreferenceController.getInstance().initialize(app);
        NXToyCommonPreferenceController.getInstance().setCountry("KR");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
    }

    /** Each test makes Unity's bridge itself, after the server and session set-up of its start. */
    @Override
    protected NPAccountForUnityObject startHub() {
        return null;
    }

    @Test
    public void startShowsUnagreedTermsAndAgreeingSendsThemAndCollectsThePhoneNumber() {
        // A saved login makes the bridge's start find a user whose terms are all unagreed, so it
        // shows NPTermsDialog right away.
        long npsn = loggedIn();
        unity = new NPAccountForUnityObject(activity, "1000");

        Dialog dialog = dialog(NPTermsDialog.TAG);
        LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.npterms_terms);
        assertEquals(5, rows.getChildCount());
        // The first row opens its term as a web page whose URL ends in /term/1; the page is
        // dismissed so the terms dialog is on top again.
        rows.getChildAt(0).findViewById(R.id.npterms_item_view).performClick();
        Dialog web = dialog(NPWebDialogFullScreen.TAG);
        WebView page = (WebView) web.findViewById(R.id.npcommon_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/term/1"));
        web.dismiss();

        // Agreeing to all adds the phone-number collection step as an alert, and only after its
        // confirm does the terms dialog close. The server then records all five terms as 1 and a
        // phoneStatus of 1.
        dialog.findViewById(R.id.npterms_agree_all).performClick();
        awaitAlert(R.id.phone_number_collection_policy_confirm).findViewById(R.id.phone_number_collection_policy_confirm).performClick();
        awaitGone(NPTermsDialog.TAG);
        AuthRoutes.Member member = AuthRoutes.member(server.state(), npsn);
        assertEquals("{1=1, 2=1, 3=1, 4=1, 5=1}", member.terms.toString());
        assertEquals(1, member.phoneStatus);
    }

    @Test
    public void startShowsUnagreedTermsOfVersion1AndAgreeingSendsThem() {
        // Version 1 is set before the login and the bridge, so the start shows NPAgreeTermsDialog,
        // which fills its rows later, hence the wait.
        server.state().termsApiVer = 1;
        long npsn = loggedIn();
        unity = new NPAccountForUnityObject(activity, "1000");

        Dialog dialog = dialog(NPAgreeTermsDialog.TAG);
        LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.npterms_terms);
        waitFor(() -> rows.getChildCount() > 0);
        // the three terms of version 1, then night push and phone-number collection (Korea)
        assertEquals(5, rows.getChildCount());
        // Under version 1 a row opens the term's text in NPTermsViewDialog, not a web page.
        rows.getChildAt(0).findViewById(R.id.npterms_item_view).performClick();
        Dialog text = dialog(NPTermsViewDialog.TAG);
        assertEquals("The Terms of Service of Returners.",
                ((TextView) text.findViewById(R.id.nptermview_content)).getText().toString());
        text.dismiss();

        dialog.findViewById(R.id.npterms_agree_all).performClick();
        awaitGone(NPAgreeTermsDialog.TAG);
        // Five rows were shown, but the server records terms 1, 2, 3 and 5 only.
        assertEquals("{1=1, 2=1, 3=1, 5=1}", AuthRoutes.member(server.state(), npsn).terms.toString());
    }

    @Test
    public void termsAgreedBeforeTheLoginAreKeptForTheNewAccount() {
        // No login happens first: the terms are agreed while logged out and must reach the account
        // the later login makes.
        unity = new NPAccountForUnityObject(activity, "1000");
        String agreed = send("showTermsOfAgree", "{}");
        Dialog terms = dialog(NPTermsDialog.TAG);
        // starting with the required terms unagreed is refused, and the spinner closes again
        terms.findViewById(R.id.npterms_agree_and_start).performClick();
        // The refused start must close its loading spinner again, so the latest dialog, the
        // spinner, is no longer showing.
        assertFalse(((NPLoadingDialog) ShadowDialog.getLatestDialog()).isShowing());
        terms.findViewById(R.id.npterms_agree_all).performClick();
        await(agreed);
        long npsn = login();
        // The kept agreement is sent after the login, so the test waits until the server has terms
        // for the new npsn. No terms dialog is then shown, because nothing is left unagreed.
        waitFor(() -> !AuthRoutes.member(server.state(), npsn).terms.isEmpty());
        assertEquals("{1=1, 2=1, 3=1, 4=1, 5=1}", AuthRoutes.member(server.state(), npsn).terms.toString());
        assertEquals(null, activity.getFragmentManager().findFragmentByTag(NPTermsDialog.TAG));
    }

    @Test
    public void unityGetsTheTermsListAgreesAndOpensOneTerm() {
        unity = new NPAccountForUnityObject(activity, "1000");
        login();
        assertEquals(5, terms().size());

        // agreeTerms answers under the AgreeTerms request tag; afterwards the second entry of the
        // list reads isAgree 1.
        JsonObject agreed = call("agreeTerms", "{\"terms\":[{\"termID\":1,\"isAgree\":1},{\"termID\":2,\"isAgree\":1}]}");
        assertEquals(NXToyRequestTag.AgreeTerms.getValue(), agreed.get("requestTag").getAsInt());
        assertEquals(1, terms().get(1).getAsJsonObject().get("isAgree").getAsInt());

        // showTerms opens the term with the given id as a web page, here one ending in /term/2.
        send("showTerms", "{\"termID\":2}");
        Dialog web = dialog(NPWebDialogFullScreen.TAG);
        WebView page = (WebView) web.findViewById(R.id.npcommon_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/term/2"));
    }

    @Test
    public void agreementLeavingARequiredTermUnagreedIsRefused() {
        unity = new NPAccountForUnityObject(activity, "1000");
        long npsn = login();
        // One required term left unagreed refuses the whole request, so not even term 3, which was
        // agreed, is recorded.
        JsonObject refused = call("agreeTerms", "{\"terms\":[{\"termID\":1,\"isAgree\":0},{\"termID\":3,\"isAgree\":1}]}");
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), refused.get("errorCode").getAsInt());
        assertTrue(AuthRoutes.member(server.state(), npsn).terms.isEmpty());
    }

    @Test
    public void unityGetsValidatesAndSetsThePolicies() {
        unity = new NPAccountForUnityObject(activity, "1000");
        // before a login the token can't be refreshed: the call answers under its own tag
        JsonObject refused = call("getEmailPolicy", "{}");
        assertEquals(NXToyErrorCode.INVALID_NETWORK.getCode(), refused.get("errorCode").getAsInt());
        assertEquals(NXToyRequestTag.GetEmailPolicy.getValue(), refused.get("requestTag").getAsInt());
        login();
        // The first terms policy has code 2505, and validating it with this phone data answers
        // code 2501.
        JsonObject policy = call("getPolicy", "{\"type\":\"terms\"}").getAsJsonObject("result").getAsJsonArray("policy").get(0).getAsJsonObject();
        assertEquals(2505, policy.get("code").getAsInt());
        JsonObject validated = call("validatePolicy",
                "{\"policyCode\":2505,\"data\":{\"phone\":\"" + PHONE + "\",\"method\":\"put\",\"isTermsAgree\":1}}");
        assertEquals(2501, validated.getAsJsonObject("result").get("code").getAsInt());
        assertTrue(call("getSmsEnabled", "{}").getAsJsonObject("result").get("isEnable").getAsBoolean());

        // Each row is a method, its arguments, the request tag expected back and the expected
        // isSubscription. The rows run in order and each depends on the one before: put email then
        // get gives 1, delete gives 0; delete phone gives 0, put and get give 1; funds read 0
        // until a birth month is put, then 1.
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
            JsonObject answer = call((String) p[0], (String) p[1]);
            // The answer is put in the failure message so a failing row shows what the server
            // sent.
            assertEquals(p[0] + " " + answer, 0, answer.get("errorCode").getAsInt());
            assertEquals((String) p[0], ((NXToyRequestTag) p[2]).getValue(), answer.get("requestTag").getAsInt());
            assertEquals((String) p[0], p[3], answer.getAsJsonObject("result").get("isSubscription").getAsInt());
        }
        // After the put, the funds policy reads status 1.
        JsonObject funds = call("getFundsSettlementPolicy", "{}").getAsJsonObject("result");
        assertEquals(1, funds.getAsJsonObject("policy").get("status").getAsInt());
    }

    @Test
    public void purchaseOfAMinorAsksBirthMonthAndGuardianAndConsentDialogSendsTheAgreement() {
        // Policy version 1 is set before the bridge is built, since the funds flow below depends
        // on it.
        server.state().policyApiVer = 1;
        unity = new NPAccountForUnityObject(activity, "1000");
        long npsn = login();

        String callback = send("showFundsSettlement", "{\"itemName\":\"Gem pack\",\"itemPrice\":\"480\"}");
        Dialog fund = dialog(NPSettlementFundDialog.TAG);
        EditText birthDay = (EditText) fund.findViewById(R.id.etBirthDay);
        birthDay.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = views(picker.getWindow().getDecorView(), NumberPicker.class);
        // A birth year 15 years before the current one, with month 3, makes the buyer a minor and
        // so brings the guardian step.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 15;
        pickers.get(0).setValue(year);
        pickers.get(1).setValue(3);
        // The picker's second button applies the chosen year and month to the field, which then
        // reads the year followed by "年 3月".
        views(picker.getWindow().getDecorView(), Button.class).get(1).performClick();
        assertEquals(year + "年 3月", birthDay.getText().toString());
        // Confirming asks again in an alert, whose positive button sends the birth month.
        fund.findViewById(R.id.btnConfirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // a minor: the guardian's consent, then the item
        dialog(NPSettlementFundConfirmDialog.TAG).findViewById(R.id.btnYes).performClick();
        dialog(NPSettlementFundItemConfirmDialog.TAG).findViewById(R.id.btnConfirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject bought = await(callback);
        assertEquals(0, bought.get("errorCode").getAsInt());
        // The server keeps the birth as the year followed by the month as two digits: month 3
        // gives "03".
        assertEquals(year + "03", AuthRoutes.member(server.state(), npsn).birth);

        // the consent dialog of a policy's terms sends them with the terms already answered
        List<NXToyTerm> answered = new ArrayList<>(Arrays.asList(term(1, 1), term(2, 1), term(3, 2)));
        // The manager answers through a callback, so its results are collected in a list and
        // awaited.
        final List<NXToyResult> results = new ArrayList<>();
        // Term 3 is the one asked for, and the answered list gives it isAgree 2. After the consent
        // button the server records 3=1 next to 1=1 and 2=1, so the dialog's answer replaced the
        // 2.
        NXPTermsManager.getInstance().showTermsAgreementFromPolicyDialog(activity, Arrays.asList(term(3, 0)), answered, results::add);
        awaitAlert(R.id.ad_info_consignment_agree).findViewById(R.id.ad_info_consignment_agree).performClick();
        waitFor(() -> !results.isEmpty());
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
        // Logs in as guest through Unity and returns the npSN the login answered.
        return call("login", "{\"loginType\":" + NPAccount.LoginTypeGuest + "}").getAsJsonObject("result").get("npSN").getAsLong();
    }

    private JsonArray terms() {
        // Reads the terms array from the answer of Unity's getTermsList call.
        return call("getTermsList", "{}").getAsJsonObject("result").getAsJsonArray("terms");
    }

    private static NXToyTerm term(int termID, int isAgree) {
        // Builds a term with the given id and agreement and a title of "term" plus the id.
        NXToyTerm term = new NXToyTerm();
        term.termID = termID;
        term.isAgree = isAgree;
        term.title = "term " + termID;
        return term;
    }

    private void awaitGone(String tag) {
        // A dialog fragment is gone once its tag no longer finds it, which is how a dismissed
        // dialog is detected.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) == null);
    }

    /** The alert showing a view with the id. */
    private static AlertDialog awaitAlert(int viewId) {
        // The latest alert may still be an earlier one, or not yet showing, so the test waits
        // until it is showing and holds the view. It returns the latest alert again, the one the
        // check passed on.
        waitFor(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && alert.isShowing() && alert.findViewById(viewId) != null;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
