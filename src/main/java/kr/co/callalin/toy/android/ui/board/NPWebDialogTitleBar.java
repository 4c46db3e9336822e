/*
 * Web dialog with a title bar: newInstance puts the theme, title and URL into the fragment
 * arguments. initContent inflates the web layout, shows the title and binds the views that
 * NPWebDialogBase uses, leaving backButton unset so the base skips its wiring.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.npaccount.R;

/**
 * [NPAccount WebDialog TitleBar]
 *
 * <PRE>
 * 타이틀바가 있는 웹뷰 팝업창
 * </PRE>
 */
public class NPWebDialogTitleBar extends NPWebDialogBase {

	public final static String TAG = "NPWebDialogTitleBar";

	static public NPWebDialogTitleBar newInstance(Activity activity, String title,  String url) {
		NPWebDialogTitleBar f = new NPWebDialogTitleBar();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_TITLE, title);
		args.putString(KEY_URL, url);

		f.setArguments(args);

		return f;
	}

	@Override
	protected String getURL() {		
		// A missing URL argument yields an empty string rather than null.
		return getArguments().getString(KEY_URL, "");
	}

	@Override
	public void initContent(Dialog dialog) {
		dialog.setContentView(R.layout.web);

		TextView titleText = (TextView) dialog.findViewById(R.id.tvWebtitle);

		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);

		currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);

		closeButton = (Button) dialog.findViewById(R.id.btnClose);

		progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

		// A missing title argument shows an empty title.
		titleText.setText(getArguments().getString(KEY_TITLE, ""));

	}
}
