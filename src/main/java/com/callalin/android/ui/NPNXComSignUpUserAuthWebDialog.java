/*
 * Opens a web dialog for user authentication during sign-up. newInstance stores the theme, the
 * session, the target URL and the post data in the arguments, and onCreateDialog passes the URL
 * and post data to initNXJoinAuth.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class NPNXComSignUpUserAuthWebDialog extends NPNXComWebDialog {

	public static final String TAG = "NPNXComSignUpUserAuthWebDialog"; 

	public static final String KEY_POST_DATA = "postData";
	public static final String KEY_URL = "url";
	
	public static NPNXComSignUpUserAuthWebDialog newInstance(Activity activity, String session, String url, String postData) {
		NPNXComSignUpUserAuthWebDialog d = new NPNXComSignUpUserAuthWebDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString("session", session);
		args.putString(KEY_URL, url);
		args.putString(KEY_POST_DATA, postData);
		d.setArguments(args);
		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);

		// If the base class gives no dialog, the fragment dismisses itself and returns null,
		// skipping the page setup.
		if (d == null)
			dismiss();
		else {
			String url = getArguments().getString(KEY_URL);
			String postData = getArguments().getString(KEY_POST_DATA);
			initNXJoinAuth(url,postData);
		}
		return d;
	}




}
