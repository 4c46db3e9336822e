package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A sign-in provider (e-mail, NX.com, Google, Lego ID). The hub gives it the current session as
 * JSON (extraData) and logs in through it; the plug-in keeps its own state in the "NPSNSPref"
 * preferences, under keys of its own.
 */
public abstract class NPAuthPlugin {

    /**
     * The same file is shared by all plug-ins, so each must keep its keys distinct from the
     * others'.
     */
    private static final String PREF_NAME = "NPSNSPref";

    protected Context applicationContext;
    /** The current session (NXToySession) as JSON; the dialogs start from it. */
    protected String extraData;

    public NPAuthPlugin(Context context) {
        // Only the application context is kept, so a plug-in never holds on to an activity.
        this.applicationContext = context.getApplicationContext();
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * MODE_PRIVATE keeps the preferences file readable by this app only.
     */
    protected SharedPreferences getPref() {
        return applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor getEditor() {
        // Each call makes a new editor. Its changes take effect only after commit or apply on that
        // same editor.
        return getPref().edit();
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    /**
     * Unlike isConnect, this answers at once and takes no listener.
     */
    public abstract boolean isConnected();

    public abstract String getServiceName();
}
