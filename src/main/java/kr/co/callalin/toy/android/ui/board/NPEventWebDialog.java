/*
 * Opens the URL passed to newInstance (stored under "url") in a full-screen web dialog, and sends
 * session and account headers with every load in place of the standard header set the other board
 * dialogs use.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;

public class NPEventWebDialog extends NPWebDialogFullScreen {

    public static final String TAG = "NPEventWebDialog";

    public static NPEventWebDialog newInstance(Activity activity,String url){
        NPEventWebDialog dialog = new NPEventWebDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString("url", url);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A fresh map is built on each load, so the headers reflect the current session. npsn goes out
     * as a decimal string and the OS as "Android_<release>", with the token, npa code, country
     * code and locale code next to them.
     */
    private Map<String,String> getEventToyExtraHeader(){

        Map<String,String> extraHearedr = new HashMap<String, String>();

        NPAccount account = NPAccount.getInstance();
        NXToySession session = NXToySessionManager.getInstance().getSession();

        extraHearedr.put("x-toy-npsn", String.valueOf(session.getNpsn()));
        extraHearedr.put("x-toy-nptoken", session.getNptoken());
        extraHearedr.put("x-toy-npacode", session.getNpaCode());
        extraHearedr.put("x-toy-country", account.getCountry().getCountryCode());
        extraHearedr.put("x-toy-language", account.getLocale().getLocaleCode());
        extraHearedr.put("x-toy-os", "Android_" + Build.VERSION.RELEASE);

        return extraHearedr;
    }

    @Override
    protected void loadURL(String url) {
        currentWebView.loadUrl(url,getEventToyExtraHeader());
    }

}
