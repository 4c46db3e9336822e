/*
 * Shows a titled full-screen message with an optional single confirm button and reports closing
 * through one callback. newInstance packs the title, UI type, error code and message into
 * arguments, which onCreateDialog reads back. The confirm button, the close button and back each
 * reach onConfirm, either directly or through onBackPressed. setCallback must be called before the
 * dialog is shown, because nothing checks the callback for null.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPDataTransferMessageDialog extends NPDialogBase {

	/**
	 * Any UI type other than TYPE_UI_TEXT_AND_BUTTON leaves the button container in its layout
	 * state and wires only the close button.
	 */
	public static final int TYPE_UI_TEXT_ONLY = 0;
	public static final int TYPE_UI_TEXT_AND_BUTTON = 1;

	public static final String KEY_UI_TYPE = "uiType";

	private NPDataTransferMessageDialogCallback callback;
	public static final String TAG = "NXPDataBackupRestoreMessage";

	public static final String KEY_TITLE = "title";
	public static final String KEY_ERROR_CODE = "errorCode";
	public static final String KEY_MESSAGE = "message";

	public static NPDataTransferMessageDialog newInstance(Activity activity, String title, int uiType, int errorCode,
			String errorMessage) {

		NPDataTransferMessageDialog d = new NPDataTransferMessageDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_TITLE, title);
		args.putInt(KEY_UI_TYPE, uiType);
		args.putInt(KEY_ERROR_CODE, errorCode);
		args.putString(KEY_MESSAGE, errorMessage);
		d.setArguments(args);

		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);

		if (dialog == null) {
			dismiss();
			return null;
		}

		dialog.setContentView(R.layout.data_backup_restore_message);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

		TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
		TextView messageTextView = (TextView) dialog.findViewById(R.id.errorText);

		RelativeLayout backButton = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		RelativeLayout closeButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

		String title = getArguments().getString(KEY_TITLE);
		String errorMessage = getArguments().getString(KEY_MESSAGE);
		int uiType = getArguments().getInt(KEY_UI_TYPE);

		titleTextView.setText(title);
		
		backButton.setVisibility(View.GONE);
		
		messageTextView.setText(errorMessage);
		
		if(uiType == TYPE_UI_TEXT_AND_BUTTON) {
			
			// The error code is read only in button mode and decides how the button closes the
			// dialog.
			final int errorCode = getArguments().getInt(KEY_ERROR_CODE);
			LinearLayout singleButtonLinearLayout = (LinearLayout)dialog.findViewById(R.id.bottomContainer_btn_single);
			Button singleButton = (Button)dialog.findViewById(R.id.singleBtn);
			
			singleButtonLinearLayout.setVisibility(View.VISIBLE);
			singleButton.setText(localeManager.getString(R.string.confirm));
			
			singleButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Error code 0 calls the callback and dismisses directly. Any other code goes
					// through onBackPressed, which also calls the callback once and then uses the
					// base back handling.
					if(errorCode == 0) {
						callback.onConfirm();
						dismiss();
					}else {
						onBackPressed();
					}
				}
			});
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		return dialog;
	}

	@Override
	public void onBackPressed() {

		// Called unconditionally, so back and close notify the caller just as the confirm button
		// does.
		callback.onConfirm();
		super.onBackPressed();
	}

	public void setCallback(NPDataTransferMessageDialogCallback callback) {
		this.callback = callback;
	}

	public interface NPDataTransferMessageDialogCallback {
		void onConfirm();
	}

}
