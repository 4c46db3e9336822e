/*
 * Shows a web page inside a dialog fragment, keeping a stack of WebViews in webViewList so pages
 * that open new windows get their own view. onCreateDialog has the subclass inflate its layout and
 * bind views through initContent, configures the first WebView, then loads the address from
 * getURL, as a POST or with extra headers if set. Back presses, window closes and onDestroy pop or
 * tear down that stack, and currentWebView tracks its last entry. A JavaScript bridge named
 * "Android" lets the page request a gallery image. That result, like results from the page's file
 * input, returns through a callback registered with NPActivityResultManager before the chooser
 * opens.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * [NPAccount WebDialog]
 *
 * <PRE>
 * 웹뷰를 이용한 팝업창 모듈의 기본 클래스
 * *사용후 WebView.destroy를 해야함
 * </PRE>
 */
public abstract class NPWebDialogBase extends NPDialogBase {
	public static final String TAG = "NPWebDialogBase";

	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	/**
	 * The view that loadURL, back navigation and uploadImage act on; initWebView and closeWindow
	 * set it to the newest entry of webViewList.
	 */
	protected WebView currentWebView;
	/**
	 * Stack of live WebViews, one per opened window; a size above 1 means a popup window is on
	 * top.
	 */
	protected ArrayList<WebView> webViewList;
	/**
	 * Replaced on every initWebView call, so it belongs to the newest WebView; the file chooser
	 * result handling reads its callbacks.
	 */
	protected NXWebChromeClient webChromeClient;
	protected ProgressBar progressBar;
	protected FrameLayout webViewContainer;
	protected WebViewClient webViewClient;
	protected NXToyLocaleManager localeManager;

	protected Button backButton;
	protected Button closeButton;
	/**
	 * Filled once in onCreateDialog from getURL; the base getURL returns this same field, so
	 * subclasses override getURL to supply the address.
	 */
	private String url;
	/**
	 * Set by onReceivedError and not reset in this class; once set, onPageFinished leaves the view
	 * hidden.
	 */
	private boolean webViewErrorFlag;
	/**
	 * When non-empty, every loadURL posts it, including http links followed through
	 * shouldOverrideUrlLoading.
	 */
	private String postData;
	private Map<String, String> extraHeader;
	/**
	 * Gates the file chooser and gallery picker; when false they show the storage permission toast
	 * instead.
	 */
	protected boolean hasFilePermission = true;
	/**
	 * Element id passed by the page to Android.open; uploadImage writes the picked image into that
	 * element.
	 */
	protected String tagId;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null dialog from the superclass ends setup and dismisses the fragment.
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		if (dialog == null) {
			dismiss();
			return null;
		}

		// Must exist before initWebView, which pushes each configured view onto it.
		webViewList = new ArrayList<WebView>();

		localeManager = NXToyLocaleManager.getInstance();

		// The subclass must bind currentWebView and webViewContainer here, because initWebView and
		// later calls use them right away.
		initContent(dialog);

		initWebView(currentWebView);

		url = getURL();

		loadURL(url);

		dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClose();
				}
			});
		}

		return dialog;
	}

	protected String getURL() {
		return url;
	}

	@Override
	public void onBackPressed() {
		// Order matters: page history first, then closing a popup window, and only with one view
		// and no history does the dialog itself handle back.
		if (currentWebView.canGoBack()) {
			currentWebView.goBack();
		} else if (webViewList.size() > 1) {
			closeWindow();
		} else {
			webViewList.clear();
			super.onBackPressed();
		}
	}

	protected void onClose() {
		dismiss();
	}

	@Override
	public void onDestroy() {
		// A null list means onCreateDialog returned early, so there are no WebViews to release.
		if (webViewList == null) {
			super.onDestroy();
			return;
		}

		for (int i = 0; i < webViewList.size(); i++) {
			WebView webView = webViewList.get(i);

			if (webViewContainer != null) {
				webViewContainer.removeAllViews();
			}

			webView.stopLoading();
			// Each view is stopped and blanked before destroy so no page keeps running while it is
			// torn down.
			webView.loadUrl("about:blank");
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}

		webViewList.clear();

		super.onDestroy();
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public void setExtraHeader(Map<String, String> header) {
		this.extraHeader = header;
	}

	protected void loadURL(String url) {
		// Post data wins over headers: with postData "a=1" and headers set, the page is posted as
		// UTF-8 bytes and the headers are not sent.
		if (NXStringUtil.isNotNull(postData)) {
			currentWebView.postUrl(url, postData.getBytes(Charset.forName("UTF-8")));
		} else if (extraHeader != null) {
			currentWebView.loadUrl(url, extraHeader);
		} else {
			currentWebView.loadUrl(url);
		}
	}

	/**
	 * [웹뷰에서 사용할 클라이언트를 반환한다] <br>
	 */
	protected WebViewClient getWebViewClient() {
		return new NPWebViewClient();
	}

	/**
	 * Default client for every WebView in the stack; closeWindow casts webViewClient to this type
	 * to refresh the back button.
	 */
	public class NPWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The back button stays hidden while loading; onPageFinished decides whether it
			// reappears.
			if (backButton != null) {
				backButton.setVisibility(View.GONE);
			}

			if (activity != null && !activity.isFinishing() && progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			checkCanGoBack(view, url);

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			if (webViewErrorFlag == false) {
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The "http" prefix also matches "https"; such links reload through loadURL in the
			// current view, and any other scheme goes to an external ACTION_VIEW activity.
			// Returning true means the WebView never loads the link itself.
			if (url.startsWith("http")) {
				loadURL(url);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} catch (Exception e) {
					NXLog.debug("" + e.getMessage());
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.e("WebViewERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);

			webViewErrorFlag = true;
			// The failed view is hidden; network errors show a short toast, while other errors
			// show an alert whose confirm button dismisses the dialog.
			view.setVisibility(View.GONE);

			String chromeErrorText = getWebViewClientErrorText(errorCode);

			if (NXStringUtil.isNotNull(chromeErrorText)) {
				Toast.makeText(activity, chromeErrorText, Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(activity).setTitle(description).setPositiveButton(localeManager.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismiss();
					}
				}).create().show();
			}
		}

		/**
		 * Back is offered when a popup window is stacked or the given view has history.
		 */
		public void checkCanGoBack(WebView view, String url) {
			if (backButton != null) {
				if (webViewList.size() > 1) {
					backButton.setVisibility(View.VISIBLE);
				} else {
					if (view.canGoBack()) {
						backButton.setVisibility(View.VISIBLE);
					} else {
						backButton.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	protected Map<String, String> getToyHeader() {
		Map<String, String> toyHeaders = new HashMap<String, String>();
		// Underscores become hyphens, so a locale code "ko_KR" is sent as "ko-KR".
		toyHeaders.put("x-toy-locale", NXToyLocaleManager.getInstance().getLocale().getLocaleCode().replace("_", "-"));
		toyHeaders.put("x-toy-client-id", NXToyCommonPreferenceController.getInstance().getServiceClientId());

		return toyHeaders;
	}

	public class NPChromeClient extends NXWebChromeClient {

		public NPChromeClient(Activity activity) {
			super(activity);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			boolean result = false;
			try {
				webViewContainer.removeAllViews();
				webViewContainer.setVisibility(View.VISIBLE);
				WebView webView = new WebView(activity);

				initWebView(webView);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				webView.setLayoutParams(params);
				webViewContainer.addView(webView);

				if (progressBar != null) {
					webViewContainer.addView(progressBar);
				}

				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(webView);
				resultMsg.sendToTarget();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void onCloseWindow(WebView window) {
			NXLog.debug("============onCloseWindow================");
			closeWindow();
		}

		@Override
		protected void showFileSelector() {
			// The callback is registered before the chooser opens so its result is routed to
			// registerFilInputResult.
			if (hasFilePermission) {
				// request code for the web page's file input
				registerFilInputResult(1);
				super.showFileSelector();
			} else {
				showPermissionDenyMsgToast();
			}
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			boolean bRes = false;

			if (hasFilePermission) {
				registerFilInputResult(1);
				bRes = super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
			} else {
				showPermissionDenyMsgToast();
			}

			return bRes;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// On release strings starting with "4.", the dialog here cannot be cancelled, so the
			// JsResult is always confirmed; other releases use the superclass.
			if (Build.VERSION.RELEASE.startsWith("4.")) {
				new AlertDialog.Builder(view.getContext()).setTitle("").setMessage(message).setPositiveButton(localeManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();
				
				return true;
			} else {
				return super.onJsAlert(view, url, message, result);
			}
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Same as onJsAlert, with a negative button that cancels the JsResult so the page's
			// confirm() returns false.
			if (Build.VERSION.RELEASE.startsWith("4.")) {
				new AlertDialog.Builder(view.getContext()).setTitle("").setMessage(message).setPositiveButton(localeManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNegativeButton(localeManager.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setCancelable(false).create().show();
				
				return true;
			} else {
				return super.onJsConfirm(view, url, message, result);
			}
		}
	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void initContent(Dialog dialog);

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView(WebView webView) {
		// A new chrome client per view keeps webChromeClient pointing at the newest window's
		// client.
		webChromeClient = new NPChromeClient(activity);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		// Automatic windows plus multiple-window support make window.open reach
		// NPChromeClient.onCreateWindow.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(0);
		}

		webViewClient = getWebViewClient();

		webView.setWebViewClient(webViewClient);
		// Exposes NPWebViewJavaScriptInterface to page scripts as the global "Android", so the
		// page can call Android.open(id).
		webView.addJavascriptInterface(new NPWebViewJavaScriptInterface(), "Android");
		webView.setWebChromeClient(webChromeClient);

		WebSettings webSettings = webView.getSettings();

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// The newest view is pushed and becomes current; callers rely on this even for the first
		// view from initContent.
		webViewList.add(webView);
		currentWebView = webView;
	}

	protected void closeWindow() {
		try {
			// Removes the top view, tears it down, then shows and makes current the one below it;
			// exceptions are only printed.
			webViewList.remove(webViewList.size() - 1);

			currentWebView.stopLoading();
			currentWebView.loadUrl("about:blank");
			currentWebView.clearCache(true);
			currentWebView.destroyDrawingCache();
			currentWebView.removeAllViews();
			webViewContainer.removeView(currentWebView);
			currentWebView.destroy();
			currentWebView = webViewList.get(webViewList.size() - 1);
			webViewContainer.addView(currentWebView);
			((NPWebViewClient) webViewClient).checkCanGoBack(currentWebView, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getWebViewClientErrorText(int errorCode) {
		String msg = "";
		// Only host lookup, connect and unknown errors yield text, the network-check string; every
		// other code returns "" and leads onReceivedError to the alert.
		switch (errorCode) {
		case WebViewClient.ERROR_AUTHENTICATION:
			break;
		case WebViewClient.ERROR_BAD_URL:
			break;
		case WebViewClient.ERROR_TIMEOUT:
			break;
		case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
			break;
		case WebViewClient.ERROR_FILE:
			break;
		case WebViewClient.ERROR_FILE_NOT_FOUND:
			break;
		case WebViewClient.ERROR_HOST_LOOKUP:
		case WebViewClient.ERROR_CONNECT:
		case WebViewClient.ERROR_UNKNOWN:
			msg = localeManager.getString(R.string.npres_check_network);
			break;
		case WebViewClient.ERROR_IO:
			break;
		case WebViewClient.ERROR_PROXY_AUTHENTICATION:
			break;
		case WebViewClient.ERROR_REDIRECT_LOOP:
			break;
		case WebViewClient.ERROR_TOO_MANY_REQUESTS:
			break;
		case WebViewClient.ERROR_UNSAFE_RESOURCE:
			break;
		case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
			break;
		case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
			break;
		}

		return msg;
	}
	
	private void callGallery(String id) {
		if (hasFilePermission) {
			// tagId is stored before the picker opens so the upload after the pick knows which
			// element to fill.
			this.tagId = id;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");

			// request code for the gallery image picker
			registerFilInputResult(10002);

			activity.startActivityForResult(Intent.createChooser(intent, "Select Image"), 10002);
		} else {
			showPermissionDenyMsgToast();
		}
	}
	
	private void showPermissionDenyMsgToast() {
		// Builds "[storage group name] message" from two localized strings.
		String str = String.format("[%s] %s", localeManager.getString(R.string.npres_runtime_permission_group_storage), localeManager.getString(R.string.npres_runtime_permission_message_after));
		Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
	}

	public class NPWebViewJavaScriptInterface {
		@JavascriptInterface
		public void open(String id) {
			callGallery(id);
		}
	}
	
	protected void uploadImage(Uri uri) {
		// The Uri is turned into a File on the calling thread; reading its contents happens in
		// doInBackground.
		final File file = NXFileUtil.uriToFile(activity, uri);
		
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(Void... params) {
				String requestUrl = NXFileUtil.fileToString(file);
				
				String inputHtml =
						"<input id='image' name='image_base64' type='text' style='display:none !important;' value='"+escapeHtmlAttribute(requestUrl)+
				"' /> <input id='image-name' name='image_name' type='text' style='display:none !important;' value='"+escapeHtmlAttribute(file.getName())+
				"' />";

				// Builds a javascript: URL that uses jQuery to replace the tagId element's content
				// with two hidden inputs, then calls the page's addImage. Values are escaped per
				// layer: attribute values for HTML, tagId for CSS and then JS, and the whole HTML
				// for a double-quoted JS string.
				String redirectUrl =
						"javascript:$(\"#"+escapeJsString(escapeCssIdentifier(tagId))+"\").html(\""+escapeJsString(inputHtml)+
				"\");addImage($('#image-name'));";
				
				return redirectUrl;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, where the WebView can safely load the
				// script.
				currentWebView.loadUrl(result);
			}
		}.execute();
	}
	
	private static String escapeHtmlAttribute(String value) {
		// String.valueOf turns null into the text "null"; for example, a'b becomes a&#39;b.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeCssIdentifier(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
				sb.append(c);
			} else {
				// Other characters become a backslash, hex code and a space, so "a.b" becomes
				// "a\2e b".
				sb.append('\\').append(Integer.toHexString(c)).append(' ');
			}
		}
		return sb.toString();
	}

	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || " _-.,:/+=".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Registers a one-off handler under the request code; 1 serves the page's file input and 10002
	 * the gallery pick.
	 */
	private void registerFilInputResult(final int requestCode) {
		NPActivityResultManager arm = NPActivityResultManager.getInstance();
		arm.registerActivityResultCallback(requestCode, new NPActivityResultManager.ActivityResultCallback() {

			@SuppressLint("NewApi")
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				// From API 21 the page's file input answers through its file path callback; the
				// gallery pick (10002) uploads on every API level.
				if (Build.VERSION.SDK_INT >= 21 && requestCode != 10002) {
					// A cancelled or empty pick passes null to the callback; clearing it
					// afterwards lets the next chooser start.
					if (requestCode == 1 && webChromeClient.getFilePathCallback() != null) {
						Uri[] results = null;
						if (resultCode == Activity.RESULT_OK) {
							String dataString = intent.getDataString();
							if (dataString != null) {
								results = new Uri[] { Uri.parse(dataString) };
							}
						}

						if (webChromeClient.getFilePathCallback() != null) {
							webChromeClient.getFilePathCallback().onReceiveValue(results);
							webChromeClient.setFilePathCallback(null);
						}
					}
				} else {
					// Below API 21 and for the gallery pick, only RESULT_OK results are handled;
					// unknown request codes deliver null to any pending upload message.
					if (resultCode == Activity.RESULT_OK) {
						if (requestCode == 1) {
							if (webChromeClient.getUploadMessage() != null) {

								Uri result = null;

								if (intent != null && resultCode == Activity.RESULT_OK)
									result = intent.getData();

								webChromeClient.getUploadMessage().onReceiveValue(result);
								webChromeClient.setUploadMessage(null);
							}

						} else if(requestCode == 10002){
							Uri result = null;

							if (intent != null && resultCode == Activity.RESULT_OK)
								result = intent.getData();
							
							if(result != null) uploadImage(result);
							
						} else {
							if (webChromeClient.getUploadMessage() != null) {
								webChromeClient.getUploadMessage().onReceiveValue(null);
								webChromeClient.setUploadMessage(null);
							}
						}
					}
				}
			}
		});
	}

}
