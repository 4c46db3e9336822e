/*
 * Shows a full-screen ID and password dialog that either signs the user in or, in NPSN mode, looks
 * up an NPSN for those credentials, then reports the outcome through an NPAuthListener.
 * newInstance stores the mode and a session JSON in the fragment arguments, and onCreateDialog
 * rebuilds the session from them, localizes the widgets, prefills the last saved ID and wires the
 * buttons. The login button validates both fields, then goes either to getNXUserNPSN or, after a
 * two-second background pause, to nxLogin. Both post a request through NXToyRequestPostman, update
 * the shared session field on success and move to the UI thread, where they either hand the result
 * and session JSON to resultListener and close, or show an alert or toast and stay open. The
 * search and sign-up buttons open other dialogs that receive the session as JSON.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.npaccount.auth.request.NXToyEncryptForNXKRealNameAuthenticationRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToyRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.npaccount.auth.result.NXToyNpsnResult;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Dialog fragment built on NPDialogBase; activity, progressDialog and getToyDefaultTheme are
 * inherited, and every request path shows or dismisses that shared progressDialog.
 */
public class NPNXComLoginDialog extends NPDialogBase {

    public static final String TAG = NPNXComLoginDialog.class.getSimpleName();

    /**
     * Values stored under KEY_MODE. Only CODE_USING_TYPE_GET_NPSN changes behavior here: it hides
     * the join button and sends login to the NPSN lookup, so LOGIN and RECOVERY both follow the
     * sign-in path.
     */
    public static final int CODE_USING_TYPE_LOGIN = 0;          // 로그인
    public static final int CODE_USING_TYPE_GET_NPSN = 1;       // NPSN 발급
    public static final int CODE_USING_TYPE_RECOVERY  = 2;      // 계정 복구

    /**
     * Keys of the Bundle handed to resultListener: KEY_TOY_SESSION carries the session JSON and
     * KEY_TOY_RESULT the serialized NXToyResult.
     */
    public static final String KEY_TOY_SESSION = "toysession";
    public static final String KEY_TOY_RESULT = "toyresult";
    /**
     * Argument keys read back in onCreateDialog; an absent mode falls back to
     * CODE_USING_TYPE_LOGIN and absent extra data to an empty string.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_EXTRA_DATA = "extraData";   //로그인에 필요한 NPToken과 UMKey가 담긴 session 정보

    /**
     * Holds 0, which equals CODE_USING_TYPE_LOGIN, until onCreateDialog copies the real mode from
     * the arguments.
     */
    private int mode = 0;                 //우코번 확인시 화면 표시 설정 변수
    private String localeCode;
    /**
     * State shared by every path: built in setSession, filled in by the sign-in callback, given
     * temporary login info on some errors, and serialized into each result bundle and child
     * dialog.
     */
    private NXToySession session;
    /**
     * Only forwarded to the sign-up dialog; it stays null unless setGoogleSignIn is called.
     */
    private NPGoogleSignIn googleSignIn;

    /**
     * Receives the success, the cancel result 90201 and the selected error outcomes; the request
     * callbacks call it directly, so set it before the user can press login.
     */
    private NPAuthListener resultListener;

    /**
     * Puts the theme, mode and extraData into arguments rather than fields, so they are still
     * there when Android re-creates the fragment and onCreateDialog reads them back.
     */
    public static NPNXComLoginDialog newInstance(Activity activity, int usingType, String extraData) {
        NPNXComLoginDialog fragment = new NPNXComLoginDialog();
        Bundle args = new Bundle();

        int theme = getToyDefaultTheme(activity);
        args.putInt("android:theme", theme);

        args.putInt(KEY_MODE, usingType);
        args.putString(KEY_EXTRA_DATA, extraData);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // When the base class returns no dialog, the fragment dismisses itself and returns null,
        // and none of the setup below happens.
        if(dialog == null) {

            //Create Failed. So close dialog.
            dismiss();
        }
        else {

            dialog.setContentView(R.layout.nplogin);
            // MATCH_PARENT on both axes makes the dialog fill the whole window.
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            String extraData = getArguments().getString(KEY_EXTRA_DATA, "");
            // Runs before any button is clickable, so login, search and sign-up always find a
            // session object.
            setSession(extraData);
            // This locale code drives every label below and the toasts shown later.
            localeCode = NXToyCommonPreferenceController.getInstance().getLocale();
            mode = getArguments().getInt(KEY_MODE, CODE_USING_TYPE_LOGIN);

            final TextView nxComLoginTitle = (TextView) dialog.findViewById(R.id.nplogin_title);
            final EditText nxComLoginId = (EditText) dialog.findViewById(R.id.nplogin_id);
            final EditText nxComLoginPw = (EditText) dialog.findViewById(R.id.nplogin_pw);

            final Button nxComLoginBtn = (Button) dialog.findViewById(R.id.nplogin_login_btn);
            final Button nxComRecoveryBtn = (Button) dialog.findViewById(R.id.nplogin_recovery_btn);
            final Button nxComSignUpBtn = (Button) dialog.findViewById(R.id.nplogin_join_btn);
            final Button nxComSearchIDPWBtn = (Button) dialog.findViewById(R.id.nplogin_searchidpw_btn);

            final Button nxComLoginCloseBtn = (Button) dialog.findViewById(R.id.nxcom_login_close_btn);

            nxComLoginTitle.setText(NXLocalizedString.getText(activity, localeCode,R.string.nplogin_login));
            nxComLoginId.setHint(NXLocalizedString.getText(activity, localeCode,R.string.nplogin_id_hint));
            // Typeface.DEFAULT together with PasswordTransformationMethod masks the password while
            // keeping the ordinary font.
            nxComLoginPw.setTypeface(Typeface.DEFAULT);
            nxComLoginPw.setTransformationMethod(new PasswordTransformationMethod());
            nxComLoginPw.setHint(NXLocalizedString.getText(activity, localeCode,R.string.nplogin_pw_hint));
            nxComLoginBtn.setText(NXLocalizedString.getText(activity, localeCode,R.string.nplogin_login));
            nxComRecoveryBtn.setText(NXLocalizedString.getText(activity, localeCode,R.string.nxlogin_recover_btn));
            nxComSignUpBtn.setText(NXLocalizedString.getText(activity, localeCode,R.string.nxjoin_description));
            nxComSearchIDPWBtn.setText(NXLocalizedString.getText(activity, localeCode,R.string.nplogin_searchidpw_btn));

            //get last login info
            String lastID = getLastNexonComID();

            // When an earlier successful login saved an ID, it is prefilled and focus moves
            // straight to the password field.
            if (NXStringUtil.isNotNull(lastID)) {

                //마지막 로그인 ID 셋팅
                nxComLoginId.setText(lastID);

                //포커스 PW 로 이동
                nxComLoginPw.requestFocus();
            }

            // Asks the keyboard to start in English input mode for the ID field.
            nxComLoginId.setPrivateImeOptions("defaultInputmode=english;");

            // The NPSN lookup offers no sign-up, so the join button is removed from the layout.
            if (mode == CODE_USING_TYPE_GET_NPSN) {
                dialog.findViewById(R.id.nplogin_join_btn).setVisibility(View.GONE);
            }

            // The field texts are read at click time, so edits made after the prefill are used.
            nxComLoginBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onLogin(nxComLoginId.getText().toString(), nxComLoginPw.getText().toString());
                }
            });

            nxComSearchIDPWBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchIDPW();
                }
            });

            nxComSignUpBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    signUpNXCom();
                }
            });

            nxComLoginCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close goes through onBackPressed, so it reports the same user-cancel result
                    // as the back key.
                    onBackPressed();
                }
            });
        }

        return dialog;
	}

    @Override
    public void onBackPressed() {
        //로딩바가 표시 되었다면 무시
        if(progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        if (resultListener != null) {
            Bundle bundle = new Bundle();
            // Code 90201 is sent both as the onResult code and inside the serialized NXToyResult;
            // the two message texts differ slightly.
            bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(90201, "user canceled", "")));
            resultListener.onResult(90201, "user cancel", bundle);
        }
        super.onBackPressed();
    }

    public void setGoogleSignIn(NPGoogleSignIn signIn) {
        this.googleSignIn = signIn;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Parses the caller's session JSON; when NXStringUtil.isNotNull rejects extraData, a blank
     * NXToySession is used instead.
     */
    private void setSession(String extraData) {
        if (NXStringUtil.isNotNull(extraData)) {
            session = NXJsonUtil.fromObject(extraData, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }
    /**
     * Stores the ID in the private "nxinfo" preferences under "nxid"; it is called only after a
     * sign-in returns error code 0, and apply writes asynchronously.
     */
    private void saveLastNexonComID(String id){

        SharedPreferences pref = activity.getSharedPreferences("nxinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("nxid", id);
        edit.apply();
    }

    /**
     * Returns "" when no ID has been saved yet.
     */
    private String getLastNexonComID(){

        SharedPreferences pref = activity.getSharedPreferences("nxinfo", Context.MODE_PRIVATE);
        return pref.getString("nxid", "");
    }

    /**
     * Both branches run only after checkIDPW passes; for example, with mode 1 the credentials go
     * to getNXUserNPSN, and with mode 0 or 2 they go to the delayed sign-in.
     */
    private void onLogin(String nxId, String nxPW) {
        if(checkIDPW(nxId, nxPW)) {
            if(mode  == CODE_USING_TYPE_GET_NPSN){
                getNXUserNPSN(nxId, nxPW);
            } else {
                sleepAfterNXLogin(nxId, nxPW);
            }
        }
    }

    /**
     * Checks the ID first, so with both fields empty only the missing-ID toast appears; returns
     * true only when neither value is null by NXStringUtil.isNull.
     */
    private boolean checkIDPW(String nxId, String nxPW) {
        if(NXStringUtil.isNull(nxId)) {
            Toast toast = Toast.makeText(activity, NXLocalizedString.getText(activity,localeCode, R.string.nplogin_need_id), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        else if(NXStringUtil.isNull(nxPW)) {
            Toast toast = Toast.makeText(activity, NXLocalizedString.getText(activity,localeCode, R.string.nplogin_need_pw), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * Shows the progress dialog at once, waits 2000 ms on a new thread, then posts nxLogin back to
     * the UI thread; since progress is showing, back and close are ignored for the whole wait.
     */
    private void sleepAfterNXLogin(final String id, final String pw) {

        progressDialog.show();

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the login is still posted afterwards.
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nxLogin(id, pw);
                    }
                });
            }
        });

        thread.start();
    }
    /**
     * Builds a UI-thread completion callback, checks the inputs locally, then posts a sign-in
     * request whose raw callback updates the session before passing the result on to that
     * completion callback.
     */
    private void nxLogin(final String nxId, final String nxPW) {

        // Guarded because after sleepAfterNXLogin the progress dialog is normally already showing.
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Every outcome passes through this listener, including the local argument errors below;
        // it moves to the UI thread before touching views, the progress dialog or dismiss.
        final NXToyRequestListener signInRequestCompletionCallback = new NXToyRequestListener() {

            @Override
            public void onComplete(final NXToyResult result) {

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // On success the ID is saved for the next prefill, and the result plus the
                        // updated session are sent with code 0 before the dialog closes.
                        if(result.errorCode == 0) {
                            saveLastNexonComID(nxId);

                            Bundle extra = new Bundle();
                            extra.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                            extra.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));
                            resultListener.onResult(0, "", extra);
                            dismiss();

                        } else {

                            // NEED_AUTH keeps this dialog open and asks the user; Yes shows
                            // progress and calls processGoNXAuth, which reads npSN, npToken and
                            // umKey from this result, while No only closes the alert.
                            if (result.errorCode == NXToyErrorCode.NEED_AUTH.getCode()) {

                                String title = NXLocalizedString.getText(activity, localeCode,  R.string.alert);
                                String msg = NXLocalizedString.getText(activity, localeCode,  R.string.nxauth2_text);
                                String negative = NXLocalizedString.getText(activity,localeCode,  R.string.no);
                                String nutral = NXLocalizedString.getText(activity,localeCode,  R.string.yes);

                                AlertDialog alert = new AlertDialog.Builder(activity)
                                .setTitle(title)
                                .setMessage(msg)
                                .setNegativeButton(negative, null)
                                .setNeutralButton(nutral,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            progressDialog.show();
                                            processGoNXAuth(result);
                                        }
                                })
                                .create();
                                alert.show();

                            //아래 코드들은 onResult로 결과를 전달하고 닫음
                            } else if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode() ||
                                    result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode() ||
                                    result.errorCode == NXToyErrorCode.USING_NPSN_USER.getCode()) {

                                Bundle extra = new Bundle();
                                extra.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                                extra.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));
                                resultListener.onResult(result.errorCode, result.errorText, extra);
                                dismiss();
                            }else {

                                // Any other error only shows its text and leaves the dialog open
                                // for another attempt.
                                Toast.makeText(activity, result.errorText, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        };

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        String uuid = commonPreferenceController.getUUID();
        String uuid2 = commonPreferenceController.getUUID2();

        // Null credentials fail before any request is sent, reported as INVALID_ARGS through the
        // same completion callback, which also dismisses the progress dialog.
        if (nxId == null || nxPW == null || NXToyLoginType.LoginTypeNXCom.getValue() < 0) {
            if(signInRequestCompletionCallback != null) {
                NXToyResult result = new NXToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "ID or password error");
                signInRequestCompletionCallback.onComplete(result);
            }
            return;
        }

        // The request needs both stored device UUIDs; if either is missing, the login fails
        // locally with INVALID_ARGS in the same way.
        if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {

            if(signInRequestCompletionCallback != null) {

                NXToyResult result = new NXToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "UUID is null");
                signInRequestCompletionCallback.onComplete(result);
            }

            return;
        }

        // Only a guest-type session forwards its own npsn; every other session type sends "0".
        String npSn = "0";
        if(session.getType() == NXToyLoginType.LoginTypeGuest.getValue()){
            npSn = String.valueOf(session.getNpsn());
        }

        // Besides the credentials and UUIDs, the optional body carries the device model, the
        // client metadata from NPMapWrapper and the ID again.
        NXToySignInRequest request = new NXToySignInRequest(npSn, nxId, nxPW, uuid, uuid2,
                NXToyLoginType.LoginTypeNXCom.getValue(), NXToyCommonPreferenceController.getInstance().getPolicyApiVer(),
                new NXToyRequestOptionalBody(commonPreferenceController.getDeviceModel() , "", NPMapWrapper.base64JSONClientMetadata(), nxId, null));
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                // The cast is unconditional, so the postman must deliver an NXToyLoginResult for
                // this request, even on errors.
                NXToyLoginResult loginResult = (NXToyLoginResult)result;

                if(result.errorCode == 0) {

                    // On success the session gets the npsn, token, UM key, NXCom type and account
                    // id before the UI callback serializes it; NPMapWrapper also receives the
                    // npsn.
                    NXToyLoginResult.ResultSet loginResultSet = loginResult.result;
                    session.setNpsn(loginResultSet.npSN);
                    NPMapWrapper.setNpsn(String.valueOf(loginResultSet.npSN));
                    session.setNPToken(loginResultSet.npToken);
                    session.setUMKey(loginResultSet.umKey);
                    session.setType(NXToyLoginType.LoginTypeNXCom.getValue());
                    session.setAccountId(nxId);

                    // The ID is also recorded as the email only when NXStringUtil.isValidEmail
                    // accepts it.
                    if(NXStringUtil.isValidEmail(nxId)) {

                        session.setEmailId(nxId);
                    }
                }

                // Runs for success and failure alike; the mapped enum picks out the states whose
                // credentials are kept in the session.
                NXToyErrorCode code = NXToyErrorCode.searchErrorCodeBigON(result.errorCode);

                switch (code) {

                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                    case USING_NPSN_USER_NEED_RESOLVE:
                        //세션에 임시 로그인 정보를 저장.
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("id", nxId);
                        params.put("pw", nxPW);
                        params.put("loginType", NXToyLoginType.LoginTypeNXCom.getValue());
                        session.setTempUserLoginInfo(params);
                        break;
                }

                // Called last, so the completion callback serializes the session with all of the
                // updates above.
                signInRequestCompletionCallback.onComplete(result);
            }
        });
    }

    /**
     * Copies the token fields of the NEED_AUTH result into a separate session, leaving the
     * dialog's own session untouched, then requests an encrypted value and opens the auth web
     * dialog with it.
     */
    private void processGoNXAuth(final NXToyResult result) {

        NXToyLoginResult loginResult = (NXToyLoginResult)result;

        final NXToySession tmpSession = new NXToySession();
        tmpSession.setNpsn(loginResult.result.npSN);
        tmpSession.setNPToken(loginResult.result.npToken);
        tmpSession.setUMKey(loginResult.result.umKey);
        tmpSession.setType(NXToyLoginType.LoginTypeNXCom.getValue());
        // Only the service id is taken from the dialog's current session.
        tmpSession.setServiceId(session.getServiceId());

        final NXToyRequestListener encryptForNXKRealNameAuthenticationRequestCompletionCallback = new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                final NXToyNXKEncryptResult encryptResult = (NXToyNXKEncryptResult)result;

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Dismisses the progress dialog that the Yes button showed before this
                        // request.
                        if(progressDialog != null  && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if(encryptResult.errorCode == 0) {

                            String json = new Gson().toJson(tmpSession);

                            // The web dialog gets the encrypted value and the temporary session as
                            // JSON; its listener is empty, so this dialog hears nothing of the
                            // outcome.
                            NPNXComUserAuthWebDialog webDialog = NPNXComUserAuthWebDialog.newInstance(activity, encryptResult.result.encrypt, json);
                            webDialog.setResultListener(new NPAuthListener() {

                                @Override
                                public void onResult(int errorCode, String errorDetail, Bundle extra) {
                                }
                            });
                            webDialog.showDialog(activity, "NPNXComUserAuthWebDialog");

                        } else {

                            // On failure only the error text is shown, and the login dialog stays
                            // open.
                            Toast.makeText(activity,encryptResult.errorText, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        NXToyEncryptForNXKRealNameAuthenticationRequest encryptForNXKRealNameAuthenticationRequest = new NXToyEncryptForNXKRealNameAuthenticationRequest();
        NXToyRequestPostman.getInstance().postRequest(encryptForNXKRealNameAuthenticationRequest, encryptForNXKRealNameAuthenticationRequestCompletionCallback);
    }


    /**
     * Looks up the NPSN for the credentials; success stores that npsn with temporary credentials
     * in the session, success and NPSN_NOT_FOUND both close the dialog with a result, and other
     * errors only show a toast.
     */
    private void getNXUserNPSN(final String id, final String pw) {

        progressDialog.show();

        final NXToyRequestListener getNPSNRequestCompletionCallback = new NXToyRequestListener()
        {

            @Override
            public void onComplete(final NXToyResult result)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // The bundle is built before branching because both closing paths send the
                        // same payload.
                        Bundle extra = new Bundle();
                        extra.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                        extra.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));

                        if (result.errorCode == 0) {

                            resultListener.onResult(0, result.errorText, extra);
                            dismiss();

                        } else if (result.errorCode == NXToyErrorCode.NPSN_NOT_FOUND.getCode()){

                            resultListener.onResult(result.errorCode, result.errorText, extra);
                            dismiss();
                        } else {

                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    Toast.makeText(activity, result.errorText, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            }
        };

        // Null id or pw fail locally with INVALID_ARGS through the UI callback; empty values were
        // already stopped by checkIDPW.
        if(id == null || pw == null) {
            if(getNPSNRequestCompletionCallback != null) {
                NXToyResult result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), "ID or password error", "", NXToyNpsnResult.class);
                getNPSNRequestCompletionCallback.onComplete(result);
            }
            return;
        }

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        String uuid = commonPreferenceController.getUUID();
        String uuid2 = commonPreferenceController.getUUID2();

        NXToyGetNPSNRequest request = new NXToyGetNPSNRequest(id, pw, NXToyLoginType.LoginTypeNXCom.getValue(), uuid, uuid2);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(final NXToyResult result) {

                if (result.errorCode == 0) {

                    // The cast happens only on success; the returned npsn is stored in the session
                    // together with the temporary id, pw and login type.
                    NXToyNpsnResult npsnResult = (NXToyNpsnResult) result;
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("id", id);
                    params.put("pw", pw);
                    params.put("loginType", NXToyLoginType.LoginTypeNXCom.getValue());
                    session.setTempUserLoginInfoForNpsn(npsnResult.result.npsn, params);
                }

                // Called after the session update, so the bundle built in the UI callback includes
                // it.
                getNPSNRequestCompletionCallback.onComplete(result);
            }
        });
    }

    // search id pw
    private void searchIDPW() {

        // Item index 0 is the ID search and index 1 the password search; the same index is passed
        // to NPNXComSearchIDPWDialog.
        String[] searchItem = new String[] {NXLocalizedString.getText(activity,localeCode, R.string.nplogin_searchid_btn), NXLocalizedString.getText(activity,localeCode, R.string.nplogin_searchpw_btn)};
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle(NXLocalizedString.getText(activity,localeCode, R.string.nplogin_searchidpw_desc))
                .setItems(searchItem, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // Serialized at click time, so the child dialog sees the session as it is
                        // when the item is chosen.
                        String json = new Gson().toJson(session);

                        if(item == 0){
                            Log.i("Toy", "Search ID");
                            NPNXComSearchIDPWDialog webDialog = NPNXComSearchIDPWDialog.newInstance(activity, json, 0);
                            // Its listener is empty, so finding an ID or password never changes
                            // this dialog's fields.
                            webDialog.setResultListener(new NPAuthListener() {

                                @Override
                                public void onResult(int errorCode, String errorDetail, Bundle extra) {

                                }
                            });
                            webDialog.showDialog(activity, "NPNXComSearchIDPWDialog");
                        }
                        else if(item == 1){
                            Log.i("Toy", "Search PW");
                            NPNXComSearchIDPWDialog webDialog = NPNXComSearchIDPWDialog.newInstance(activity, json, 1);
                            webDialog.setResultListener(new NPAuthListener() {

                                @Override
                                public void onResult(int errorCode, String errorDetail, Bundle extra) {

                                }
                            });
                            webDialog.showDialog(activity, "NPNXComSearchIDPWDialog");
                        }
                    }
                })
                .setNegativeButton(NXLocalizedString.getText(activity,localeCode, R.string.nplogin_searchidpw_close_btn), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alert.show();
    }

    /**
     * Opens the sign-up chooser with the session JSON and the Google sign-in handle; its result
     * listener is empty, so nothing is reported back to this dialog.
     */
    public void signUpNXCom() {

        String json = new Gson().toJson(session);
        NPNXComSignUpSelectDialog signUpSelectDialog = NPNXComSignUpSelectDialog.newInstance(activity, json);
        signUpSelectDialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String str, Bundle bundle) {

            }
        });
        signUpSelectDialog.setGoogleSignIn(googleSignIn);
        signUpSelectDialog.showDialog(activity, "NPNXComSignUpSelectDialog");
    }
}
