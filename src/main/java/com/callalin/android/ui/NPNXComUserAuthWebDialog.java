/*
 * Opens the user authentication web dialog. newInstance stores the theme, an appcrypt string and
 * the session in the arguments, and onCreateDialog calls initNXAuth once the base dialog exists.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class NPNXComUserAuthWebDialog extends NPNXComWebDialog {

	public static final String TAG = "NPNXComUserAuthWebDialog"; 
	
	public static NPNXComUserAuthWebDialog newInstance(Activity activity, String appcrypt, String session) {
        
		NPNXComUserAuthWebDialog d = new NPNXComUserAuthWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString("appcrypt", appcrypt);
        args.putString("session", session);
        d.setArguments(args);
        return d;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);

		// A null dialog from the base class dismisses the fragment and skips initNXAuth.
		if (d == null)
			dismiss();
		else {
			initNXAuth();
		}
		return d;
	}
}
