/*
 * Shows a support form in a web dialog and lets the page attach files that are uploaded in the
 * background. newInstance stores the title, url and a JSON parameter string in the arguments.
 * initContent runs the superclass setup and then initUrl, which builds ncsUrl (the value getURL
 * returns) by adding the device model, the OS version and each "questionInfos" answer as P1, P2,
 * P3 and so on. uploadImage posts one file as multipart form data; on a valid reply it runs a
 * script in currentWebView that lists the file with a delete button. The web view client hides the
 * back button on the page server's /cc page.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.util.NXStringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.network.NXHttpURLRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NPNCSDialog extends NPWebDialogTitleBar {

	public static final String TAG = "NPNCSDialog";
	/**
	 * Stays empty until initUrl runs, so getURL returns "" if it is asked for the address before
	 * initContent.
	 */
	private String ncsUrl = "";
	/**
	 * Bundle key for the JSON string whose "questionInfos" array supplies the answers appended by
	 * initUrl.
	 */
	private final static String KEY_EXTRA_DATA = "jsonParams";

	public NPNCSDialog() {
	}

	/**
	 * Pop-up generation
	 * 
	 * @param activity
	 * @param title
	 * @param url
	 * @param jsonParams
	 *            : Parameters are passed as json.
	 * @return
	 */
	public static NPNCSDialog newInstance(final Activity activity, String title,
			String url, String jsonParams) {
		NPNCSDialog frag = new NPNCSDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", NPNCSDialog.getToyDefaultTheme(activity));
		bundle.putString("title", title);
		bundle.putString("url", url);
		bundle.putString(KEY_EXTRA_DATA, jsonParams);
		frag.setArguments(bundle);
		return frag;
	}

	public void initUrl() {
		String paramsJSON = getArguments().getString(KEY_EXTRA_DATA);

		StringBuilder url = new StringBuilder();
		url.append(getArguments().getString("url", ""));

		// URL 생성.
		if (NXStringUtil.isNotNull(paramsJSON)) {

			// Gson reads the JSON into a Map and casts its "questionInfos" entry to a list of
			// strings; if that key is absent, get returns null and only P1 and P2 are added.
			List<String> clearMap = (List<String>) new Gson().fromJson(paramsJSON, Map.class).get(
					"questionInfos");

			// android model 추가.
			url.append("&P1=");
			url.append(Build.MODEL);

			// android os 버전.
			url.append("&P2=");
			url.append("Android+");
			url.append("OS");
			url.append(Build.VERSION.RELEASE);

			if (clearMap != null) {
				for (int i = 0; i < clearMap.size(); i++) {
					url.append("&");
					// Answers are numbered from P3 because P1 and P2 already hold the model and
					// the OS version.
					url.append("P" + (i + 3));
					url.append("=");
					try {
						// UTF-8 URL encoding turns spaces into "+" and "&" into "%26", so an
						// answer cannot split the query; if encoding throws, the name is written
						// with an empty value.
						url.append(URLEncoder.encode(clearMap.get(i),
								"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}

		this.ncsUrl = url.toString();
	}

	@Override
	public void initContent(Dialog dialog) {
		super.initContent(dialog);

		initUrl();
	}

	@Override
	public String getURL(){
		return ncsUrl;
	};

	/**
	 * Escapes the file name so it can sit inside the HTML that the upload script builds: HTML
	 * special characters become entities, and backslash, CR, LF and the two Unicode line
	 * separators get backslash escapes. Example: "O'Neil<1>" becomes "O&#39;Neil&lt;1&gt;".
	 */
	private static String escapeForMarkupString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Resolves the Uri to a File on the calling thread and runs the network work on an AsyncTask.
	 * Nothing is sent when the file does not exist, and onPostExecute loads a script only when
	 * doInBackground built one.
	 */
	protected void uploadImage(Uri file) {
		final File f = NXFileUtil.uriToFile(activity, file);

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			};

			/**
			 * request method is performed.
			 * 
			 * @param voids
			 * @return
			 */
			@Override
			protected String doInBackground(Void... voids) {

				String returnValue = "";
				if (f.exists()) {

					URL connectUrl = null;
					HttpURLConnection conn = null;
					try {
						connectUrl = new URL(NXToyServerURL.redirect(
								"https://support.gameco.example/Common/FileUploadPost"));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					try {

						conn = (HttpURLConnection) connectUrl.openConnection();
						conn.setRequestMethod("POST");
					} catch (IOException e) {
						e.printStackTrace();
					}

					// set parameters
					conn.setRequestProperty("Connection", "Keep-Alive");
					// The boundary named here must match the delimiter lines written into the body
					// below, including the final one that ends with "--".
					conn.setRequestProperty("Content-Type",
							"multipart/form-data;boundary="
									+ "*******boundary*******");
					conn.setRequestProperty("Accept", "*/*");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);

					// boundary of multipart
					DataOutputStream dos = null;
					try {
						dos = new DataOutputStream(conn.getOutputStream());
						// The part header is a boundary line, a form field "saveFile" carrying the
						// file name, a Content-Type guessed from the file extension, and a blank
						// line that ends the header.
						dos.writeBytes("--" + "*******boundary*******" + "\r\n");
						dos.writeBytes("Content-Disposition: form-data; name=\"saveFile\"; filename=\""
								+ f.getName() + "\"\r\n");
						dos.writeBytes("Content-Type: "
								+ URLConnection.guessContentTypeFromName(f
										.getName()));
						dos.writeBytes("\r\n");
						dos.writeBytes("Content-Transfer-Encoding: binary");
						dos.writeBytes("\r\n");
						dos.writeBytes("\r\n");
						dos.flush();
					} catch (IOException e1) {
						e1.printStackTrace();
						if (dos == null) {
							conn.disconnect();
							return returnValue;
						}
					}

					// The file is streamed through this 65535-byte buffer in chunks rather than
					// read into memory whole.
					final int bufferSize = 1024 * 64 - 1;
					byte data[] = new byte[bufferSize];
					int size;
					try {

						// data write
						FileInputStream fis = new FileInputStream(f);
						while ((size = fis.read(data)) != -1) {
							dos.write(data, 0, size);
						}
						// A CRLF followed by the closing boundary ends the multipart body after
						// the file bytes.
						dos.writeBytes("\r\n");
						dos.writeBytes("--" + "*******boundary*******"
								+ "--");
						dos.writeBytes("\r\n");
						fis.close();
						dos.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					int responseCode = 0;
					try {
						responseCode = conn.getResponseCode();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Only an HTTP 200 reply is read; any other code leaves returnValue empty, so
					// no script runs.
					if (responseCode == HttpURLConnection.HTTP_OK) {

						// 결과 및 데이터를 받아온다.
						NXHttpURLRequestResult requestResult = new NXHttpURLRequestResult();
						requestResult.responseHeaders = conn.getHeaderFields();

						InputStream is = null;

						ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
						byte[] b = new byte[bufferSize];

						int i = 0;

						try {
							is = new BufferedInputStream(conn.getInputStream());

							while ((i = is.read(b)) != -1) {
								bufferStream.write(b, 0, i);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						requestResult.bytes = bufferStream.toByteArray();

						String rtnString = new String(requestResult.bytes, 0,
								requestResult.bytes.length);

						try {
							is.close();
							bufferStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// 파일 첨부 후 응답 시작.

						JSONObject object;
						int fileID = 0;
						int fileSize = 0;
						String fileName = "";

						try {
							// The reply is parsed as a JSON object whose "File" object holds an
							// integer "ID" and "Size" and a string "Name"; a parse error keeps the
							// defaults 0, 0 and "", which fail the check below.
							object = new JSONObject(rtnString);

							JSONObject filejoArr = (JSONObject) object
									.get("File");

							if (f != null) {
								fileID = (Integer) filejoArr.get("ID");
								fileSize = (Integer) filejoArr.get("Size");
								fileName = (String) filejoArr.get("Name");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Builds the script only when the ID and size are nonzero and the name is
						// non-empty. It appends to the element named by tagId a list item with a
						// delete button that carries the size in data-file-totalsize and the ID as
						// its value, followed by the escaped name.
						if (fileID != 0 && fileSize != 0
								&& NXStringUtil.isNotNull(fileName)) {
							returnValue = "javascript:$(\"#"
									+ tagId
									+ "\").append(\"<li><button type='button' onclick='deleteFile(this)' class='btn_delete' data-file-totalsize='"
									+ fileSize + "' value='" + fileID + "'"
									+ ">파일 삭제</button>" + escapeForMarkupString(fileName) + "</li>\")";

						}
					}

					try {
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The connection is closed whether or not the reply was 200.
					conn.disconnect();

				}
				return returnValue;
			}

			/**
			 * after request method is performed.
			 * 
			 * @param returnValue
			 *            : url 문자열.
			 */
			@Override
			protected void onPostExecute(String returnValue) {
				super.onPostExecute(returnValue);
				if (NXStringUtil.isNotNull(returnValue)) {
					// Loading a "javascript:" URL runs the snippet in the page that is already
					// shown instead of navigating away.
					currentWebView.loadUrl(returnValue);
				}
			}
		}.execute();
	}

	@Override
	public WebViewClient getWebViewClient() {

		return new NPWebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Only on releases whose version starts with "4.4", after each page finishes,
				// defines toyClientJS.popImage so that page scripts reach window.Android.open
				// through it.
				if (Build.VERSION.RELEASE.startsWith("4.4")) {
					String js = "javascript:toyClientJS = { popImage: function(popupId) { return window.Android.open(popupId); } }";
					view.loadUrl(js);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Call the functionality of the superclass.
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			// The URL must equal the page server URL plus "/cc" exactly. On that page the history
			// is cleared, so back navigation ends there, and the button is hidden. On other pages
			// the button is only made visible when the web view can go back; this branch never
			// hides it.
			@Override
			public void checkCanGoBack(WebView view, String url) {
				// /cc 페이지에서는 히스토리를 지우고 뒤로가기 버튼을 숨긴다.
				if (url.equals(NXToyServerURL.getPageServerURL() + "/cc")) {
					view.clearHistory();
					if (backButton != null) {
						backButton.setVisibility(View.GONE);
					}
				} else {
					// 뒤로가기 가능한 경우에는 뒤로가기 버튼을 표시한다.
					if (view.canGoBack() && backButton != null) {
						backButton.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	}
}
