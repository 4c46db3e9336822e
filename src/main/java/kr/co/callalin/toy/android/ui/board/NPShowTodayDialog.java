/*
 * Shows a "today" page for one group code in a full-screen web dialog and loads it with the
 * getToyHeader headers.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXStringUtil;

public class NPShowTodayDialog extends NPWebDialogFullScreen {

    public static final String TAG = "NPShowTodayDialog";
    private final static String KEY_GROUP_CODE = "groupCode";
    /**
     * The %s receives the service client id and the %d receives the group code.
     */
    private final static String baseUrl = "https://m.gameco.example/today?client_id=%s&gruopCode=%d";

    public NPShowTodayDialog() {
    }
    
    /**
     * @param activity
     * @param groupCode : Today Group Code
     * @return NPShowTodayDialog
     */
    public static NPShowTodayDialog newInstance(final Activity activity, int groupCode) {
        NPShowTodayDialog frag = new NPShowTodayDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPShowTodayDialog.getToyDefaultTheme(activity));
    	bundle.putInt(KEY_GROUP_CODE, groupCode);
        frag.setArguments(bundle);
        
        return frag;
    }

    @Override
    public String getURL() {
    	int grouCode = getArguments().getInt(KEY_GROUP_CODE, 0);
        // A null client id is treated as empty. Then no URL is formatted and getURL returns "".
        // Example: client id "abc" and group 3 give "...today?client_id=abc&gruopCode=3".
        String clientId = NXToyCommonPreferenceController.getInstance().getServiceClientId() == null ? "" : NXToyCommonPreferenceController.getInstance().getServiceClientId();
        String url = "";

        if (NXStringUtil.isNotNull(clientId)) {
            url = String.format(baseUrl, clientId, grouCode);
        }

        return url;
    }

    @Override
    public void loadURL(String URL_With_Parameter){
        currentWebView.loadUrl(URL_With_Parameter, getToyHeader());
    }
}
