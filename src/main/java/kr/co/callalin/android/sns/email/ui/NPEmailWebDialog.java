/*
 * Shows one web page, such as the sign-up terms, in a full-screen WebView with JavaScript enabled.
 * Every load, including links the user follows, sends an x-toy-locale header built from the stored
 * locale. A progress dialog and hidden buttons mark each load in progress; back steps through the
 * WebView history before it closes the dialog. Load errors hide the WebView and show a network
 * toast for connection-type codes, or an alert for any other code whose confirm button dismisses
 * the dialog.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * @addtogroup sns
 * @{
 */

/**
 * @brief Nexon Platform의 이메일 웹 다이얼로그<p>약관 등의 웹 페이지 표시를 위한 클래스
 * @details
 * @copydetails NPEmailWebDialog
 */
public class NPEmailWebDialog extends NPDialogBase {

	/**
	 * TAG
	 */
	public static final String TAG = "NPEmailWebDialog";

	/**
	 * Email 다이얼로그 URL
	 */
	public static final String KEY_URL = "url";

	/**
	 * 이메일 다이얼로그 웹뷰
	 */
	private WebView webView;

	/**
	 * Only the NXPWebViewClient instance created in onCreateDialog is installed on the WebView.
	 */
	private WebViewClient webViewClient;

	/**
	 * 사용자 편의성을 위한 웹 뷰의 뒤로가기 버튼
	 */
	private Button backButton;

	/**
	 * 사용자 편의성을 위한 웹 뷰의 종료 버튼
	 */
	private Button closeButton;

	/**
	 * 이메일 다이얼로그 웹뷰 에러 상태<p>
	 */
	private boolean webViewErrorFlag;

	/**
	 * 이메일 다이얼로그 로컬라이즈 텍스트
	 */
	private NPLocalizedStringWrapper stringWrapper;

	/**
	 * 이메일 다이얼로그 웹뷰 형성
	 */
	public static NPEmailWebDialog newInstance(Activity a, String url) {
		NPEmailWebDialog d = new NPEmailWebDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(a));
		args.putString(KEY_URL, url);

		d.setArguments(args);
		return d;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		if(dialog == null) {
			dismiss();
			return null;
		}

		dialog.setContentView(R.layout.commonweb);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		stringWrapper = new NPLocalizedStringWrapper(activity);
		String webURL = getArguments().getString(KEY_URL);

		webView = (WebView)dialog.findViewById(R.id.npcommon_webview);
		backButton = (Button)dialog.findViewById(R.id.btnBack);
		closeButton = (Button)dialog.findViewById(R.id.btnClose);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new NXPWebViewClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Shown before the first load; onPageFinished dismisses it, and onPageStarted shows it
		// again for each later navigation.
		progressDialog.show();
		webView.loadUrl(webURL, getToyExtraHeader());

		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		// Back is ignored while a page is loading; once loading is done it goes back in the
		// WebView history if there is any, and otherwise closes the dialog.
		if(progressDialog == null || !progressDialog.isShowing()) {
			if(webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * internal WebviewClient class
	 * @details
	 * [NPEmailWebDialog.class]
	 */
	public class NXPWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Both buttons are hidden for the whole load; onPageFinished brings back Close, and
			// brings back Back only when there is history to return to.
			closeButton.setVisibility(View.GONE);
			
			if(backButton != null)
				backButton.setVisibility(View.GONE);

			if(!activity.isFinishing())
				progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The buttons reappear only inside this branch, that is, when the progress dialog was
			// still showing at the moment the page finished.
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();

				closeButton.setVisibility(View.VISIBLE);

				checkCanGoBack(view, url);
			}

			if(!webViewErrorFlag) {
				view.setVisibility(View.VISIBLE);
			}
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Reloads the link itself so the locale header is added; it returns true, so the
			// WebView does not load it again.
			webView.loadUrl(url, getToyExtraHeader());
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.e("WebViewERROR", "errorCode "+errorCode+" description "+ description+ " url "+failingUrl);

			webViewErrorFlag = true;
			view.setVisibility(View.GONE);

			// An empty string means the code has no network message, which selects the alert that
			// uses the error description as its title.
			String webViewClientErrorText = getWebViewClientErrorText(errorCode);

			if(NXStringUtil.isNotNull(webViewClientErrorText)) {
				Toast.makeText(activity, webViewClientErrorText, Toast.LENGTH_SHORT).show();
			} else {
				(new AlertDialog.Builder(activity)).setTitle(description).setPositiveButton(stringWrapper.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				}).create().show();
			}
		}

		public void checkCanGoBack(WebView view, String url) {
			if(view.canGoBack() && backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * WebviewClient Error Code
	 */
	protected String getWebViewClientErrorText(int errorCode) {
		// Host lookup, connect and unknown errors map to the localized network-check message;
		// every other code returns "", which callers treat as "show an alert".
		switch (errorCode) {
		case WebViewClient.ERROR_HOST_LOOKUP:
		case WebViewClient.ERROR_CONNECT:
		case WebViewClient.ERROR_UNKNOWN:
			return stringWrapper.getString(R.string.npres_check_network);

		default:
			break;
		}

		// 기타의 경우 알럿처리
		return "";
	}


	private Map<String, String> getToyExtraHeader() {
		Map<String, String> overrideHeaders = new HashMap<String, String>();
		// Builds a new map on each call and turns the stored locale into header form by replacing
		// underscores with hyphens, so "ko_KR" becomes "ko-KR".
		overrideHeaders.put("x-toy-locale", NXToyCommonPreferenceController.getInstance().getLocale().replace("_", "-"));

		return overrideHeaders;
	}
}
/**@}*/
