/*
 * Shows a full-screen sign-up choice with email, Google and close buttons, all labelled through
 * the stored locale. The session JSON given to newInstance is parsed in onCreateDialog and kept in
 * a field, which the Google path later serializes back to JSON for the sign-up web dialog. The
 * email path fetches service info and then opens a browser join page whose needverify flag depends
 * on the reply. The Google path needs setGoogleSignIn to be called first, or its button does
 * nothing once Play services check out.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.npaccount.auth.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPNXComSignUpSelectDialog extends NPDialogBase {

	public static final String TAG = "NPNXComSignUpSelectDialog";
	public static final String KEY_SESSION = "session";
	private NPAuthListener resultListener;
	/**
	 * Filled by setSession during onCreateDialog, and serialized by nxsignup, so it is set before
	 * any button can reach it.
	 */
	private NXToySession session;
	/**
	 * Supplied by setGoogleSignIn; while it is null, the Google button does nothing beyond the
	 * Play services check.
	 */
	private NPGoogleSignIn googleSignIn;

	/**
	 * The session goes into the arguments Bundle, which Android keeps across fragment re-creation,
	 * and onCreateDialog parses it from there.
	 */
	public static NPNXComSignUpSelectDialog newInstance(Activity activity, String session) {
        NPNXComSignUpSelectDialog d = new NPNXComSignUpSelectDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity)); 
        args.putString(KEY_SESSION, session);
        d.setArguments(args);
        return d;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		if (d == null) {
			dismiss();
			d = null;
		}
		else {
			d.setContentView(com.callalin.npaccount.R.layout.nxjoin_select);
			// -1 is MATCH_PARENT for both width and height, so the dialog fills the window.
			d.getWindow().setLayout(-1, -1);
			// setSession always assigns the field, so session is never null when nxsignup
			// serializes it.
			setSession(getArguments().getString(KEY_SESSION));
			// The locale is read once here and reused for every label below.
			final String loc = NXToyCommonPreferenceController.getInstance().getLocale();
			TextView title = (TextView)d.findViewById(R.id.nxjoin_title);
			TextView googleDesc = (TextView)d.findViewById(R.id.nxjoin_gplus_description);
			Button emailBtn = (Button)d.findViewById(R.id.nxjoin_select_email_btn);
			Button googleBtn = (Button)d.findViewById(R.id.nxjoin_select_gplus_btn);
			Button mCloseButton = (Button) d.findViewById(R.id.nxcom_signup_close_btn);
			
			title.setText(NXLocalizedString.getText(activity, loc, R.string.nplogin_join_btn));
			googleDesc.setText(NXLocalizedString.getText(activity, loc, R.string.nxjoin_gplus_description));
			emailBtn.setText(NXLocalizedString.getText(activity, loc, R.string.nxjoin_email_btn));
			googleBtn.setText(NXLocalizedString.getText(activity, loc, R.string.nxjoin_gplus_btn));

			emailBtn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					nxComSignUpByEmail();
				}
			});
			
			googleBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nxComSignUpByGoogle();
				}
			});

			mCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}	
		return d;
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	public void setResultListener(NPAuthListener resultListener) {
		this.resultListener = resultListener;
	}
	
	public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
		this.googleSignIn = googleSignIn;
	}

	/**
	 * Shows the progress dialog, asks the server for service info, and opens the join page in a
	 * browser whatever the outcome; only the needverify query value differs.
	 */
	private void nxComSignUpByEmail(){
		if(progressDialog != null) {
			progressDialog.show();
		}
		NXToyRequestListener getSvcInfoRequestCompletionCallback = new NXToyRequestListener() {

			@Override
			public void onComplete(NXToyResult result) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						NXToyServiceInfoResult.ResultSet res = ((NXToyServiceInfoResult)result).result;
						// With errorCode 0, an nxkATL of 2 gives needverify=1 and any other value
						// gives needverify=0; a non-zero errorCode goes straight to needverify=0.
						if(result.errorCode == 0) {
							Uri mUri = Uri.parse("https://signup.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1&needverify="+((res.nxkATL == 2 ? "1" : "0")));
							Intent mSplashIntent = new Intent(Intent.ACTION_VIEW, mUri);         
							Bundle mExperimentalFlags = new Bundle();
							mExperimentalFlags.putBoolean("create_new_tab", true);
							mSplashIntent.putExtras(mExperimentalFlags);
							startActivity(mSplashIntent);
						} else {
							Uri mUri = Uri.parse("https://signup.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1&needverify=0");
							Intent mSplashIntent = new Intent(Intent.ACTION_VIEW, mUri);
							Bundle mExperimentalFlags = new Bundle();
							mExperimentalFlags.putBoolean("create_new_tab", true);
							mSplashIntent.putExtras(mExperimentalFlags);
							startActivity(mSplashIntent);
						}
					}
				});
			}
		};
		
		// The listener above runs when the postman delivers the reply, and it moves its browser
		// launch to the main thread through runOnUiThread.
		NXToyGetSvcInfoRequest getSvcInfoRequest = new NXToyGetSvcInfoRequest();
		NXToyRequestPostman.getInstance().postRequest(getSvcInfoRequest, getSvcInfoRequestCompletionCallback);
	}
	
	/**
	 * Checks Google Play services first: a resolvable problem shows the platform error dialog with
	 * the sign-in request code, and an unresolvable one is only logged.
	 */
	public void nxComSignUpByGoogle() {

		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		if (status != ConnectionResult.SUCCESS) {
			if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
				GoogleApiAvailability.getInstance().getErrorDialog(activity, status, NPGoogleSignIn.REQUEST_PLAY_SERVICES_RESOLUTION).show();
			} else {
				Log.i("GooglePlusLogin", "This device is not supported.");
			}
		} else {

			// Tries the current account first, and only if reading user info fails does it start
			// an interactive login and read user info again.
			if (googleSignIn != null) {
				googleSignIn.getUserInfo(activity, new NPAuthListener() {
					@Override
					public void onResult(int errorCode, String errorDetail, Bundle values) {
						NXLog.debug("getUserInfo errorCode = " + errorCode);
						if (errorCode == 0) {
							// The Bundle keys KEY_PERSON_NAME and KEY_EMAIL carry the name and
							// address; either may be null, which nxsignup handles.
							nxsignup(values.getString("KEY_PERSON_NAME"), values.getString("KEY_EMAIL"));
						} else {
							googleSignIn.login(activity, new NPAuthListener() {
								@Override
								public void onResult(int errorCode, String errorDetail, Bundle values) {
									final NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
									if (errorCode == 0) {

										googleSignIn.getUserInfo(activity, new NPAuthListener() {
											@Override
											public void onResult(int errorCode, String errorDetail, Bundle values) {
												if (errorCode == 0) {
													nxsignup(values.getString("KEY_PERSON_NAME"), values.getString("KEY_EMAIL"));
												} else {
													Toast.makeText(activity, NXLocalizedString.getText(activity, commonPreferenceController.getLocale(), R.string.nxjoin_gplus_read_userinfo_fail),
															Toast.LENGTH_SHORT).show();
												}
												// After a login started here, the account is logged
												// out once user info has been read, whether the read
												// succeeded or failed.
												googleSignIn.logout(activity, null);
											}
										});
									} else {
										// A failed login shows the same read-failure toast as a
										// failed second read.
										Toast.makeText(activity, NXLocalizedString.getText(activity, commonPreferenceController.getLocale(), R.string.nxjoin_gplus_read_userinfo_fail),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
				});
			}
		}
	}
	
	/**
	 * Opens the sign-up web dialog with the email as its emailId and the person name as its
	 * nickName, passing the session as JSON.
	 */
	private void nxsignup(String personName, String email) {
		Log.d("PLUSInfo", personName + " " + email);
		// Both values must be present; if either is null, the user gets a toast and no web dialog
		// opens.
		if(personName != null && email != null) {
			String _session = new Gson().toJson(session);
			NPNXComSignUpWebDialog signupWebDialog = NPNXComSignUpWebDialog.newInstance(activity, _session, email, personName);
			signupWebDialog.setResultListener(new NPAuthListener() {
				@Override
				public void onResult(int errorCode, String errorDetail, Bundle values) {
					// A non-zero result from the web dialog logs the Google account out, while
					// success leaves it signed in.
					if(errorCode != 0) {
						googleSignIn.logout(activity, null);
					}
				}
			});
			signupWebDialog.showDialog(activity, "NPNXComSignUpWebDialog");
		} else {
			final NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
			Toast.makeText(activity, NXLocalizedString.getText(activity, commonPreferenceController.getLocale(), R.string.nxjoin_gplus_read_userinfo_fail),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * When NXStringUtil.isNotNull rejects the string, a new NXToySession is used in place of a
	 * parsed one, so session is never left null.
	 */
	private void setSession(String sSession){
		if(NXStringUtil.isNotNull(sSession)){
			session = NXJsonUtil.fromObject(sSession, NXToySession.class);
		}else{
			session = new NXToySession();
		}
	}
}
