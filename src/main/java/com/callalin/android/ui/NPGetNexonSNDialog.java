/*
 * Shows a full-screen ID and password dialog that sends the credentials in one request and returns
 * a successful response through an NPAuthListener. onCreateDialog parses the session JSON
 * argument, reads the stored locale for all labels, and wires the login, find-ID/password and
 * close buttons. nxLogin checks the input, shows the inherited progress dialog and posts the
 * request. On success it fills id, pw and a string copy of the numeric SN into the result, and a
 * shared completion callback reports the result and dismisses the dialog. While the progress
 * dialog is showing, back and close do nothing, and setResultListener must be set before a success
 * arrives because the callback calls the listener unchecked.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPGetNexonSNDialog extends NPDialogBase {

    public static final String KEY_TOY_RESULT = "toyresult";
    /**
     * Argument key for the session JSON; newInstance stores it and onCreateDialog reads it back.
     */
    public static final String KEY_SESSION = "session";
    public static final String TAG = "NPGetNexonSNDialog";

    private NPAuthListener resultListener;
    private String localeCode;

    /**
     * Parsed from the argument, or a fresh empty session when none was given; it is used only to
     * rebuild JSON for the search dialogs.
     */
    private NXToySession session;

    public static NPGetNexonSNDialog newInstance(Activity activity, String sessionString) {

        NPGetNexonSNDialog dlg = new NPGetNexonSNDialog();
        Bundle args = new Bundle();
        // The theme comes from the base class's default-theme helper and travels in the arguments
        // bundle.
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_SESSION, sessionString);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // With no base dialog there is nothing to show, so the fragment dismisses itself and
        // returns null.
        if (dlg == null) {
            this.dismiss();
            return null;
        }

        dlg.setContentView(R.layout.npgetnexonsn);

        dlg.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Arguments survive fragment recreation, so the session is parsed again from them each
        // time the dialog is built.
        String sessionString = getArguments().getString(KEY_SESSION);
        setSession(sessionString);
        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

        TextView loginTitle = (TextView) dlg.findViewById(R.id.getnexonsn_title);
        final EditText inputIdEditText = (EditText) dlg.findViewById(R.id.nplogin_id);
        final EditText inputPasswordEditText = (EditText) dlg.findViewById(R.id.nplogin_pw);

        Button login = (Button) dlg.findViewById(R.id.nplogin_login_btn);
        Button searchIDPWButton = (Button) dlg.findViewById(R.id.nplogin_searchidpw_btn);
        Button closeButton = (Button) dlg.findViewById(R.id.getnexonsn_close_btn);

        // Locale
        loginTitle.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_login));
        inputIdEditText.setHint(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_id_hint));
        inputPasswordEditText.setTypeface(Typeface.DEFAULT);
        // Masks the typed characters while keeping the default typeface set just above.
        inputPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
        inputPasswordEditText.setHint(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_pw_hint));

        login.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_login));
        searchIDPWButton.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_btn));


        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are read at click time, so the request always carries the latest
                // text.
                nxLogin(inputIdEditText.getText().toString(), inputPasswordEditText
                        .getText().toString());
            }
        });

        searchIDPWButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIDPW();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through the same progress guard as the back key.
                onBackPressed();
            }
        });

        return dlg;
    }

    @Override
    public void onBackPressed() {

        // block dialog close while waiting response.
        if(progressDialog.isShowing()){
            return;
        }

        super.onBackPressed();
    }

    public void setResultListener(NPAuthListener listener) {
        resultListener = listener;
    }

    private void setSession(String sessionString) {
        // A null or empty string yields a blank session instead of being parsed.
        if (NXStringUtil.isNotNull(sessionString)) {
            session = NXJsonUtil.fromObject(sessionString, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }

    private void nxLogin(final String id, final String pw) {

        // When both fields fail isNull, only the ID message appears, because the ID is checked
        // first and no request is sent.
        if (NXStringUtil.isNull(id)) {
            Toast t = Toast.makeText(activity, NXLocalizedString.getText(activity, localeCode, R.string.nplogin_need_id),
                    Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        } else if (NXStringUtil.isNull(pw)) {
            Toast t = Toast.makeText(activity, NXLocalizedString.getText(activity, localeCode, R.string.nplogin_need_pw),
                    Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        } else {
            // Shown before the request so onBackPressed refuses to close the dialog until the
            // callback dismisses it.
            progressDialog.show();


            // Shared final step for the local argument error and the network response. On success
            // it wraps the whole result as JSON under KEY_TOY_RESULT, notifies the listener and
            // closes. On failure it shows errorText on the UI thread and leaves the dialog open
            // for another try.
            NXToyRequestListener getNexonSNByNXKLoginRequestCompletionCallback = new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (result.errorCode == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                        resultListener.onResult(result.errorCode, result.errorText, bundle);
                        dismiss();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };

            if (id == null || pw == null) {
                NXToyResult result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), "ID or password error", "", NXToyNexonSNResult.class);
                getNexonSNByNXKLoginRequestCompletionCallback.onComplete(result);
                return;
            }

            // Besides the credentials, the request carries the device UUID stored in common
            // preferences.
            NXToyGetNexonSNByNXKLoginRequest getNexonSNByNXKLoginRequest = new NXToyGetNexonSNByNXKLoginRequest(id, pw, NXToyCommonPreferenceController.getInstance().getUUID());

            NXToyRequestPostman.getInstance().postRequest(getNexonSNByNXKLoginRequest, new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {

                    // The cast relies on the postman returning the result type that this request
                    // produces.
                    NXToyNexonSNResult nxToyNexonSNResult = (NXToyNexonSNResult)result;

                    if (result.errorCode == 0) {

                        // The entered credentials are copied into the result only on success, so
                        // they end up in the JSON bundle handed to the listener.
                        nxToyNexonSNResult.result.id = id;
                        nxToyNexonSNResult.result.pw = pw;
                        // Adds a decimal string copy of the numeric SN, e.g. 12345 becomes
                        // "12345".
                        nxToyNexonSNResult.result.nexonSNString = Long.toString(nxToyNexonSNResult.result.nexonSN);
                    }

                    getNexonSNByNXKLoginRequestCompletionCallback.onComplete(result);
                }
            });

        }
    }

    private void searchIDPW() {
        // Item order matters: index 0 is find-ID and index 1 is find-password, matched by the
        // click handler below and passed as the search dialog's mode.
        CharSequence[] searchItem = {NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchid_btn), NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchpw_btn)};
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_desc));
        ab.setItems(searchItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // The session is serialized again with Gson on each choice, so the search dialog
                // gets the current session object.
                String sessionString = new Gson().toJson(session);
                if (item == 0) {
                    Log.i("Toy", "Search ID");
                    NPNXComSearchIDPWDialog nxlS = NPNXComSearchIDPWDialog.newInstance(activity, sessionString, 0);
                    // Results from the search dialog are ignored, and the user comes back to this
                    // login dialog.
                    nxlS.setResultListener(new NPAuthListener() {
                        @Override
                        public void onResult(int errorCode, String errorText, Bundle resultData) {
                        }
                    });
                    nxlS.showDialog(activity, "NPNXComSearchIDPWDialog");
                } else if (item == 1) {
                    Log.i("Toy", "Search PW");
                    NPNXComSearchIDPWDialog nxlS = NPNXComSearchIDPWDialog.newInstance(activity, sessionString, 1);
                    nxlS.setResultListener(new NPAuthListener() {
                        @Override
                        public void onResult(int errorCode, String errorText, Bundle resultData) {
                        }
                    });
                    nxlS.showDialog(activity, "NPNXComSearchIDPWDialog");
                }
            }
        }).setNegativeButton(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_close_btn),
                new DialogInterface.OnClickListener() {
                    // The negative button only closes the chooser.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}}
                ).create().show();
    }

}
