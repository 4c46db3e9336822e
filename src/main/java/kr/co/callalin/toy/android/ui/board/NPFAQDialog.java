/*
 * Shows a web page in one of two layouts chosen by NPAccount.isGlobal(). Global accounts get the
 * common web layout with back and close controls and a page-server FAQ URL carrying the client id.
 * Other accounts get the notice layout, whose title bar shows the loaded page's title, and a fixed
 * notice-list URL carrying the session's service id. initContent records isGlobal for getURL to
 * read, so it must run first. This dialog sets its own content view and binds the shared view
 * fields itself.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;

public class NPFAQDialog extends NPWebDialogBase {
    public static final String TAG = "NPFAQDialog";
    /**
     * Cached by initContent and read by getURL; onPageFinished queries NPAccount again instead of
     * reading this field.
     */
    private boolean isGlobal;
    /**
     * Bound only in the non-global layout and null otherwise, so it may only be touched when the
     * account is not global.
     */
    private TextView titleTextView;

    public static NPFAQDialog newInstance(Activity activity){
        NPFAQDialog dialog = new NPFAQDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void initContent(Dialog dialog){
        isGlobal = NPAccount.getInstance().isGlobal();

        if(isGlobal){
            dialog.setContentView(R.layout.commonweb);

            // These inherited fields are what the base dialog works with, so each layout must
            // assign them before loading begins.
            currentWebView = (WebView)dialog.findViewById(R.id.npcommon_webview);
            webViewContainer = (FrameLayout)dialog.findViewById(R.id.webViewContainer);
            closeButton = (Button)dialog.findViewById(R.id.btnClose);
            backButton = (Button)dialog.findViewById(R.id.btnBack);
            progressBar = (ProgressBar)dialog.findViewById(R.id.npcommon_progress_bar);

        }else{

            // The notice layout binds a title view but no back button.
            dialog.setContentView(R.layout.notice);

            titleTextView = (TextView)dialog.findViewById(R.id.tvWebtitle);
            currentWebView = (WebView)dialog.findViewById(R.id.npcommon_webview);
            webViewContainer = (FrameLayout)dialog.findViewById(R.id.webViewContainer);
            closeButton = (Button)dialog.findViewById(R.id.btnClose);
            progressBar = (ProgressBar)dialog.findViewById(R.id.npcommon_progress_bar);

            // On API levels 14 and 15, the web view gets a fixed dark fill at alpha 149 of 255;
            // every other level gets 0, which is fully transparent.
            if(Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {
                currentWebView.setBackgroundColor( Color.argb(149, 29, 39, 54));
            }else{
                currentWebView.setBackgroundColor(0);
            }
        }
    }

    @Override
    protected String getURL(){
        String urlString = "";
        if(isGlobal){
            urlString = NXToyServerURL.getPageServerURL()  +
                    "/faq?client_id=" +  NXToyCommonPreferenceController.getInstance().getServiceClientId();
        }else{
            NXToySession session = NXToySessionManager.getInstance().getSession();

            // The language is fixed to ko and the board id to 2; only the service id comes from
            // the session.
            urlString = "https://api.example/view/noticeList.nx?language=ko"
                    + "&svcID=" + session.getServiceId() + "&boardID=2";
        }
        return urlString;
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
                // The title is copied from the page only for non-global accounts, the only layout
                // with a title view.
                if(view != null){
                    if(!NPAccount.getInstance().isGlobal()){
                        titleTextView.setText(view.getTitle());
                    }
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
        };
    }

    @Override
    public void loadURL(String url) {
        // Loads with the standard toy headers.
        currentWebView.loadUrl(url,getToyHeader());
    }
}
