/*
 * Builds a web dialog for finding a lost ID or password. newInstance packs the theme, the search
 * type and the session string into the fragment arguments, and onCreateDialog reads the type back
 * to choose which page setup to run.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;

public class NPNXComSearchIDPWDialog extends NPNXComWebDialog {

	public static final String TAG = "NPNXComSearchIDPWDialog"; 

	public static final int CODE_SEARCH_TYPE_ID = 0;
	public static final int CODE_SEARCH_TYPE_PW = 1;
	
	public static final String KEY_SEARCH_TYPE = "searchType";	// Search.ID = 0, Search.PW = 1
	
	private NPAuthListener resultListener;
	
	public static NPNXComSearchIDPWDialog newInstance(Activity activity,  String session, int searchType) {
        
		NPNXComSearchIDPWDialog d = new NPNXComSearchIDPWDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putInt(KEY_SEARCH_TYPE, searchType);
        args.putString("session", session);
        d.setArguments(args);
        return d;
    }
	
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);

		// When the base class yields no dialog, the fragment dismisses itself and returns null.
		if (d == null)
			dismiss();
		else {
			// A missing searchType falls back to ID search, and any value other than 0 or 1 runs
			// neither setup, leaving the base dialog as built.
			int searchType = getArguments().getInt(KEY_SEARCH_TYPE, CODE_SEARCH_TYPE_ID);  // 0 : ID Find, 1: PW Find
			
			if(searchType == CODE_SEARCH_TYPE_ID){
				initSearchID();
			}else if(searchType == CODE_SEARCH_TYPE_PW){
				initSearchPW();
			}
			
		}
		return d;
	}

	@Override
	public void setResultListener(NPAuthListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	public String loadingMessage() {
		return getString(R.string.progress_loading);
	}
}
