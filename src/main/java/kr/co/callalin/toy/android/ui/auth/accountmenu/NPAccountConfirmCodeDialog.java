/*
 * Collects a 16-character code typed across four 4-character boxes, checks it with the server, and
 * after the user confirms, migrates the current session using that code and the session's GcId.
 * The shared text watcher moves focus as each box fills, and it enables and un-tints the confirm
 * button only once the joined code reaches 16 characters. Pressing the button, or Enter on the
 * last box, runs validateMGTokenForGcid, which stores the joined code in mgToken and posts a
 * validation request. On success a confirm alert calls migrationForGcid, which sends that stored
 * mgToken. When migration succeeds it updates the session's npsn, token, login type and ids, then
 * passes the result to the caller's listener and dismisses.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.regex.Pattern;

import kr.co.callalin.npaccount.auth.request.NXToyMigrationForGcidRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationForGcidResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPAccountConfirmCodeDialog extends NPAccountMenuDialogBase {
	/**
	 * Each box holds at most 4 characters, so four full boxes give exactly MGTOKEN_LENGTH (4 × 4 =
	 * 16).
	 */
	private static final int EDIT_TEXT_LENGTH_FILTER = 4;
	private static final int MGTOKEN_LENGTH = 16;
	private EditText accountMenuLinkOtherDeviceCodeA;
	private EditText accountMenuLinkOtherDeviceCodeB;
	private EditText accountMenuLinkOtherDeviceCodeC;
	private EditText accountMenuLinkOtherDeviceCodeD;
	/**
	 * Set by validateMGTokenForGcid and read later by migrationForGcid, so the migration request
	 * carries the code as it was when it was validated.
	 */
	private String mgToken;

	private TextView accountMenuLinkOtherDeviceCodeDesc;
	private Button accountMenuLinkOtherDeviceCodeBtn;

	/**
	 * Shared by all four boxes: it caps length at 4, upper-cases letters and drops any inserted
	 * chunk that is not made only of letters and digits.
	 */
	private InputFilter[] inputFilter = new InputFilter[] {
		new InputFilter.LengthFilter(EDIT_TEXT_LENGTH_FILTER),
		new InputFilter.AllCaps(),
		new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The whole incoming chunk must match, so a paste such as "AB-1" is rejected
				// entirely rather than trimmed to "AB1".
				Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");

				if (!ps.matcher(source).matches()) {
					return "";
				}
				return source;
			}
		}
	};

	/**
	 * One watcher serves all four boxes, so it finds the edited box through the focused view
	 * rather than through the Editable.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable edit) {
			// This is the length of the edited box only, while the button state depends on the
			// joined length of all four boxes.
			int length = edit.toString().length();
			View cView = getCurrentFocus();
			if(cView != null) {
				// With boxes holding 4, 4, 4 and 3 characters the joined code is 15 long, so the
				// button stays disabled and grey; the 16th character enables it.
				if (getMgToken().length() >= MGTOKEN_LENGTH) {
					accountMenuLinkOtherDeviceCodeBtn.setEnabled(true);
					// Adding a fully transparent colour leaves the background unchanged, which
					// removes the grey MULTIPLY tint applied when the button is disabled.
					accountMenuLinkOtherDeviceCodeBtn.getBackground().setColorFilter(Color.parseColor("#00000000"), PorterDuff.Mode.ADD);
				} else {
					accountMenuLinkOtherDeviceCodeBtn.setEnabled(false);
					accountMenuLinkOtherDeviceCodeBtn.getBackground().setColorFilter(Color.parseColor("#ffaaaaaa"), PorterDuff.Mode.MULTIPLY);
				}

				// A full box hands focus to the next box, and a full last box hands it to the
				// button, so the code can be typed without tapping between fields.
				if (cView.getId() == R.id.account_menu_link_other_device_code_a) {
					if (length == 4) {
						accountMenuLinkOtherDeviceCodeB.requestFocus();
					}
				} else if (cView.getId() == R.id.account_menu_link_other_device_code_b) {
					if (length == 4) {
						accountMenuLinkOtherDeviceCodeC.requestFocus();
					}
				} else if (cView.getId() == R.id.account_menu_link_other_device_code_c) {
					if (length == 4) {
						accountMenuLinkOtherDeviceCodeD.requestFocus();
					}
				} else if (cView.getId() == R.id.account_menu_link_other_device_code_d) {
					if (length == 4) {
						accountMenuLinkOtherDeviceCodeBtn.requestFocus();
					}
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	};

	public NPAccountConfirmCodeDialog(Activity activity, NPListener listener) {
		super(activity, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account_menu_link_other_device_code);
		setFrame();
		setLayout();
		setOnClickListener();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Going back reopens NPAccountMenuLinkDialog unless isProcessing is set.
		if (isProcessing == false) {
			NPAccountMenuLinkDialog accountMenuLinkDialog = new NPAccountMenuLinkDialog(mActivity, listener);
			accountMenuLinkDialog.show();
		}
	}

	@Override
	public void onBackBtnClick() {
		super.onBackBtnClick();
	}

	@Override
	public void onCloseBtnClick() {
		super.onCloseBtnClick();
	}

	private void setLayout() {
		setTitle(localeManager.getString(R.string.npres_account_menu_add_device_btn));

		accountMenuLinkOtherDeviceCodeDesc = (TextView) findViewById(R.id.account_menu_link_other_device_code_desc);
		accountMenuLinkOtherDeviceCodeBtn = (Button) findViewById(R.id.account_menu_link_other_device_code_btn);
	
		accountMenuLinkOtherDeviceCodeDesc.setText(localeManager.getString(R.string.npres_account_menu_receive_link_other_device_code_desc));
		accountMenuLinkOtherDeviceCodeBtn.setText(localeManager.getString(R.string.confirm));
		accountMenuLinkOtherDeviceCodeA = (EditText) findViewById(R.id.account_menu_link_other_device_code_a);
		accountMenuLinkOtherDeviceCodeA.setPrivateImeOptions("defaultInputmode=english;");
		accountMenuLinkOtherDeviceCodeA.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		accountMenuLinkOtherDeviceCodeA.setSingleLine(true);
		accountMenuLinkOtherDeviceCodeA.setFilters(inputFilter);
		accountMenuLinkOtherDeviceCodeA.addTextChangedListener(textWatcher);

		accountMenuLinkOtherDeviceCodeB = (EditText) findViewById(R.id.account_menu_link_other_device_code_b);
		accountMenuLinkOtherDeviceCodeB.setPrivateImeOptions("defaultInputmode=english;");
		accountMenuLinkOtherDeviceCodeB.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		accountMenuLinkOtherDeviceCodeB.setSingleLine(true);
		accountMenuLinkOtherDeviceCodeB.setFilters(inputFilter);
		accountMenuLinkOtherDeviceCodeB.addTextChangedListener(textWatcher);

		accountMenuLinkOtherDeviceCodeC = (EditText) findViewById(R.id.account_menu_link_other_device_code_c);
		accountMenuLinkOtherDeviceCodeC.setPrivateImeOptions("defaultInputmode=english;");
		accountMenuLinkOtherDeviceCodeC.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		accountMenuLinkOtherDeviceCodeC.setSingleLine(true);
		accountMenuLinkOtherDeviceCodeC.setFilters(inputFilter);
		accountMenuLinkOtherDeviceCodeC.addTextChangedListener(textWatcher);

		accountMenuLinkOtherDeviceCodeD = (EditText) findViewById(R.id.account_menu_link_other_device_code_d);
		accountMenuLinkOtherDeviceCodeD.setPrivateImeOptions("defaultInputmode=english;");
		accountMenuLinkOtherDeviceCodeD.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		accountMenuLinkOtherDeviceCodeD.setSingleLine(true);
		accountMenuLinkOtherDeviceCodeD.setFilters(inputFilter);
		accountMenuLinkOtherDeviceCodeD.addTextChangedListener(textWatcher);

		// These colour overrides are applied only when set, and Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		if (NXStringUtil.isNotNull(textColor)) {
			accountMenuLinkOtherDeviceCodeDesc.setTextColor(Color.parseColor(textColor));
		}

		if (NXStringUtil.isNotNull(btnTextColor)) {
			accountMenuLinkOtherDeviceCodeBtn.setTextColor(Color.parseColor(btnTextColor));
		}

		setImage(accountMenuLinkOtherDeviceCodeBtn, BUTTON_IMG_NAME);
		// The button starts grey; the text watcher clears the tint once the joined code reaches 16
		// characters.
		accountMenuLinkOtherDeviceCodeBtn.getBackground().setColorFilter(Color.parseColor("#ffaaaaaa"), PorterDuff.Mode.MULTIPLY);
	}

	@Override
	protected void setOnClickListener() {
		super.setOnClickListener();

		// Enter on the last box starts validation on key-up, and returning false lets the key
		// event go on to normal handling.
		accountMenuLinkOtherDeviceCodeD.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						validateMGTokenForGcid();
					}
				}
				return false;
			}
		});

		accountMenuLinkOtherDeviceCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs only when the base class's isClickable returns true.
				if (isClickable()) {
					validateMGTokenForGcid();
				}
			}
		});
	}


	private void validateMGTokenForGcid() {
		mgToken = getMgToken();

		// A code that is not exactly 16 characters after spaces are stripped is ignored without a
		// request, e.g. Enter pressed with 15 characters typed.
		if (NXStringUtil.isNotNull(mgToken) && mgToken.length() == MGTOKEN_LENGTH) {
			validateMGTokenForGcid(mgToken, new NPListener() {

				@Override
				public void onResult(NXToyResult result) {
					// errorCode 0 counts as success and leads to the confirm alert; any other code
					// shows the server's errorText.
					if (result.errorCode == 0) {
						showConfirmDialog();
					} else {
						errorAlertDialog(result.errorText);
					}
				}
			});
		}
	}

	/**
	 * Wraps the request callback so the caller receives the raw result through an NPListener.
	 */
	private void validateMGTokenForGcid(String mgToken, final NPListener listener) {
		NXToyRequestListener validateMGTokenRequestCompletionCallback = new NXToyRequestListener() {

			public void onComplete(NXToyResult result) {
				listener.onResult(result);
			}
		};

		NXToyValidateMGTokenRequest validateMGTokenRequest = new NXToyValidateMGTokenRequest(mgToken);
		NXToyRequestPostman.getInstance().postRequest(validateMGTokenRequest, validateMGTokenRequestCompletionCallback);
	}

	/**
	 * Joins the boxes in order A, B, C, D; the same value drives both the button state and the
	 * request.
	 */
	private String getMgToken() {
		String tempString = accountMenuLinkOtherDeviceCodeA.getText().toString();
		tempString += accountMenuLinkOtherDeviceCodeB.getText().toString();
		tempString += accountMenuLinkOtherDeviceCodeC.getText().toString();
		tempString += accountMenuLinkOtherDeviceCodeD.getText().toString();
		// Spaces are stripped from the joined string, so the length checks count only non-space
		// characters.
		tempString = tempString.replace(" ", "");
		return tempString;
	}

	private void showConfirmDialog() {
		// runOnUiThread posts the alert to the UI thread, whichever thread delivered the
		// validation result.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				String message = localeManager.getString(R.string.npres_account_menu_receive_link_other_device_check_desc);
				String yes = localeManager.getString(R.string.confirm);
				String no = localeManager.getString(R.string.npres_cancel);
				builder.setMessage(message);
				builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button starts migration; cancel just closes the alert
						// and leaves the code dialog open for another try.
						migrationForGcid();
					}
				});
				builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}); 

	}

	private void migrationForGcid() {
		// mgToken is filled during validation; if it is null, no migration request is sent.
		if (NXStringUtil.isNotNull(mgToken)) {
			migrationForGcid(new NPListener() {
				
				@Override
				public void onResult(NXToyResult result) {
					// This is the listener given to the constructor, not the parameter of the
					// overload below; it gets every result, success or failure, and the dialog is
					// then dismissed.
					listener.onResult(result);
					onDismiss();
				}
			});
		}
	}

	private void migrationForGcid(final NPListener listener) {
		
		NXToyRequestListener migrationForGcidRequestCompletionCallback = new NXToyRequestListener() {
			
			public void onComplete(NXToyResult result) {
				// The session is updated before the listener is called, so code that reacts to a
				// successful result already sees the new npsn, token and login type.
				if (result.errorCode == 0) {
					// The cast to NXToyMigrationForGcidResult is made only in the success branch.
					NXToyMigrationForGcidResult migrationForGcidResult = (NXToyMigrationForGcidResult)result;
					NXToySession toySession = sessionManager.getSession();
					toySession.setNpsn(migrationForGcidResult.result.npsn);
					toySession.setNPToken(migrationForGcidResult.result.npToken);
					toySession.setType(NXToyLoginType.LoginTypeGameCenter.getValue());
					// The session's GcId is copied into GpgId, and then GcId is written back with
					// its own value.
					toySession.setGpgId(toySession.getGcId());
					toySession.setGcId(toySession.getGcId());
				}
				
				listener.onResult(result);
			}
		};

		NXToyMigrationForGcidRequest migrationForGcidRequest = 
				new NXToyMigrationForGcidRequest(this.mgToken, sessionManager.getSession().getGcId());
		NXToyRequestPostman.getInstance().postRequest(migrationForGcidRequest, migrationForGcidRequestCompletionCallback);
	}
	
	/**
	 * Shows the server's error text with a single button that only closes the alert, leaving the
	 * code boxes as they were.
	 */
	private void errorAlertDialog(final String errorMessage) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				String yes = localeManager.getString(R.string.confirm);
				builder.setMessage(errorMessage);
				builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
}
