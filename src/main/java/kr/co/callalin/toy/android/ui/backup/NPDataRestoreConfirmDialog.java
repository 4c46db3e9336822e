/*
 * A full-screen dialog that asks the user to confirm restoring data from a migration token, with
 * cancel and restore buttons. When the token is not empty, restore calls dataRestoreByCode. That
 * method logs out first if the current login is guest, then posts an NXToyMigrationRequest; on
 * success it writes the returned npsn and npToken into the saved session as a guest session. The
 * result goes to the callback's onSuccess or onFail and the dialog then dismisses. Cancel, close,
 * back and an empty token all go through onBackPressed, which calls onCancel. setCallback must be
 * called before any of these happen, because callback is used without a null check.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataRestoreConfirmDialog extends NPDialogBase {

    public final static String TAG = "NXPDataRestoreConfirm";

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MIGRATION_TOKEN = "mgToken";

    private NPDataRestoreConfirmDialogCallback callback;

    public static NPDataRestoreConfirmDialog newInstance(Activity activity, String title, String message, String mgToken) {
        NPDataRestoreConfirmDialog f = new NPDataRestoreConfirmDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MIGRATION_TOKEN, mgToken);
        args.putString(KEY_MESSAGE, message);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // If the base class gives no dialog, this one dismisses itself and returns null.
        if (dialog == null) {
            dismiss();
            dialog = null;
        } else {
            dialog.setContentView(R.layout.data_backup_restore_message);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

            TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
            TextView tvErrorMsg = (TextView) dialog.findViewById(R.id.errorText);
            RelativeLayout tvBackButton = (RelativeLayout) dialog.findViewById(R.id.backBtn);
            RelativeLayout tvCloseButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

            final String title = getArguments().getString(KEY_TITLE);
            final String message = getArguments().getString(KEY_MESSAGE);
            final String mgToken = getArguments().getString(KEY_MIGRATION_TOKEN);

            // The title and message are shown as given, with no localized fallback, unlike the
            // backup dialog.
            tvTitle.setText(title);
            tvBackButton.setVisibility(View.GONE);
            tvErrorMsg.setText(message);

            LinearLayout doubleBtn = (LinearLayout) dialog.findViewById(R.id.bottomContainer_btn_double);
            Button btnFirst = (Button) dialog.findViewById(R.id.doubleBtn_first);
            Button btnSecond = (Button) dialog.findViewById(R.id.doubleBtn_second);

            // The first button of the double-button bar cancels and the second restores.
            doubleBtn.setVisibility(View.VISIBLE);

            btnFirst.setText(localeManager.getString(R.string.npres_cancel));
            btnSecond.setText(localeManager.getString(R.string.npres_restore));

            btnFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            btnSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A token that fails isNotNull is treated as a cancel, not as a failed
                    // restore.
                    if(NXStringUtil.isNotNull(mgToken)){
                        dataRestoreByCode(mgToken, new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                // An errorCode of 0 counts as success. The callback runs before
                                // dismiss, so the dialog is still showing during onSuccess or
                                // onFail.
                                if(result.errorCode == 0){
                                    callback.onSuccess(result);
                                }else{
                                    callback.onFail(result);
                                }

                                dismiss();
                            }
                        });
                    }else{
                        onBackPressed();
                    }
                }
            });

            tvCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // onCancel runs before the base handling closes the dialog.
        callback.onCancel();
        super.onBackPressed();
    }

    public void setCallback(NPDataRestoreConfirmDialogCallback callback) {
        this.callback = callback;
    }

    public interface NPDataRestoreConfirmDialogCallback {
        void onSuccess(NXToyResult result);
        void onFail(NXToyResult result);
        void onCancel();
    }

    private void dataRestoreByCode(final String mgToken, final NPListener listener){
        final NPAccount account = NPAccount.getInstance();
        final NXToySessionManager sessionManager = NXToySessionManager.getInstance();

        final NXToyRequestListener migrationRequestCompletionCallback = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // On success the result is cast to NXToyMigrationResult, so the request must
                // produce that type on success. The session is updated in place and saved so it
                // persists, and it is marked guest whatever the previous login type was.
                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){
                    NXToyMigrationResult migrationResult = (NXToyMigrationResult) result;
                    NXToySession session = sessionManager.getSession();
                    session.setNpsn(migrationResult.result.npsn);
                    session.setNPToken(migrationResult.result.npToken);
                    session.setType(NXToyLoginType.LoginTypeGuest.getValue());
                    sessionManager.save();
                }

                // The listener is called for both success and failure, after the session has been
                // saved on success.
                if(listener != null){
                    listener.onResult(result);
                }
            }
        };

        // The request is wrapped in a Runnable so it can start either directly or from the logout
        // callback.
        Runnable requestInterface = new Runnable() {
            @Override
            public void run() {
                NXToyMigrationRequest request = new NXToyMigrationRequest(mgToken);
                NXToyRequestPostman.getInstance().postRequest(request, migrationRequestCompletionCallback);
            }
        };

        // 게스트 로그인 상태이면 로그아웃 후 복원 요청
        if(account.getLoginType() == NXToyLoginType.LoginTypeGuest.getValue()){
            account.logout(new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // If logout fails, the failure goes to the listener and no migration request
                    // is sent.
                    if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()){
                        if(listener != null){
                            listener.onResult(result);
                        }
                    }else{
                        requestInterface.run();
                    }
                }
            });
        }else{
            // For a login that is not guest, the request is sent without logging out, and a
            // successful restore then overwrites the session fields.
            requestInterface.run();
        }

    }
}
