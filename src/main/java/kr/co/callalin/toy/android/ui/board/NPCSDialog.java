/*
 * Opens a full-screen web page on the page server's /cc section, entered through its /auth
 * endpoint with the session's npsn and token and a redirect to /cc. initContent caches the
 * account, session, locale and country before delegating to the base setup, and getURL and the
 * page scripts read these fields. After every finished page, the web view client injects a
 * JavaScript npaInfo object whose getters return JSON built from the cached values and the game
 * metadata argument. On a report-write page it also asks for external storage read permission, and
 * the answer sets hasFilePermission.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NPCSDialog extends NPWebDialogFullScreen {

    public static final String TAG = "NPCSDialog";
    /**
     * Filled in initContent and null before it; getURL and the JSON builders dereference them.
     */
    private NXToySession session;
    private String country;
    private String locale;
    private NPAccount account;
    private static final String KEY_META_DATA = "metaData";

    /**
     * metaData should be a JSON object string; getMetaInfo parses it and nests it under
     * "gameMetaInfo".
     */
    public static NPCSDialog newInstance(Activity activity,String metaData){
        NPCSDialog dialog = new NPCSDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_META_DATA, metaData);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void initContent(Dialog dialog){
        // Account data is cached before super.initContent, so these fields already hold values
        // when the base setup runs.
        account = NPAccount.getInstance();
        session = NXToySessionManager.getInstance().getSession();

        locale = account.getLocale().getLocaleCode();
        country = account.getCountry().getCountryCode();
        super.initContent(dialog);

    }

    @Override
    public String getURL() {
        // The values are concatenated as they are. For example, client id C, npsn 5 and token T
        // give "<page server>/auth?client_id=C&npsn=5&np_token=T&redirect_uri=/cc".
        String serverURL = NXToyServerURL.getPageServerURL() + "/auth?" +
                "client_id=" +  NXToyCommonPreferenceController.getInstance().getServiceClientId() +
                "&npsn=" + session.getNpsn() +
                "&np_token=" + session.getNptoken() +
                "&redirect_uri=/cc";
        return serverURL;

    }

    @Override
    public WebViewClient getWebViewClient(){
        return new NPWebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Each getter returns a JSON literal pasted straight into the script. The object
                // is redefined on every finished page, because a navigation discards the previous
                // page's globals.
                String NPAInfo = "javascript:npaInfo = {" +
                        " getInfoData: function() { return " + getMetaInfo() +"; }," +
                        "getAcceptLanguage: function() { return " + getLanguage() + "; }," +
                        "getEmailAddr: function() {return " + getEmailAddress() + "; }" +
                        " }";
                view.loadUrl(NPAInfo);

                // Only on Android 4.x releases, a toyClientJS.popImage function is defined that
                // forwards to window.Android.open.
                if (Build.VERSION.RELEASE.startsWith("4.")) {
                    String script = "javascript:toyClientJS = { popImage: function(popupId) " +
                            "{ return window.Android.open(popupId); } }";
                    view.loadUrl(script);
                }
                NXLog.debug("url : " + url);
                // Any finished page whose URL contains "cc/report/write?" triggers a new
                // permission request, each time such a page loads.
                if(url.contains("cc/report/write?")){
                    requestExteralStoragePermission();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void checkCanGoBack(WebView view, String url) {
                // Only an exact match of the /cc root clears the history and hides back, so back
                // cannot lead to the auth redirect page. Otherwise back is shown when the web view
                // has history. If neither applies, the visibility is left unchanged.
                if(url.equals(NXToyServerURL.getPageServerURL() + "/cc")){
                    view.clearHistory();
                    if (backButton != null)
                        backButton.setVisibility(View.GONE);
                }else if(view.canGoBack()){
                    if (backButton != null)
                        backButton.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Produces {"language","country","os":"Android
     * <release>","device":<model>,"sdk","gameMetaInfo"}. If metaData is not valid JSON, the
     * exception is caught after the first five keys are set, so the output has no gameMetaInfo key
     * at all.
     */
    private String getMetaInfo(){

        String metaInfo = "";

        JSONObject jsonData = new JSONObject();

        String strGameMetaInfo = getArguments().getString(KEY_META_DATA, "");

        try {

            jsonData.put("language",locale);
            jsonData.put("country", country);

            String osString = "Android " + Build.VERSION.RELEASE;
            jsonData.put("os", osString);

            String deviceString = Build.MODEL;
            jsonData.put("device", deviceString);
            jsonData.put("sdk","1.3.50");

            if (NXStringUtil.isNotNull(strGameMetaInfo))
            {
                JSONObject gameMetaInfo = new JSONObject(strGameMetaInfo);
                jsonData.put("gameMetaInfo", gameMetaInfo);
            }
            else
            {
                jsonData.put("gameMetaInfo", new JSONObject());
            }


        }catch(JSONException e){
            e.printStackTrace();
        }

        metaInfo = jsonData.toString();

        return metaInfo;
    }

    /**
     * Returns {"emailAddr": account id} only for email logins and {"emailAddr": ""} for every
     * other login type.
     */
    private String getEmailAddress() {
        String emailAddress = "";

        JSONObject jsonData = new JSONObject();
        try {
            if (account.getLoginType() == NPAccount.LoginTypeEmail) {
                jsonData.put("emailAddr",session.getAccountId());
            }else {
                jsonData.put("emailAddr","");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        emailAddress = jsonData.toString();

        return emailAddress;
    }

    /**
     * Returns only the language and country pair, e.g. {"language":<locale
     * code>,"country":<country code>}.
     */
    private String getLanguage(){

        String lang = "";

        JSONObject jsonData = new JSONObject();

        try {

            jsonData.put("language",locale);
            jsonData.put("country", country);

        }catch(JSONException e){
            e.printStackTrace();
        }

        lang = jsonData.toString();

        return lang;
    }

    private void requestExteralStoragePermission(){
        // Code 100002 tags this request and is passed back to the listener together with the
        // results.
        final int requestCode = 100002;
        final NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
        final String[] permissions = { android.Manifest.permission.READ_EXTERNAL_STORAGE };


        // 추가 권한 요청에 대한 사전 텍스트처리는 따로 없어서 isPermissionFromManifest를 통해 manifes에 등록되어 있으면 권한요청을 바로 발송
        if(permissionManager.isPermissionFromManifest(activity, permissions[0])){
            // The listener sets the flag to true only when every requested permission is granted;
            // any denial leaves it false.
            account.requestPermissions(activity, permissions, requestCode, null, new NXRuntimePermissionListener() {
                @Override
                public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                    if (NXRuntimePermissionManager.isGrantsAllPermission(grantResults)) {
                        NXLog.debug("Has External Storage");
                        hasFilePermission = true;
                    }else {
                        hasFilePermission = false;
                    }
                }
            });
        }else{
            // When the permission is not declared in the manifest, no request is made and the flag
            // is set false immediately.
            hasFilePermission = false;
        }
    }

    /**
     * Every load sends the standard toy headers from getToyHeader.
     */
    @Override
    public void loadURL(String url) {
        currentWebView.loadUrl(url,getToyHeader());
    }
}
