/*
 * Shows the notice board in a web dialog, picking the layout and URL from NPAccount's isGlobal
 * flag, which initContent reads and stores. getURL uses the stored flag, so it relies on
 * initContent running first, and loadURL sends the page with getToyHeader headers. Whether the
 * dialog is closed by its button (onClose) or by back on the last web view, the close listener
 * receives a result with screen name "notice" and the ShowNotice request tag. In the non-global
 * layout, each finished page's title is copied into the title view.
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
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;

/**
 * notice popup class
 * */
public class NPNoticeDialog extends NPWebDialogBase {

	private TextView titleTextView;
	public static final String TAG = "NPNoticeDialog";
	/**
	 * Set only in initContent; getURL reads it.
	 */
	private boolean isGlobal;
	private NPCloseListener closeListener;

	public NPNoticeDialog() {
	}

	/**
	 * Pop-up generation
	 * 
	 * @param activity
	 * 
	 * @return NPNoticeDialog
	 */
	public static NPNoticeDialog newInstance(final Activity activity) {
		NPNoticeDialog frag = new NPNoticeDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme",
				NPNoticeDialog.getToyDefaultTheme(activity));
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Back steps through web history first. It then closes an extra web window when more than one
	 * is open, and only on the last window reports the close and lets the superclass handle back.
	 */
	@Override
	public void onBackPressed() {
		if (currentWebView.canGoBack()) {
			currentWebView.goBack();
		} else {
			if (webViewList.size() > 1) {
				closeWindow();
			} else {
				if (closeListener != null) {
					NXToyCloseResult closeResult = new NXToyCloseResult();
					closeResult.screenName = "notice";
					closeResult.requestTag = NXToyRequestTag.ShowNotice.getValue();
					closeListener.onClose(closeResult);
				}
				super.onBackPressed();
			}
		}
	}

	@Override
	public void initContent(Dialog dialog) {
		isGlobal = NPAccount.getInstance().isGlobal();

		// The global layout has a back button but no title view; the other has a title view and no
		// back button. titleTextView is therefore assigned only in non-global mode.
		if (isGlobal) {
			dialog.setContentView(R.layout.commonweb);
			currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
			webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
			closeButton = (Button) dialog.findViewById(R.id.btnClose);
			backButton = (Button) dialog.findViewById(R.id.btnBack);
			progressBar =  (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
		} else {
			dialog.setContentView(R.layout.notice);
			titleTextView = (TextView) dialog.findViewById(R.id.tvWebtitle);
			currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
			webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
			closeButton = (Button) dialog.findViewById(R.id.btnClose);
			progressBar =  (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
			
			// SDK levels 14 and 15 exactly get a dark background with alpha 149 of 255; every
			// other level gets a fully transparent one (0).
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
					|| Build.VERSION.SDK_INT == 15) {
				currentWebView.setBackgroundColor(Color.argb(149, 29, 39, 54));
			} else {
				currentWebView.setBackgroundColor(0);
			}
		}
	}

	@Override
	public String getURL() {
		String url = "";
		if (isGlobal) {
			// In global mode the page server's notice page is filtered by the service client id.
			// Otherwise a fixed Korean notice list is used for the session's service ID and board
			// 1.
			url = NXToyServerURL.getPageServerURL() + "/notice?client_id="
					+ NXToyCommonPreferenceController.getInstance().getServiceClientId();
		} else {
			url = "https://npacapi.gameco.example/view/noticeList.nx?language=ko&svcID="
					+ NXToySessionManager.getInstance().getSession().getServiceId() + "&boardID=1";
		}
		return url;
	}

	@Override
	public void loadURL(String URL_With_Parameter) {
		currentWebView.loadUrl(URL_With_Parameter, getToyHeader());
	}

	@Override
	public void onClose() {
		if (closeListener != null) {
			NXToyCloseResult closeResult = new NXToyCloseResult();
			closeResult.screenName = "notice";
			closeResult.requestTag = NXToyRequestTag.ShowNotice.getValue();
			closeListener.onClose(closeResult);
		}
		super.onClose();
	}

	@Override
	public WebViewClient getWebViewClient() {
		return new NPWebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url,
									  Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (view != null) {
					// Checks NPAccount again rather than the stored field; the title is only set
					// in non-global mode, the only layout where titleTextView was looked up.
					if (!NPAccount.getInstance().isGlobal()) {
						titleTextView.setText(view.getTitle());
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};
	}

	/**
	 * The listener must be set before the dialog closes for either close path to report a result.
	 */
	public void setCloseListener(NPCloseListener closeListener) {
		this.closeListener = closeListener;
	}
}
