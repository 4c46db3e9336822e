/*
 * A full-screen dialog asks for the password of one email account and, depending on the mode
 * argument, either signs in or only looks up the account's npsn. newInstance packs the mode, email
 * and a JSON session into the arguments, and onCreateDialog restores the session and wires the
 * views. Both the login button and the keyboard's done action lead to onLoginButtonClick, which
 * shows the progress dialog and posts a request through the request postman. Each request's
 * listener first updates the shared session, then passes the result to a local callback that hides
 * progress and does one of three things: reports to resultListener and closes, shows an inline
 * password message, or shows a toast. setResultListener has to be called before the user acts,
 * because the close, back and request paths call resultListener without checking it for null.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToyRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNpsnResult;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Implements the text-change listener so the login button follows whether a password is typed, and
 * the editor-action listener so the keyboard's done key submits like the login button.
 */
public class NPEmailLoginDialog extends NPDialogBase implements NXEditText.NPTextChangedListener, TextView.OnEditorActionListener {

    public static final String TAG = "NPEmailLoginDialog";

    /**
     * Argument keys shared by newInstance and every later getArguments() read; the mode and email
     * are read again at click time rather than cached.
     */
    public static final String KEY_LOGIN_MODE = "mode";
    public static final String KEY_EMAIL_ID = "emailId";
    public static final String KEY_SESSION = "session";

    private NPLocalizedStringWrapper stringWrapper;
    private NPEmailListener resultListener;
    /**
     * Session restored from the JSON argument; the sign-in and npsn listeners write into it, and
     * the success callbacks serialize it back into the result bundle.
     */
    private NXToySession session;
    private TextView messageAreaTextView;
    private TextView forgotButton;
    private NXCommmonButton loginButton;
    private View topContainer;
    private View midContainer;
    private NXSoftKeyboardDectectorView softKeyboardDecectorView;
    private NXEditText passwordInputEditText;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the dialog, so the
     * show and hide runnables run on that thread.
     */
    private Handler topLayoutHandler = new Handler();

    /**
     * Posted 100 ms after the keyboard hides, restoring the top area that topLayoutGoneRunnable
     * removed.
     */
    private Runnable topLayoutShowRunnable = new Runnable() {
        @Override
        public void run() {
            topContainer.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Posted 100 ms after the keyboard appears; GONE frees the top container's space, unlike
     * INVISIBLE.
     */
    private Runnable topLayoutGoneRunnable = new Runnable() {
        @Override
        public void run() {
            topContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Values go into the fragment arguments so onCreateDialog and later clicks can read them back.
     * A null or empty session string makes setSession start a fresh NXToySession.
     */
    public static NPEmailLoginDialog newInstance(Activity activity, int mode, String emailId, String session) {
        NPEmailLoginDialog emailLoginDialog = new NPEmailLoginDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putInt(KEY_LOGIN_MODE, mode);
        bundle.putString(KEY_EMAIL_ID, emailId);
        bundle.putString(KEY_SESSION, session);
        emailLoginDialog.setArguments(bundle);

        return emailLoginDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // When the base class produces no dialog, the fragment dismisses itself and returns null
        // instead of touching a missing window.
        if (dialog == null) {
            dismiss();
            return null;
        }


        dialog.setContentView(R.layout.npemail_login);
        WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        // The AND keeps the fullscreen and inset-decor bits only if they were already set, and
        // clears every other window flag.
        windowLayoutParams.flags &= (WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        dialog.getWindow().setAttributes(windowLayoutParams);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        stringWrapper = new NPLocalizedStringWrapper(activity);
        softKeyboardDecectorView = new NXSoftKeyboardDectectorView(activity);

        // The session must be restored here, before any request or reset path reads it.
        setSession(getArguments().getString(KEY_SESSION));
        final String emailId = getArguments().getString(KEY_EMAIL_ID);

        topContainer = dialog.findViewById(R.id.topContainer);
        midContainer = dialog.findViewById(R.id.midContainer);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        TextView emailIDTextView = (TextView) dialog.findViewById(R.id.tvEmail);
        messageAreaTextView = (TextView)dialog.findViewById(R.id.tvMessageArea);
        passwordInputEditText = (NXEditText) dialog.findViewById(R.id.etPasswordInput);

        forgotButton = (TextView) dialog.findViewById(R.id.forgot_btn);
        loginButton = (NXCommmonButton) dialog.findViewById(R.id.btLogin);

        ImageView emailInputBackButton = (ImageView) dialog.findViewById(R.id.emailBackBtn);
        RelativeLayout backButton = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        titleTextView.setText(stringWrapper.getString(R.string.np_email_login_title));
        emailIDTextView.setText(emailId);

        forgotButton.setText(stringWrapper.getString(R.string.np_btn_forgot));
        loginButton.setText(stringWrapper.getString(R.string.np_btn_login));
        // Starts disabled; onTextChanged enables it once the field holds at least one character.
        loginButton.setEnabled(false);

        messageAreaTextView.setVisibility(View.GONE);

        passwordInputEditText.setHint(stringWrapper.getString(R.string.np_email_login_password_input_hint));
        passwordInputEditText.setTextColorHint(Color.GRAY);
        passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditText.setTransformationMethod();
        passwordInputEditText.setListener(this);
        passwordInputEditText.setEditorActionListener(this);
        // 6 equals EditorInfo.IME_ACTION_DONE, the action onEditorAction checks for; the
        // no-extract flag keeps the keyboard from opening a separate full-screen editor.
        passwordInputEditText.setImeOption(6 | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // The detector view is laid over the whole dialog so it can report keyboard show and hide
        // events to the two listeners below.
        dialog.addContentView(softKeyboardDecectorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        softKeyboardDecectorView.setOnShownKeyboard(new NXSoftKeyboardDectectorView.OnShownKeyboardListener() {

            @Override
            public void onShowSoftKeyboard() {
                // Each keyboard event only posts a runnable, so both runnables may be pending at
                // once; onDestroy removes them.
                topLayoutHandler.postDelayed(topLayoutGoneRunnable, 100);
            }
        });

        softKeyboardDecectorView.setOnHiddenKeyboard(new NXSoftKeyboardDectectorView.OnHiddenKeyboardListener() {

            @Override
            public void onHiddenSoftKeyboard() {
                topLayoutHandler.postDelayed(topLayoutShowRunnable,
                        100);
            }
        });

        forgotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onResetPassword(emailId);
                    }
                });
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onLoginButtonClick(emailId);
                    }
                });
            }
        });

        emailInputBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Bundle toyResultBundle = new Bundle();

                // The cancel result uses code 90201, is tagged with the email login type, and is
                // serialized under "toyresult" for the listener before the dialog closes.
                NXToyResult toyResult = new NXToyResult(90201, "user cancel", "user cancel");
                toyResult.requestTag = NXToyLoginType.LoginTypeEmail.getValue() ;
                toyResultBundle.putString("toyresult", NXJsonUtil.toJsonString(toyResult));

                resultListener.onComplete(toyResult.errorCode, toyResult.errorText, toyResultBundle);
                dismiss();
            }
        });


        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress dialog shows, so the user cannot leave mid-request.
        // Otherwise it reports CODE_BACK_CLICK with a null bundle, the same code the
        // reset-password flow uses to come back here.
        if (progressDialog.isShowing() == false) {
            resultListener.onComplete(NPEmail.CODE_BACK_CLICK, "user cancel(onClickBackButton)", null);

            super.onBackPressed();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with onPause: the content and the detector view are hidden while paused and shown
        // again on resume.
        topContainer.setVisibility(View.VISIBLE);
        midContainer.setVisibility(View.VISIBLE);
        softKeyboardDecectorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();

        topContainer.setVisibility(View.GONE);
        midContainer.setVisibility(View.GONE);
        softKeyboardDecectorView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending keyboard runnables are removed so none of them changes the top container after
        // the dialog is destroyed.
        topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
        topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
        topLayoutHandler = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action submits. The email comes from the arguments because this listener
        // has no captured emailId, and returning true marks the action as handled.
        if (actionId==EditorInfo.IME_ACTION_DONE){
            String emailId = getArguments().getString(KEY_EMAIL_ID);
            onLoginButtonClick(emailId);
            return true;
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text hides the forgot link (INVISIBLE keeps its space) and enables login. Clearing
        // the field also wipes a shown password message, so a stale error disappears once the user
        // starts over.
        if (s.length() > 0) {
            forgotButton.setVisibility(View.INVISIBLE);
            loginButton.setEnabled(true);
        } else {
            messageAreaTextView.setText("");
            messageAreaTextView.setVisibility(View.GONE);
            forgotButton.setVisibility(View.VISIBLE);
            loginButton.setEnabled(false);
        }
    }

    public void setResultListener(NPEmailListener resultListener) {
        this.resultListener = resultListener;
    }

    private void onLoginButtonClick(final String emailId) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Mode 0 is the sign-in flow; for example, mode 1 runs only the npsn lookup with
                // the same credentials.
                int mode = getArguments().getInt(KEY_LOGIN_MODE);

                // Shown before branching; every path of both callbacks dismisses it, including the
                // early validation failures.
                progressDialog.show();

                // mode 0 signs in; any other mode only queries the npsn
                if (mode == 0) {
                    onLogin(emailId);
                } else {
                    queryNpsn(emailId);
                }
            }
        });
    }

    /**
     * Validates the input, builds a sign-in request for the email login type and posts it. The
     * postman listener updates the session and then forwards to callback, which decides how the
     * dialog reacts.
     */
    private void onLogin(final String id) {

        final NXToyRequestListener callback;


        // The callback is built before validation so that argument errors and server results go
        // through the same dismissal and reporting path.
        callback = new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                progressDialog.dismiss();

                Bundle toyResultBundle = new Bundle();
                toyResultBundle.putString("toyresult", NXJsonUtil.toJsonString(result));



                // The numeric result code is mapped to an NXToyErrorCode so the outcomes can be
                // switched on by name.
                NXToyErrorCode errCode = NXToyErrorCode.searchErrorCodeBigON(result.errorCode);
                switch (errCode) {
                    case SUCCESS:
                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                    case USING_NPSN_USER_NEED_RESOLVE:

                        // For these three outcomes the session, already filled by the request
                        // listener on success, is serialized with Gson under "toysession" next to
                        // "toyresult".
                        toyResultBundle.putString("toysession", new Gson().toJson(session, NXToySession.class));

                        resultListener.onComplete(result.errorCode, result.errorText, toyResultBundle);
                        dismiss();

                        break;
                    // Reported and closed without a session in the bundle.
                    case USING_NPSN_USER:
                        resultListener.onComplete(result.errorCode, result.errorText, toyResultBundle);
                        dismiss();

                        break;
                    // The dialog stays open with the message shown under the field, so the user
                    // can correct the password and retry.
                    case EMAIL_LOGIN_PASSWORD_INVALID:
                        // "비밀번호를 확인하세요." 문구 표시
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_login_check_password_msg));
                                messageAreaTextView.setVisibility(View.VISIBLE);
                            }
                        });

                        break;
                    // Any other code shows the server's error text as a toast and leaves the
                    // dialog open for another attempt.
                    default:
                        showToastMessage(result.errorText);
                        break;
                }
            }
        };

        String pw = passwordInputEditText.getText();

        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        final String uuid = pref.getUUID();
        final String uuid2 = pref.getUUID2();


        if (id == null || pw == null || NXToyLoginType.LoginTypeNXCom.getValue() < 0) {
            if (callback != null) {

                // Validation failures are given to callback as INVALID_ARGS results, which end up
                // in its default branch as a toast.
                NXToyResult toyResult = new NXToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "ID or password error");

                callback.onComplete(toyResult);
            }
            return;
        }

        // Both device UUIDs are required for the sign-in request; if either is missing, the
        // request is never posted.
        if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {
            if (callback != null) {
                NXToyResult toyResult = new NXToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "UUID is null");

                callback.onComplete(toyResult);
            }
            return;
        }

        // The npsn field is "0" unless the current session is a guest session; for example, a
        // guest session with npsn 12345 sends "12345".
        String encNpsnStr =  "0";

        if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
            encNpsnStr = String.valueOf(session.getNpsn());
        }


        // The optional body carries the device model, base64 JSON client metadata and the id
        // again.
        NXToySignInRequest request = new NXToySignInRequest(encNpsnStr,
                id, pw, uuid, uuid2, NXToyLoginType.LoginTypeEmail.getValue(),
                NXToyCommonPreferenceController.getInstance().getPolicyApiVer(),
                new NXToyRequestOptionalBody(pref.getDeviceModel(),
                        "", NPMapWrapper.base64JSONClientMetadata(),
                        id, null));

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult toyResult) {
                // The cast relies on the postman returning an NXToyLoginResult for a sign-in
                // request.
                NXToyLoginResult loginResult = (NXToyLoginResult) toyResult;
                // Only errorCode 0 copies the npsn, token and umKey into the session, switches its
                // type to email and records the email id; the npsn is also handed to NPMapWrapper.
                if(toyResult.errorCode==0){
                    NXToyLoginResult.ResultSet resultSet = loginResult.result;
                    session.setNpsn(resultSet.npSN);
                    NPMapWrapper.setNpsn(String.valueOf(resultSet.npSN));
                    session.setNPToken(resultSet.npToken);
                    session.setUMKey(resultSet.umKey);
                    session.setType(NXToyLoginType.LoginTypeEmail.getValue());
                    session.setEmailId(id);


                    final NXToyLoginType loginTypeEnum = NXToyLoginType.searchLoginTypeBigON(loginResult.result.loginResultType);
                    loginTypeEnum.ordinal();
                }

                // For these two codes the id, password and login type are stored in the session's
                // temporary login info, so the serialized session that callback sends carries
                // them.
                NXToyErrorCode errCode = NXToyErrorCode.searchErrorCodeBigON(toyResult.errorCode);
                switch (errCode) {
                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                    case USING_NPSN_USER_NEED_RESOLVE:
                        HashMap<String, Object> loginInfo = new HashMap<String, Object>();
                        loginInfo.put("id", id);
                        loginInfo.put("pw", pw);
                        loginInfo.put("loginType", NXToyLoginType.LoginTypeEmail.getValue());
                        session.setTempUserLoginInfo(loginInfo);
                        break;
                }

                // Called for every result, so progress is dismissed whether or not the request
                // succeeded.
                callback.onComplete(toyResult);

            }
        });
    }

    /**
     * Mirrors onLogin's callback pattern for mode values other than 0. It posts an npsn lookup
     * instead of a sign-in and leaves the session's token and type untouched.
     */
    private void queryNpsn(final String id) {

        final NXToyRequestListener callback;

        callback = new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {

                progressDialog.dismiss();

                Bundle toyResultBundle = new Bundle();
                toyResultBundle.putString("toyresult", NXJsonUtil.toJsonString(result));

                NXToyErrorCode errCode = NXToyErrorCode.searchErrorCodeBigON(result.errorCode);
                switch (errCode) {
                    case SUCCESS:
                        // The session is serialized only on success, after the request listener
                        // has attached the npsn and login info.
                        toyResultBundle.putString("toysession", new Gson().toJson(session, NXToySession.class));

                        resultListener.onComplete(result.errorCode, result.errorText, toyResultBundle);
                        dismiss();
                        break;
                    // A missing npsn is still reported to the listener and closes the dialog,
                    // without a session.
                    case NPSN_NOT_FOUND:
                        resultListener.onComplete(result.errorCode, result.errorText, toyResultBundle);
                        dismiss();
                        break;
                    case EMAIL_LOGIN_PASSWORD_INVALID:
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_login_check_password_msg));
                                messageAreaTextView.setVisibility(View.VISIBLE);
                            }
                        });

                        break;
                    default:
                        showToastMessage(result.errorText);
                        break;
                }
            }
        };

        String pw = passwordInputEditText.getText();

        if (id == null || pw == null) {
            if (callback != null) {
                // The error result is made as an NXToyNpsnResult so callback receives the same
                // result type a real lookup would return.
                NXToyResult toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), "ID or password error", "", NXToyNpsnResult.class);

                callback.onComplete(toyResult);
            }
            return;
        }

        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        String uuid = pref.getUUID();
        String uuid2 = pref.getUUID2();

        NXToyGetNPSNRequest requester = new NXToyGetNPSNRequest(id, pw, NXToyLoginType.LoginTypeEmail.getValue(), uuid, uuid2);

        NXToyRequestPostman.getInstance().postRequest(requester, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult toyResult) {

                // On success the returned npsn is stored in the session together with the id,
                // password and email login type through setTempUserLoginInfoForNpsn.
                if(toyResult.errorCode==0){
                    NXToyNpsnResult npsnResult = (NXToyNpsnResult) toyResult;
                    HashMap<String, Object> loginInfo = new HashMap<String, Object>();
                    loginInfo.put("id", id);
                    loginInfo.put("pw", pw);
                    loginInfo.put("loginType", NXToyLoginType.LoginTypeEmail.getValue());
                    session.setTempUserLoginInfoForNpsn(npsnResult.result.npsn, loginInfo);

                }
                callback.onComplete(toyResult);

            }
        });


    }

    /**
     * Hands the email and a JSON snapshot of the session to the reset-password dialog and closes
     * this one. When the user backs out of the reset, a new login dialog is built from the same
     * mode, email and snapshot and given this dialog's listener; any other outcome is forwarded to
     * that listener.
     */
    private void onResetPassword(final String emailId) {

        // The snapshot is taken before dismiss and is reused when a login dialog is rebuilt after
        // a back press in the reset dialog.
        String strSession = new Gson().toJson(session);

        NPEmailResetPasswordDialog emailResetPasswordDialog = NPEmailResetPasswordDialog.newInstance(activity, emailId, strSession);
        emailResetPasswordDialog.setResultListener(new NPEmailListener() {

            @Override
            public void onComplete(int errorCode, String message, Bundle bundle) {
                // 재설정 취소시 로그인 다이얼로그로 이동
                if (errorCode == NPEmail.CODE_BACK_CLICK) {
                    NPEmailLoginDialog emailLoginDialog = NPEmailLoginDialog.newInstance(activity, getArguments().getInt(KEY_LOGIN_MODE),
                            emailId, strSession);
                    emailLoginDialog.setResultListener(resultListener);
                    emailLoginDialog.showDialog(activity, TAG);
                } else {

                    // A result without a bundle gets one holding a serialized NXToyResult tagged
                    // with the email login type, so the listener always finds "toyresult".
                    if (bundle == null) {
                        NXToyResult toyResult = new NXToyResult(errorCode, message, message, NXToyLoginType.LoginTypeEmail.getValue());

                        bundle = new Bundle();
                        bundle.putString("toyresult", NXJsonUtil.toJsonString(toyResult));
                    }

                    // This is the only path that checks resultListener for null before calling it.
                    if (NPEmailLoginDialog.this.resultListener != null) {
                        NPEmailLoginDialog.this.resultListener.onComplete(errorCode, message, bundle);
                    }
                }
            }
        });

        emailResetPasswordDialog.showDialog(activity, "NPEmailResetPasswordDialog");
        dismiss();
    }

    /**
     * runOnUiThread lets request callbacks call this without caring which thread delivers them.
     */
    private void showToastMessage(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A non-empty JSON string is parsed into an NXToySession; null or an empty string, as
     * isNotNull judges it, gives a new empty session, so later reads of session find an object.
     */
    private void setSession(String extraData) {
        if (NXStringUtil.isNotNull(extraData)){
            session = NXJsonUtil.fromObject(extraData, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }
}
