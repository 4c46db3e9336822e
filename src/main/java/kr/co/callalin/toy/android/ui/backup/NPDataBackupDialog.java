/*
 * A full-screen dialog that shows a migration token as a backup code, under a title and a
 * description. newInstance stores the theme, title and token in the arguments, and onCreateDialog
 * reads them back to fill the layout. The close button and back both go through onBackPressed. It
 * reports a BACKUP_CANCEL result tagged DataBackup to the listener given to setResultListener, if
 * one is set, and then closes.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataBackupDialog extends NPDialogBase {

    public final static String TAG = "NPDataBackupDialog";

    public static final String KEY_TITLE = "title";
    public static final String KEY_MIGRATION_TOKEN = "mgToken";

    /**
     * Optional; when no listener is set, closing reports nothing.
     */
    private NPListener resultListener;

    public static NPDataBackupDialog newInstance(Activity activity, String title, String mgToken) {
        NPDataBackupDialog f = new NPDataBackupDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MIGRATION_TOKEN, mgToken);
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
            dialog.setContentView(R.layout.data_backup);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

            RelativeLayout tvBackButton = (RelativeLayout) dialog.findViewById(R.id.backBtn);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
            TextView tvDescriptionCode = (TextView) dialog.findViewById(R.id.descCode);
            final TextView tvMigrationToken = (TextView) dialog.findViewById(R.id.mgToken);
            RelativeLayout tvCloseButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

            String title = getArguments().getString(KEY_TITLE);
            String mgToken = getArguments().getString(KEY_MIGRATION_TOKEN);

            tvBackButton.setVisibility(View.GONE);

            // When the given title fails isNotNull, the localized default backup title is shown
            // instead.
            if(NXStringUtil.isNotNull(title)){
                tvTitle.setText(title);
            }else{
                tvTitle.setText(localeManager.getString(R.string.npres_data_backup_title));
            }

            String descCodeStr = localeManager.getString(R.string.npres_backup_description_code);

            tvDescriptionCode.setText(descCodeStr);

            // 4자리마다 공백을 넣어 표시
            StringBuilder tmpMGToken = new StringBuilder();
            // The offsets 4, 9 and 14 count the spaces already inserted: "ABCDEFGHIJKLMNOP"
            // becomes "ABCD EFGH IJKL MNOP". The token needs at least 12 characters, or insert(14)
            // throws StringIndexOutOfBoundsException. A null token appends the text "null" and
            // throws at insert(9).
            tmpMGToken.append(mgToken);
            tmpMGToken.insert(4, " ");
            tmpMGToken.insert(9, " ");
            tmpMGToken.insert(14, " ");

            tvMigrationToken.setText(tmpMGToken.toString());

            // Closing goes through onBackPressed, so the listener gets the same cancel result as
            // for back.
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
        if(resultListener != null){
            String errorString = NXToyLocaleManager.getInstance().getString(R.string.npres_cancel);
            NXToyResult result = new NXToyResult(NXToyErrorCode.BACKUP_CANCEL.getCode(), errorString, errorString);
            // The request tag lets the listener tell this cancel apart as the DataBackup step.
            result.requestTag = NXToyRequestTag.DataBackup.getValue();
            resultListener.onResult(result);
        }

        // The listener is called before the base handling, while the dialog is still open.
        super.onBackPressed();
    }

    public void setResultListener(NPListener listener) {
        this.resultListener = listener;
    }
}
