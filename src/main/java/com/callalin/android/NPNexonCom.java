/*
 * Implements an auth plugin whose login state is a JSON login result kept in the plugin's
 * preferences under one key. login shows a login dialog in mode 0, passing it a Google sign-in
 * helper that is created once and then reused. It saves the dialog's result string only when the
 * parsed errorCode is 0, then passes every outcome on to the caller. isConnect and getUserInfo
 * treat the user as connected only when that stored string is non-empty, and logout blanks it. The
 * last two methods open other dialogs that report straight to the caller's listener without
 * touching stored state.
 */
package com.callalin.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.android.ui.NPGetNexonSNDialog;
import com.callalin.android.ui.NPNXComLoginDialog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NPNexonCom extends NPAuthPlugin {

    public static String SERVICE_NAME = "nexon";
    /**
     * Preference key holding the saved login result JSON; an empty string here means logged out,
     * which is exactly what isConnect tests.
     */
    private static final String NPSNS_PREF_NXCOM = "nxcom";

    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TOY_SESSION = "toysession";

    /**
     * Created from the activity of the first login call and then reused by every later login
     * dialog.
     */
    public NPGoogleSignIn googleSignIn;

	public NPNexonCom(Context context) {
		super(context);
	}

	@Override
	public void login(final Activity activity, final NPAuthListener listener) {
        if(googleSignIn == null){
            googleSignIn = new NPGoogleSignIn(activity);
        }

        // Mode 0 of the shared login dialog, as opposed to mode 1 used by queryNpsn; extraData
        // comes from the plugin base class.
        NPNXComLoginDialog dlg = NPNXComLoginDialog.newInstance(activity, 0, extraData);
        dlg.setResultListener(new NPAuthListener() {

            @Override
            public void onResult(int errorCode, String errorText, Bundle resultData) {
                String toyresultString = resultData.getString(KEY_TOY_RESULT);
                // The result JSON is parsed only to check its errorCode; the raw string, not the
                // parsed object, is what gets saved.
                NXToyLoginResult result = NXJsonUtil.fromObject(toyresultString, NXToyLoginResult.class);
                if(result.errorCode == 0){
                    // Saving only on success keeps isConnect reporting disconnected after a failed
                    // attempt; commit writes the value synchronously.
                    getEditor().putString(NPSNS_PREF_NXCOM, toyresultString).commit();
                }
                // The caller hears every outcome, success or failure, with the dialog's original
                // bundle.
                listener.onResult(errorCode, errorText, resultData);
            }

        });
        dlg.setGoogleSignIn(googleSignIn);
        dlg.showDialog(activity, "NPNXComLoginDialog");
	}

	@Override
	public void logout(Context activity, NPAuthListener listener) {

        // save token : clear
        getEditor().putString(NPSNS_PREF_NXCOM,"").commit();

        // The listener is optional only here; the other methods call theirs without a null check.
        if (listener != null) {
            listener.onResult(0, null, null);
        }
	}

	@Override
	public void getUserInfo(Context context, final NPAuthListener listener) {

        // User info is only the connection check, and the bundle forwarded from isConnect is null
        // in both of its branches.
        isConnect(context, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorText, Bundle resultData) {
                listener.onResult(errorCode, errorText, resultData);
            }
        });
	}

	@Override
	public void getFriends(Context activity, boolean requestNextPage, NPAuthFriendsListener listener) {
        // Friends are not offered: the method answers at once with code 90200, no next-page flag
        // and no list.
        listener.onResult(90200, null, false, null);
	}

	@Override
	public void getAccessToken(Context context, NPAuthListener listener) {
        Bundle bundle = new Bundle();
        // This plugin keeps no tokens, so both keys come back as empty strings along with a
        // success code.
        bundle.putString("KEY_ACCESSTOKEN", "");
        bundle.putString("KEY_SECRETTOKEN", "");

        listener.onResult(0, null, bundle);
	}

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        String sessionFromPref = getPref().getString(NPSNS_PREF_NXCOM, "");
        // A missing stored value reads as an empty string and gives 90200; any non-empty stored
        // string counts as connected, without re-checking its contents.
        if(NXStringUtil.isNull(sessionFromPref)){
            listener.onResult(90200, null, null);
        } else {
            listener.onResult(0, null, null);
        }
    }


    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

    /**
     * Shows the login dialog in mode 1 and hands its result straight to the caller, so nothing is
     * saved to preferences here.
     */
    public void queryNpsn(final Activity activity, NPAuthListener listener) {
        NPNXComLoginDialog dlg = NPNXComLoginDialog.newInstance(activity, 1, extraData);
        dlg.setResultListener(listener);
        dlg.showDialog(activity, "NPNXComLoginDialog");
    }

    public void getNexonSN(final Activity activity, NPAuthListener listener) {
        // The plugin's extraData string becomes the dialog's session argument.
        NPGetNexonSNDialog dlg = NPGetNexonSNDialog.newInstance(activity, extraData);
        dlg.setResultListener(listener);
        dlg.showDialog(activity, NPGetNexonSNDialog.TAG);
    }
    
}
