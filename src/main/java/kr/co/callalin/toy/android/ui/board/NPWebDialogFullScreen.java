/*
 * Full-screen web dialog: newInstance stores the theme and URL in the fragment arguments, getURL
 * reads the URL back, and initContent inflates the commonweb layout and binds the WebView,
 * container, back and close buttons and progress bar that NPWebDialogBase drives.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.npaccount.R;

/**
 * [NPAccount WebDialog FullScreen]
 *
 * <PRE>
 * 전체 화면으로 표시되는 웹뷰 팝업창
 * </PRE>
 */
public class NPWebDialogFullScreen extends NPWebDialogBase {

	public static final String TAG = "NPWebDialogFullScreen";


	/**
	 * [NPWebDialogFullScreen 생성자]<br>
	 * - 커스텀 클래스의 팩토리용 메소드<br>
	 *
	 * @param activity
	 * @param url
	 * @return 생성한 인스턴스
	 */
	public static NPWebDialogFullScreen newInstance(Activity activity, String url) {
		NPWebDialogFullScreen fragment = new NPWebDialogFullScreen();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));

		args.putString(KEY_URL, url);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected String getURL() {
		// A missing URL argument yields an empty string rather than null.
		return getArguments().getString(KEY_URL, "");
	}

	@Override
	public void initContent(Dialog dialog) {
		dialog.setContentView(R.layout.commonweb);

		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);

		currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);

		// This layout has a back button, so the base class wires it to onBackPressed and toggles
		// its visibility.
		backButton = (Button) dialog.findViewById(R.id.btnBack);

		closeButton = (Button) dialog.findViewById(R.id.btnClose);

		progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

	}
}
