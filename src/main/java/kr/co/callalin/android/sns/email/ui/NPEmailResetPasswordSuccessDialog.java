/*
 * Shows the full-screen confirmation after a password reset request succeeded, with the email
 * address inserted into the sub-message. The email and session JSON come from arguments set by
 * newInstance and are kept as strings, so pressing back can rebuild NPEmailResetPasswordDialog
 * with the same values and result listener. The go-back button reports CODE_BACK_CLICK and the
 * close button reports a 90201 "user cancel" result with JSON extras, each only when a listener is
 * set, and both then dismiss the dialog.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailResetPasswordSuccessDialog extends NPDialogBase {
	
	public final static String TAG = "NPEmailResetPasswordSuccessDialog";
	
	public static final String KEY_EMAIL_ID = "emailId";
	public static final String KEY_SESSION = "session";

	/**
	 * Kept so onBackPressed can recreate the reset dialog with the address the user submitted.
	 */
	private String emailId;
	/**
	 * Stored as the raw JSON string, never parsed here, and passed unchanged to the reset dialog.
	 */
	private String session;

	/**
	 * May be null; the go-back and close handlers check it before reporting.
	 */
	private NPEmailListener resultListener;
			
	/**
	 * Same argument layout as NPEmailResetPasswordDialog.newInstance, so either dialog can build
	 * the other from its stored values.
	 */
	public static NPEmailResetPasswordSuccessDialog newInstance(Activity activity, String emailId, String jsonSession){
		
		NPEmailResetPasswordSuccessDialog dialog = new NPEmailResetPasswordSuccessDialog();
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
		
		// When the base class yields no dialog, the fragment dismisses itself and returns null.
		if(dialog == null){
			dismiss();
			return null;			
		}
		
				
		dialog.setContentView(R.layout.reset_passwd_success);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// keep only the fullscreen and inset-decor flags
		lp.flags &= (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		// Writing the masked attributes back clears every window flag except fullscreen and
		// inset-decor, matching the reset dialog.
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		NPLocalizedStringWrapper stringWrapper = new NPLocalizedStringWrapper(this.activity);

		emailId = this.getArguments().getString(KEY_EMAIL_ID);

		session = this.getArguments().getString(KEY_SESSION);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView mainMessage = (TextView) dialog.findViewById(R.id.tvMainMessage);
		TextView messageArea = (TextView) dialog.findViewById(R.id.tvMessageArea);
		NXCommmonButton goLoginButton = (NXCommmonButton)dialog.findViewById(R.id.btGoBack);
		RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

		title.setText(stringWrapper.getString(R.string.np_email_reset_password_title));
		mainMessage.setText(stringWrapper.getString(R.string.np_email_reset_success_msg));
		// The submitted address is substituted into the localized sub-message pattern with
		// String.format.
		messageArea.setText(String.format(stringWrapper.getString(R.string.np_email_reset_success_sub_msg), emailId));
		goLoginButton.setText(stringWrapper.getString(R.string.np_btn_go_back));

		goLoginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Reports CODE_BACK_CLICK with an empty message and no extras; this button only
				// reports and dismisses, and does not reopen the reset dialog.
				if(resultListener != null)
					resultListener.onComplete(NPEmail.CODE_BACK_CLICK, "", null);

				NPEmailResetPasswordSuccessDialog.this.dismiss();
			}
		});

		//back button event
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		//close button event
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Builds the same 90201 "user cancel" result as the reset dialog's close button,
				// with the JSON copy under "toyresult" in the extras.
				if(resultListener != null) {

					Bundle extraData = new Bundle();
					NXToyResult toyResult = new NXToyResult(90201, "user cancel", "user cancel");
					toyResult.requestTag = NXToyLoginType.LoginTypeEmail.getValue();
					extraData.putString("toyresult", NXJsonUtil.toJsonString(toyResult));
					resultListener.onComplete(toyResult.errorCode, toyResult.errorText, extraData);
				}

				NPEmailResetPasswordSuccessDialog.this.dismiss();
			}
		});
		
		return dialog;		
	}

	@Override
	public void onBackPressed()
	{
		// Back returns to the reset form prefilled with the stored address and session; the new
		// dialog is shown before this one is dismissed.
		NPEmailResetPasswordDialog resetPasswordDialog = NPEmailResetPasswordDialog.newInstance(this.activity, emailId, session);
		resetPasswordDialog.setResultListener(resultListener);
		resetPasswordDialog.showDialog(this.activity , NPEmailResetPasswordSuccessDialog.TAG);
		this.dismiss();
	}

	public void setResultListener(NPEmailListener listener) {
		this.resultListener = listener; 
	}
}
