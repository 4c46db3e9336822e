/*
 * Opens the sign-up web page with values filled in from outside. newInstance stores the theme,
 * session, email and nickname in the arguments, and onCreateDialog reads the two values back and
 * hands them to initNXJoin.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class NPNXComSignUpWebDialog extends NPNXComWebDialog {
	public static final String TAG = "NPNXComSignUpWebDialog"; 

	public static final String KEY_EMAIL_ID = "emailId"; 
	public static final String KEY_NICK_NAME = "nickName";

	public static NPNXComSignUpWebDialog newInstance(Activity activity, String session, String emailId, String nickName) {
		NPNXComSignUpWebDialog d = new NPNXComSignUpWebDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString("session", session);
		args.putString(KEY_EMAIL_ID, emailId);
		args.putString(KEY_NICK_NAME, nickName);
		d.setArguments(args);
		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);

		if (d == null)
			dismiss();
		else {
			String emailId = getArguments().getString(KEY_EMAIL_ID);
			String nickName = getArguments().getString(KEY_NICK_NAME);
			// NPNXComSignUpSelectDialog fills these from a Google account, passing the email as
			// emailId and the person name as nickName.
			initNXJoin(emailId,nickName);
		}
		return d;
	}


}
