/*
 * Shows a full-screen dialog where the user enters an email address to request a password reset.
 * newInstance packs the email and a JSON session into the arguments, and onCreateDialog reads them
 * back, prefills the input and wires the buttons. The reset button or the keyboard's Done action
 * validates the address and posts a reset request through NXToyRequestPostman while a progress
 * dialog is shown. On success the email, the re-serialized session and the result listener go to
 * NPEmailResetPasswordSuccessDialog and this dialog dismisses itself; on failure the server's
 * error text appears in a toast. A keyboard detector view hides the top container while the soft
 * keyboard is up, through delayed runnables on a shared Handler that onDestroy clears.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.npaccount.auth.request.NXToyRequestResetPasswordNPAARequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailResetPasswordDialog extends NPDialogBase implements NXEditText.NPTextChangedListener, TextView.OnEditorActionListener {

	public final static String TAG = "NPEmailResetPasswordDialog";

	/**
	 * Argument keys written by newInstance and read in onCreateDialog;
	 * NPEmailResetPasswordSuccessDialog uses the same key strings, so a session JSON can pass
	 * between the two dialogs unchanged.
	 */
	public static final String KEY_EMAIL_ID = "emailId";
	public static final String KEY_SESSION = "session";

	//localization
	private NPLocalizedStringWrapper stringWrapper;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the dialog, so the
	 * runnables below run on that thread when they change topContainer's visibility.
	 */
	private Handler topLayoutHandler = new Handler();
	/**
	 * Posted 100 ms after the keyboard detector reports the keyboard hidden; the delay lets the
	 * resize settle before the header reappears.
	 */
	private Runnable topLayoutShowRunnable = new Runnable() {		
		@Override
		public void run() {
			topContainer.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Posted 100 ms after the keyboard is reported shown, giving the input area the header's space
	 * while the user types.
	 */
	private Runnable topLayoutGoneRunnable = new Runnable() {		
		@Override
		public void run() {
			topContainer.setVisibility(View.GONE);
		}
	};

	//ui
	private NXSoftKeyboardDectectorView softKeyboardDecectorView;
	/**
	 * Holds the email-format warning; it is hidden at start and again whenever the input becomes
	 * empty.
	 */
	private TextView messageAreaTextView;
	private NXEditText emailInputEditText;
	private TextView resetPasswordButton;

	//session
	private NXToySession session;

	/**
	 * Receives cancel and back results and is handed on to the success dialog; the back and close
	 * paths here call it without a null check, so it has to be set before the dialog is shown.
	 */
	private NPEmailListener resultListener;
	private View topContainer;
	private View midContainer;
			
	/**
	 * Values travel through the arguments Bundle rather than fields, and onCreateDialog reads them
	 * back from there.
	 */
	public static NPEmailResetPasswordDialog newInstance(Activity activity, String emailId, String jsonSession){
		
		NPEmailResetPasswordDialog dialog = new NPEmailResetPasswordDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_EMAIL_ID, emailId);
		args.putString(KEY_SESSION, jsonSession);
		dialog.setArguments(args);
		
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// When the base class yields no dialog there is nothing to build, so the fragment
		// dismisses itself and returns null.
		if(dialog == null){
			dismiss();
			return null;
		}


		dialog.setContentView(R.layout.reset_passwd);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// keep only the fullscreen and inset-decor flags
		lp.flags &= (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		// The masked flags only take effect once written back with setAttributes; any other flag
		// set on the window, such as FLAG_DIM_BEHIND, ends up cleared.
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		//localization
		stringWrapper = new NPLocalizedStringWrapper(this.activity);

		// Added at full size as extra content below so it can observe layout changes caused by the
		// soft keyboard.
		softKeyboardDecectorView = new NXSoftKeyboardDectectorView(this.activity);
		//Get session and emailId
		setSession(this.getArguments().getString(KEY_SESSION));
		String fedEmailId = this.getArguments().getString(KEY_EMAIL_ID);

		topContainer = dialog.findViewById(R.id.topContainer);
		midContainer = dialog.findViewById(R.id.midContainer);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		messageAreaTextView = (TextView) dialog.findViewById(R.id.tvMessageArea);
		emailInputEditText = (NXEditText)dialog.findViewById(R.id.etEmailInput);
		resetPasswordButton = (TextView)dialog.findViewById(R.id.btResetPasswd);
		RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

		//localization
		title.setText(stringWrapper.getString(R.string.np_email_reset_password_title));
		emailInputEditText.setHint(stringWrapper.getString(R.string.np_email_login_email_input_hint));
		emailInputEditText.setTextColorHint(0xff888888);
		// Text changes toggle the reset button in onTextChanged, and editor actions go to
		// onEditorAction, where Done starts the reset.
		emailInputEditText.setListener(this);
		emailInputEditText.setEditorActionListener(this);

		// IME_ACTION_DONE is the action onEditorAction checks for; NO_EXTRACT_UI stops the
		// full-screen extract editor from covering the dialog in landscape.
		emailInputEditText.setImeOption(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		emailInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailInputEditText.setFocus();
		emailInputEditText.setText(fedEmailId);
		resetPasswordButton.setText(stringWrapper.getString(R.string.np_btn_reset_password));
		//localization

		messageAreaTextView.setVisibility(View.GONE);
		
		dialog.addContentView(softKeyboardDecectorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		softKeyboardDecectorView.setOnShownKeyboard(new NXSoftKeyboardDectectorView.OnShownKeyboardListener() {
			
			@Override
			public void onShowSoftKeyboard() {
				topLayoutHandler.postDelayed(topLayoutGoneRunnable,100);
			}
		});
		
		softKeyboardDecectorView.setOnHiddenKeyboard(new NXSoftKeyboardDectectorView.OnHiddenKeyboardListener() {
			
			@Override
			public void onHiddenSoftKeyboard() {
				topLayoutHandler.postDelayed(topLayoutShowRunnable,100);
			}
		});

		resetPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// runOnUiThread runs the task immediately when already on the UI thread, which a
				// click handler is.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onResetPassword();
					}
				});
			}
		});

		//touch event handling of back buttons
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close reports error code 90201 "user cancel" tagged with the email login type,
				// and also places the same result as JSON under "toyresult" in the extras.
				Bundle extraData = new Bundle();
				NXToyResult toyResult = new NXToyResult(90201, "user cancel", "user cancel");
				toyResult.requestTag = NXToyLoginType.LoginTypeEmail.getValue();
				extraData.putString("toyresult", NXJsonUtil.toJsonString(toyResult));
				resultListener.onComplete(toyResult.errorCode, toyResult.errorText, extraData);
				dismiss();
			}
		});

		return dialog;
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while a reset request is in flight; the progress dialog is shown in
		// onResetPassword and dismissed only in the request callback.
		if(this.progressDialog.isShowing() == true) {
			return;
		}

		// Reports CODE_BACK_CLICK with no extras, unlike the close button, before the base class
		// handles the back press.
		resultListener.onComplete(NPEmail.CODE_BACK_CLICK, "user cancel"+ "(onClickBackButton)", null);
		super.onBackPressed();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Containers and the detector view are shown again on resume, mirroring onPause.
		topContainer.setVisibility(View.VISIBLE);
		midContainer.setVisibility(View.VISIBLE);
		softKeyboardDecectorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		topContainer.setVisibility(View.GONE);
		midContainer.setVisibility(View.GONE);
		softKeyboardDecectorView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pending show/hide runnables are dropped so they cannot touch topContainer after the
		// dialog is destroyed.
		topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
		topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
		topLayoutHandler = null;
	}	

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action is consumed; any other action returns false and falls back to
		// default handling.
		boolean result = false;

		// soft keyboard done button
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			onResetPassword();
			result = true;
		}

		return result;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any non-empty text enables the button; clearing the field also clears and hides the
		// format warning.
		if(s.length() > 0) {
			resetPasswordButton.setEnabled(true);

		} else {

			messageAreaTextView.setText("");
			messageAreaTextView.setVisibility(View.GONE);
			resetPasswordButton.setEnabled(false);
		}
	}

	public void setResultListener(NPEmailListener listener) {
		this.resultListener= listener;
	}

	private void onResetPassword() {
		final String emailId = emailInputEditText.getText();
		boolean emailFormatValidate = false;

		// Addresses longer than 50 characters are rejected before the format check, so a
		// well-formed 51-character address still fails.
		if(emailId.length() > 50) {
			emailFormatValidate = false;
		} else {
			emailFormatValidate = NXStringUtil.isValidEmail(emailId);
		}

		if(emailFormatValidate)
		{
			messageAreaTextView.setText("");
			messageAreaTextView.setVisibility(View.GONE);

			// The progress dialog stays up until the callback below dismisses it, whatever the
			// outcome.
			progressDialog.show();

			NXToyRequestListener onCompletion= new NXToyRequestListener() {

				@Override
				public void onComplete(NXToyResult result) {
					progressDialog.dismiss();
					// An errorCode of 0 means the request succeeded; any other code shows
					// result.errorText to the user.
					if(result.errorCode == 0) {
						moveToSuccessPage(emailId);
					} else {
						showToastMessage(result.errorText);
					}
				}
			};

			NXToyRequestResetPasswordNPAARequest postData = new NXToyRequestResetPasswordNPAARequest(emailId);			
			NXToyRequestPostman.getInstance().postRequest(postData, onCompletion);			

		} else {			
			// An invalid address sends no request; the warning is shown and the input gets the
			// form_fail background.
			messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_reset_check_email_format_warning_msg));
			messageAreaTextView.setVisibility(View.VISIBLE);
			emailInputEditText.setBackgroundResource(R.drawable.form_fail);
		}
	}

	/**
	 * The session is turned back into JSON so the success dialog can hand it back if the user
	 * returns here; the next dialog is shown before this one is dismissed.
	 */
	private void moveToSuccessPage(String emailId) {

		Gson gson = new Gson();
		String jsonSession = gson.toJson(session, NXToySession.class);

		NPEmailResetPasswordSuccessDialog successDialgo = NPEmailResetPasswordSuccessDialog.newInstance(this.activity, emailId,jsonSession);
		successDialgo.setResultListener(resultListener);
		successDialgo.showDialog(this.activity , NPEmailResetPasswordSuccessDialog.TAG);
		this.dismiss();
	}

	/**
	 * Posting through runOnUiThread lets this be called from whichever thread invokes the request
	 * callback.
	 */
	private void showToastMessage(final String message) {
		this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(NPEmailResetPasswordDialog.this.activity, message, Toast.LENGTH_LONG).show();
            }
        });
	}

	private void setSession(String jsonSession) {

		// NXStringUtil.isNotNull decides between parsing the argument and starting a new session.
		if(NXStringUtil.isNotNull(jsonSession) == true) {
			this.session = NXJsonUtil.fromObject(jsonSession, NXToySession.class);
		} else {//신규 세션 생성
			this.session = new NXToySession();
		}
	}
}
