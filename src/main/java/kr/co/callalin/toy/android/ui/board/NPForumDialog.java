/*
 * Opens a forum page on the page server in a full-screen web dialog, entered through /auth with
 * the session's npsn and token and a redirect to /forum or /forum/<id>. initContent reads the
 * forum id, which is −1 when absent, and derives forumURLPrefix from it. The web view client
 * compares each visited URL with that prefix to clear history and hide back at the forum's entry
 * page.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

public class NPForumDialog extends NPWebDialogFullScreen {
    public static final String TAG = "NPForumDialog";

    /**
     * −1 means no specific forum; getURL and forumURLPrefix then leave out the id segment.
     */
    private int forumId;
    private static final String KEY_FORUM_ID = "forumId";
    private String forumURLPrefix; // 처음 진입한 URL을 저장. 무한 히스토리 플러시에 사용
    
    public static NPForumDialog newInstance(Activity activity, int forumId){
        NPForumDialog dialog = new NPForumDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putInt(KEY_FORUM_ID, forumId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void initContent(Dialog dialog){
        // Read before the base setup runs, so the id is set from the start of initialization.
        forumId = getArguments().getInt(KEY_FORUM_ID, -1);

        super.initContent(dialog);

        // forumURLPrefix is assigned after super.initContent returns. For example, forumId 7 gives
        // "<page server>/forum/7".
        if (forumId != -1)
            forumURLPrefix = NXToyServerURL.getPageServerURL() + "/forum/" + forumId;
        else
            forumURLPrefix = NXToyServerURL.getPageServerURL() + "/forum";
    }

    @Override
    protected String getURL() {
        NXToySession session = NXToySessionManager.getInstance().getSession();

        // For forumId 7 this yields
        // ".../auth?client_id=<id>&npsn=<npsn>&np_token=<token>&redirect_uri=/forum/7"; with −1 it
        // ends at "/forum".
        StringBuilder buffer = new StringBuilder();
        buffer.append(NXToyServerURL.getPageServerURL());
        buffer.append("/auth?");
        buffer.append("client_id=");
        buffer.append(NXToyCommonPreferenceController.getInstance().getServiceClientId());
        buffer.append("&npsn=");
        buffer.append(session.getNpsn());
        buffer.append("&np_token=");
        buffer.append(session.getNptoken());
        buffer.append("&redirect_uri=/forum");
        if (forumId != -1) {
            buffer.append("/");
            buffer.append(forumId);
        }

        return buffer.toString();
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
                // equals is used, so only an exact match of the entry URL clears history. A URL
                // such as ".../forum/7?page=2" keeps the history and shows back whenever the web
                // view can go back.
                if(url.equals(forumURLPrefix)){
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

    @Override
    public void loadURL(String url) {
        // Loads with the standard toy headers.
        currentWebView.loadUrl(url,getToyHeader());
    }

}
