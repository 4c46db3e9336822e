/*
 * Collects a 16-character restore code typed across four 4-character fields, checks its length,
 * and posts a token validation request whose outcome arrives in onComplete. On success a
 * confirmation dialog is opened with the code, and its outcome is shown through the message
 * dialog. A validation failure is also shown through the message dialog. When a message carrying a
 * result is confirmed, that result is forwarded to the registered listener and this dialog is
 * dismissed. Back or close reports a cancel result first. The title argument and the entered code
 * are kept in fields because the later dialogs reuse them.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataRestoreDialog extends NPDialogBase implements NXToyRequestListener {
	
	/**
	 * Assigned in onRestore just before the request is posted and read in onComplete, so it holds
	 * the code of the most recent submission.
	 */
	private String mgToken;
	/**
	 * Equals four fields of LENGTH_EDIT_TEXT_LENGTH characters each (4 × 4), which is what the
	 * length check in onRestore relies on.
	 */
	private static final int LENGTH_MGTOKEN = 16;
	private static final int LENGTH_EDIT_TEXT_LENGTH = 4;
	private String title;
	public static final String TAG = "NPDataRestoreDialog";
	public static final String KEY_TITLE = "title";
	
	private NXToyLocaleManager localeManager;
	
	/**
	 * onBackPressed skips this when it is null, but the confirm path in showMessage calls it
	 * without a check, so it must be set before a result can be confirmed.
	 */
	private NPListener resultListener;
	
	public static NPDataRestoreDialog newInstance(Activity activity, String title) {

		NPDataRestoreDialog d = new NPDataRestoreDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_TITLE, title);
		d.setArguments(args);

		return d;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// A null dialog from the base class means nothing can be shown, so this fragment dismisses
		// itself instead of inflating a layout.
		if (dialog == null) {
			dismiss();
			return null;
		}
		dialog.setContentView(R.layout.data_restore);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		localeManager = NXToyLocaleManager.getInstance();
		
		final TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
		TextView codeDescriptionTextView = (TextView) dialog.findViewById(R.id.descCode);
		
		RelativeLayout backButton = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		RelativeLayout closeButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);
		final Button dataRestoreButton = (Button) dialog.findViewById(R.id.dataRestoreCodeLoginBtn);
		
		// Stored in a field because the confirm and message dialogs opened later reuse it as their
		// title.
		title = getArguments().getString(KEY_TITLE);
		
		if(NXStringUtil.isNotNull(title)) {
			titleTextView.setText(title);
		} else {
			// Falls back to the localized default title when no usable title argument was given.
			titleTextView.setText(localeManager.getString(R.string.npres_data_restore_title));;
		}
		
		codeDescriptionTextView.setText(localeManager.getString(R.string.npres_restore_description_code));

		backButton.setVisibility(View.GONE);

		final int[] mgTokenEditTextIdList = {	R.id.dataRestoreInputCodeA,
												R.id.dataRestoreInputCodeB,
												R.id.dataRestoreInputCodeC,
												R.id.dataRestoreInputCodeD };
		final List<EditText> mgTokenEditTextList = new ArrayList<EditText>();
		EditText mgTokenEditText;
		// Filters apply in array order: the 4-character cap, then uppercase conversion, then the
		// character check.
		InputFilter[] inputFilter = new InputFilter[3];
		inputFilter[0] = new InputFilter.LengthFilter(LENGTH_EDIT_TEXT_LENGTH);
		inputFilter[1] = new InputFilter.AllCaps();
		//letters and digits only.
		inputFilter[2] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				// The whole inserted chunk must match, so pasting "AB-1" is rejected outright
				// rather than reduced to "AB1". A deletion has an empty source, and returning ""
				// leaves it unchanged.
				Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
				if (!ps.matcher(source).matches()) {
					return "";
				}
				return source;
			}
		};
		
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// One watcher is shared by all four fields, so it looks at the focused view to
				// know which field changed. A field reaching 4 characters moves focus A→B→C→D, and
				// from D to the restore button.
				int length = editable.toString().length();
				View cView = getDialog().getCurrentFocus();
				if (cView != null) {

					if (cView.getId() == R.id.dataRestoreInputCodeA && length == LENGTH_EDIT_TEXT_LENGTH) {
						mgTokenEditTextList.get(1).requestFocus();
					} else if (cView.getId() == R.id.dataRestoreInputCodeB && length == LENGTH_EDIT_TEXT_LENGTH) {
						
						mgTokenEditTextList.get(2).requestFocus();
					} else if (cView.getId() == R.id.dataRestoreInputCodeC && length == LENGTH_EDIT_TEXT_LENGTH) {
						
						mgTokenEditTextList.get(3).requestFocus();
					} else if (cView.getId() == R.id.dataRestoreInputCodeD && length == LENGTH_EDIT_TEXT_LENGTH) {
						
						dataRestoreButton.requestFocus();
					} 
				}
			}
		};
		
		for(int inputCodeId : mgTokenEditTextIdList) {

			mgTokenEditText = (EditText) dialog.findViewById(inputCodeId);
			mgTokenEditText.setPrivateImeOptions("defaultInputmode=english;");
			mgTokenEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			mgTokenEditText.setSingleLine(true);
			mgTokenEditText.setFilters(inputFilter);
			mgTokenEditText.addTextChangedListener(textWatcher);

			mgTokenEditTextList.add(mgTokenEditText);
		}

		// Enter on the last field submits exactly like the restore button.
		mgTokenEditTextList.get(3).setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Acting only on key-up makes one Enter press submit once rather than on both down
				// and up. Returning false still lets the field's default key handling run.
				if ((event.getAction() == KeyEvent.ACTION_UP)) {
					
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						onRestore(mgTokenEditTextList);
						break;
					}
				}
				
				return false;
			}
		});

		dataRestoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRestore(mgTokenEditTextList);
			}
		});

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

		// Sends a RESTORE_CANCEL result tagged DataRestore to the listener before the base class
		// handles the back press.
		if(resultListener != null) {
			String errMsg = localeManager.getString(R.string.npres_cancel);
			NXToyResult result = new NXToyResult(NXToyErrorCode.RESTORE_CANCEL.getCode(), errMsg, errMsg);
			result.requestTag = NXToyRequestTag.DataRestore.getValue();
			resultListener.onResult(result);
		}
		super.onBackPressed();
    }
	
	@Override
	public void onComplete(NXToyResult result) {

		// Success here only means the code was accepted. The restore itself happens in the confirm
		// dialog, which receives mgToken.
		if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
			String confirmMessage = localeManager.getString(R.string.npres_restore_restore);
			NPDataRestoreConfirmDialog confirmDialog = NPDataRestoreConfirmDialog.newInstance(activity, title,
					confirmMessage, mgToken);
			confirmDialog.setCallback(new NPDataRestoreConfirmDialog.NPDataRestoreConfirmDialogCallback() {

				@Override
				public void onSuccess(NXToyResult result) {

					// Passing the result makes confirming the message forward it to the listener
					// and dismiss this dialog.
					showMessage(NPDataTransferMessageDialog.TYPE_UI_TEXT_AND_BUTTON,
							localeManager.getString(R.string.npres_restore_restore_success), result.errorCode,
							result);
				}

				@Override
				public void onFail(NXToyResult result) {
					showMessage(NPDataTransferMessageDialog.TYPE_UI_TEXT_AND_BUTTON, result.errorText, result.errorCode, result);
				}

				@Override
				public void onCancel() {
					
				}
			});

			confirmDialog.showDialog(activity, "NXPDataRestoreConfirm");
		} else {
			// A null result means confirming this message forwards nothing, so the restore dialog
			// stays open for another attempt.
			showMessage(NPDataTransferMessageDialog.TYPE_UI_TEXT_AND_BUTTON, result.errorText, result.errorCode, null);
		}
		
	}
	
	public void setResultListener(NPListener listener) {
		resultListener = listener;
	}
	
	private void onRestore(List<EditText> mgTokenEditTextlist) {

		String tempMGToken = "";
		for (EditText mgTokenEditText : mgTokenEditTextlist) {
			
			// Joins the fields in order A to D. For example, "ABCD", "1234", "EFGH" and an empty
			// fourth field give 12 characters, which fails the length check.
			tempMGToken += mgTokenEditText.getText().toString();
		}
		
		mgToken = tempMGToken.replace(" ", "");
		if(mgToken == null || mgToken.length() != LENGTH_MGTOKEN) {
			showMessage(NPDataTransferMessageDialog.TYPE_UI_TEXT_AND_BUTTON,
					localeManager.getString(R.string.npres_restore_fail_code),
					NXToyErrorCode.RESTORE_CODE_INVALID.getCode(), null);
			return;
		}

		// The result comes back through this dialog's onComplete, since it is passed as the
		// request listener.
		NXToyValidateMGTokenRequest request = new NXToyValidateMGTokenRequest(mgToken);
		NXToyRequestPostman.getInstance().postRequest(request, this);
	}
	
	private void showMessage(int uiType, String message, int errorCode, final NXToyResult result) {
		
		NPDataTransferMessageDialog messageDialog = NPDataTransferMessageDialog.newInstance(activity, title, uiType, errorCode, message);
		messageDialog.setCallback(new NPDataTransferMessageDialog.NPDataTransferMessageDialogCallback() {
			
			@Override
			public void onConfirm() {

				// Only a non-null result tags, forwards and dismisses. Messages shown without a
				// result just close themselves.
				if(result != null) {
					result.requestTag = NXToyRequestTag.DataRestore.getValue();
					resultListener.onResult(result);
					dismiss();
				}
			}
		});
		messageDialog.showDialog(activity, NPDataTransferMessageDialog.TAG);
	}
	
}
