/*
 * Implements the e-mail sign-in plugin. login opens a check dialog that asks the server whether
 * the typed address is registered, then routes to a sign-in dialog for registered addresses or to
 * a sign-up dialog otherwise. queryNpsn runs the same check in NPSN mode, where an unregistered
 * address ends with NPSN_NOT_FOUND instead of a sign-up form. Sign-in and sign-up dialogs report
 * CODE_BACK_CLICK to reopen the check step, so the user can move back and forth until a final
 * result reaches the caller's listener. Errors that come without data are wrapped as a JSON
 * NXToyResult under KEY_TOY_RESULT.
 */
package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailSignUpDialog;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

public class NPEmail extends NPAuthPlugin {

    /**
     * Name that getServiceName returns to identify this plugin.
     */
    public static String SERVICE_NAME = "email";

    /**
     * Result code that the sign-in and sign-up dialogs return when the user goes back; the
     * listeners here take it as a request to reopen the e-mail check, not as a final result.
     */
    public static final int CODE_BACK_CLICK = 90204;
    /**
     * Request modes passed to signIn and signUp: LOGIN offers sign-up for unknown addresses, while
     * GET_NPSN reports NPSN_NOT_FOUND instead and sends back-clicks to queryNpsn.
     */
    public static final int CODE_USING_TYPE_LOGIN = 0;
    public static final int CODE_USING_TYPE_GET_NPSN = 1;
    /**
     * Shared-preferences key whose non-empty value isConnect reads as connected; logout writes an
     * empty string to it.
     */
    private static final String NPSNS_PREF_EMAIL = "email";

    /**
     * Bundle key under which error results are passed to listeners as a JSON-serialized
     * NXToyResult.
     */
    public static final String KEY_TOY_RESULT =
        "toyresult";

    public static final String KEY_TOY_SESSION =
        "toysession";

    public NPEmail(Context context) {
        super(context);
    }

    /**
     * Starts at the check dialog with no prefilled address; the inherited extraData is the session
     * string passed down to every dialog in the flow.
     */
    @Override
    public void login(Activity activity, NPAuthListener listener) {
        checkEmailId(activity, "", extraData, listener);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // commit writes synchronously, so a later isConnect sees the cleared value; the listener
        // is told 0 whatever commit returns, and a null listener is allowed.
        getEditor().putString(NPSNS_PREF_EMAIL, "").commit();
        if (listener != null)
            listener.onResult(0, null, null);
    }

    /**
     * Fetches the e-mail account's id and address from the server; the listener is called without
     * a null check, so it must be non-null.
     */
    @Override
    public void getUserInfo(final Context context,
                            final NPAuthListener listener) {

        NXToySession session;
        if (NXStringUtil.isNotNull(extraData))
            session = NXJsonUtil.fromObject(extraData, NXToySession.class);
        else
            session = new NXToySession();

        NXToyRequestListener meRequestCompletionCallback =
            new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {

                    Bundle bundle = new Bundle();

                    // Only on success is the result cast to the e-mail user-info type; on failure
                    // the listener receives an empty bundle with the server's code and text.
                    if (result.errorCode == 0) {
                        NXToyEmailUserInfoResult emailUserInfoResult =
                            (NXToyEmailUserInfoResult) result;

                        bundle.putString("KEY_ID",
                            emailUserInfoResult.extend.id);

                        bundle.putString("KEY_EMAIL",
                            emailUserInfoResult.email);

                    }

                    listener.onResult(result.errorCode, result.errorText,
                        bundle);
                }

            };

        // The request is authorized by the nptoken of the session held by NXToySessionManager.
        final String nptoken =
            NXToySessionManager.getInstance().getSession().getNptoken();
        NXToyGetEmailUserInfoRequest emailUserInfoRequest =
            new NXToyGetEmailUserInfoRequest(nptoken);

        NXToyRequestPostman.getInstance().postRequest(emailUserInfoRequest,
            meRequestCompletionCallback);
    }

    @Override
    public void getFriends(Context context, boolean isNext,
                           NPAuthFriendsListener listener) {

        // E-mail accounts have no friend list, so every call reports code 90200 with null data.
        listener.onResult(90200, null, false, null);

    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {

        Bundle bundle = new Bundle();
        // E-mail sign-in has no external tokens, so both keys are filled with empty strings and
        // callers reading them get "" rather than null.
        bundle.putString("KEY_ACCESSTOKEN", "");
        bundle.putString("KEY_SECRETTOKEN", "");
        listener.onResult(0, null, bundle);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        SharedPreferences pref = getPref();
        // An empty or missing stored address means not connected (90200); any other value yields
        // 0.
        if (NXStringUtil.isNull(pref.getString(NPSNS_PREF_EMAIL, ""))) {
            listener.onResult(90200, null, null);
            return;
        }
        listener.onResult(0, null, null);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Same check-then-route flow as checkEmailId, but in GET_NPSN mode and always with an empty
     * check dialog; a back-click from the sign-in dialog calls this method again.
     */
    public void queryNpsn(Activity activity, NPAuthListener listener) {
        final Activity activity_ = activity;
        final NPAuthListener listener_ = listener;

        NPEmailLoginCheckDialog emailLoginCheckDialog =
            NPEmailLoginCheckDialog.newInstance(activity, extraData);
        emailLoginCheckDialog
            .setResultListener(new NPEmailLoginCheckDialog.NXPEmailLoginCheckListener() {
                @Override
                public void onComplete(final int errorCode_,
                        final String errorText_,
                        final boolean isEmailRegistered, final String emailId_) {

                    Bundle result = new Bundle();

                    if (errorCode_ == 0) {
                        // The next step opens another dialog, so it is posted to the UI thread in
                        // case this callback arrives on a different thread.
                        activity_.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isEmailRegistered) {
                                    signIn(activity_, CODE_USING_TYPE_GET_NPSN,
                                        emailId_, extraData, listener_);
                                } else {
                                    signUp(activity_, CODE_USING_TYPE_GET_NPSN,
                                        emailId_, extraData, listener_);
                                }
                            }
                        });
                    }
                    else {
                        // Non-zero codes, including 90201 from a cancelled check dialog, end the
                        // flow with the error wrapped as JSON under KEY_TOY_RESULT.
                        result.putString(
                            NPEmail.KEY_TOY_RESULT,
                                NXJsonUtil
                                    .toJsonString(
                                        new NXToyResult(
                                        		errorCode_,
                                        		errorText_,
                                        		errorText_,
                                                NXToyLoginType.LoginTypeEmail.getValue()
                                        )));
                    	
                        listener_.onResult(errorCode_, errorText_, result);
                    }
                }
            });

        emailLoginCheckDialog.showDialog(activity, "NPEmailLoginCheckDialog");
    }

    private void checkEmailId(final Activity activity,
                              final String emailId_, final String session_,
                              final NPAuthListener listener_) {
        NPEmailLoginCheckDialog emailLoginCheckDialog =
            NPEmailLoginCheckDialog.newInstance(activity, session_);
        emailLoginCheckDialog
            .setResultListener(new NPEmailLoginCheckDialog.NXPEmailLoginCheckListener() {
                @Override
                public void onComplete(final int errorCode_,
                        final String errorText_,
                        final boolean isEmailRegistered,
                        final String emailId) {

                    Bundle result = new Bundle();
                    if (errorCode_ == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isEmailRegistered) {
                                    signIn(activity, CODE_USING_TYPE_LOGIN,
                                        emailId, session_, listener_);
                                }
                                else {
                                    signUp(activity, CODE_USING_TYPE_LOGIN,
                                        emailId, session_, listener_);
                                }
                            }
                        });
                    }
                    else {
                    	
                        result.putString(NPEmail.KEY_TOY_RESULT,
                            NXJsonUtil.toJsonString(new NXToyResult(
                                errorCode_, errorText_, errorText_,
                                    NXToyLoginType.LoginTypeEmail.getValue())));

                        listener_.onResult(errorCode_, errorText_, result);
                    }
                }
            });

        // setEmailId has to run before showDialog, because the dialog copies the address into its
        // input only while it builds its view.
        if (NXStringUtil.isNotNull(emailId_)) {
            emailLoginCheckDialog.setEmailId(emailId_);
        }
        emailLoginCheckDialog.showDialog(activity, "NPEmailLoginCheckDialog");
    }

    /**
     * In LOGIN mode shows the sign-up form; in GET_NPSN mode it reports NPSN_NOT_FOUND at once
     * with null data and shows no UI.
     */
    private void signUp(final Activity activity, int requestCode,
                        final String emailId_, final String session_,
                        final NPAuthListener listener_) {
        // When only querying the NPSN, an unregistered e-mail has none
        if (requestCode == CODE_USING_TYPE_GET_NPSN) {

            NXToyResult result =
                    new NXToyResult(NXToyErrorCode.NPSN_NOT_FOUND.getCode(),
                        "npsn not found", "npsn not found");
            result.requestTag =
                NXToyRequestTag.GetNPSN.getValue();
            if (listener_ != null)
                listener_.onResult(NXToyErrorCode.NPSN_NOT_FOUND.getCode(),
                    "npsn not found", null);

        }
        else {
            NPEmailSignUpDialog emailsignUpDialog =
                NPEmailSignUpDialog.newInstance(activity, emailId_, session_);

            emailsignUpDialog.setResultListener(new NPEmailListener() {
                @Override
                public void onComplete(int errorCode_, String errorText_,
                        Bundle data) {

                    // Back from the sign-up form returns to the check dialog with the same address
                    // prefilled instead of ending the flow.
                    if (errorCode_ == NPEmail.CODE_BACK_CLICK) {
                        checkEmailId(activity, emailId_, session_, listener_);
                    }
                    else {

                        Bundle result = data;
                        // When the dialog supplies no bundle, one is built from the code and text
                        // so that listeners still get a KEY_TOY_RESULT entry.
                        if (result == null) {
                            NXToyResult toyResult =
                                new NXToyResult(errorCode_, errorText_,
                                    errorText_,
                                    NXToyLoginType.LoginTypeEmail.getValue());
                            result = new Bundle();
                            result.putString(NPEmail.KEY_TOY_RESULT,
                                NXJsonUtil.toJsonString(toyResult));

                        }

                        if (listener_ != null) {
                            listener_.onResult(errorCode_, errorText_, result);
                        }
                    }
                }
            });

            emailsignUpDialog.showDialog(activity, "NPEmailLoginDialog");
        }
    }

    /**
     * Shows the password step for a registered address; requestCode is forwarded to the dialog and
     * also decides where a back-click leads.
     */
    private void signIn(final Activity activity, final int requestCode,
                        final String emailId_, final String session_,
                        final NPAuthListener listener_) {
        NPEmailLoginDialog emailLoginDialog =
            NPEmailLoginDialog.newInstance(activity, requestCode, emailId_,
                session_);

        emailLoginDialog.setResultListener(new NPEmailListener() {
            @Override
            public void onComplete(int errorCode_, String errorText_,
                    Bundle data) {

                if (errorCode_ == NPEmail.CODE_BACK_CLICK) {
                    // GET_NPSN goes back through queryNpsn with an empty check dialog; LOGIN goes
                    // back through checkEmailId and keeps the address.
                    if (requestCode == CODE_USING_TYPE_GET_NPSN)
                        queryNpsn(activity, listener_);
                    else
                        checkEmailId(activity, emailId_, session_, listener_);
                }
                else {
                    Bundle result = data;
                    // Same fallback as in signUp: a null bundle is replaced by one that holds the
                    // JSON result.
                    if (result == null) {
                        NXToyResult toyResult =
                                new NXToyResult(errorCode_, errorText_,
                                    errorText_,
                                    NXToyLoginType.LoginTypeEmail.getValue());

                        result = new Bundle();
                        result.putString(NPEmail.KEY_TOY_RESULT,
                            NXJsonUtil.toJsonString(toyResult));

                    }

                    if (listener_ != null)
                        listener_.onResult(errorCode_, errorText_, result);
                }
            }
        });

        emailLoginDialog.showDialog(activity, "NPEmailLoginDialog");
    }
}
