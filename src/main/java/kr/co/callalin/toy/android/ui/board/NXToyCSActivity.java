/*
 * Shows a customer-center web page, opened through an auth URL that carries the client id, npsn
 * and token and redirects to /cc. After each page load it injects a JavaScript object npaInfo
 * whose three functions return JSON objects built from locale, country, device, SDK and game meta
 * data, and the login email. On creation it asks for external storage read access and sets
 * isPermission to false when that permission is not declared or not granted.
 */
package kr.co.callalin.toy.android.ui.board;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;

import org.json.JSONException;
import org.json.JSONObject;

public class NXToyCSActivity extends NXToyWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPermission();
	};
	
	@Override
	protected int getViewType() {
		return 1;
	}
	
	@Override
	public String getURL() {
		// Session values are read on each call, so the URL reflects the session at the time it is
		// built.
		return NXToyRequestType.getPageServerURL() + "/auth?client_id=" + commonPrefCtl.getServiceClientId() 
				+ "&npsn=" + sessionManager.getSession().getNpsn()
				+ "&np_token=" + sessionManager.getSession().getNptoken()
				+ "&redirect_uri=/cc";
	}
	
	@Override
	protected void initContentView() {
		super.initContentView();
	}
	
	@Override
	public WebViewClient getWebViewClient() {
		return new NXToyBaseWebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Each getter's JSON string is placed in the script as source text, so the page's
				// functions return JavaScript objects rather than strings.
				String npaInfoScript = "javascript:npaInfo = {"
							+ " getInfoData: " + "function() { return " + getMetaInfo() + "; },"								// 게임정보
							+ "getAcceptLanguage: " + "function() { return " + getLanguage() + "; },"
							+ "getEmailAddr: " + "function() {return " + getEmailAddress() + "; } }";
						view.loadUrl(npaInfoScript);

						// Checks the release string, not the API level, so any release starting
						// with 4. also gets toyClientJS, which maps popImage to
						// window.Android.open.
						if(Build.VERSION.RELEASE.startsWith("4.")){
							String toyClientJS = "javascript:toyClientJS = {"
									+ " popImage: function(popupId) { return window.Android.open(popupId); } }";
							view.loadUrl(toyClientJS);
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
				// Only an exact match of the /cc page clears history and hides the back button.
				// Other pages show the button when history allows but never hide it.
				if(url.equals(NXToyRequestType.getPageServerURL() + "/cc")) {
					view.clearHistory();
					if(btnBack != null) {
						btnBack.setVisibility(View.GONE);
					}
					
				}else {
					if(view.canGoBack() && btnBack != null) {
						btnBack.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	}
	
	private String getMetaInfo() {
		// Game meta arrives as a JSON string in the intent extra named meta.
		String meta = getIntent().getStringExtra("meta");
		JSONObject jsonData = new JSONObject();

		try {
			jsonData.put("language", npAccount.getLocale().getLocaleCode());
			jsonData.put("country", npAccount.getCountry().getCountryCode());
			jsonData.put("os", "Android " + Build.VERSION.RELEASE);
			jsonData.put("device", Build.MODEL);
			jsonData.put("sdk", "1.3.29");

			// If meta is not valid JSON, the exception is caught after the first five keys are
			// set, so the result lacks gameMetaInfo but still carries the device fields.
			if(meta != null && !meta.equals("")) {
				JSONObject gameMetaInfoJson = new JSONObject(meta);
				jsonData.put("gameMetaInfo", gameMetaInfoJson );
			} else {
				jsonData.put("gameMetaInfo", new JSONObject());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData.toString();
	}
	
	private String getEmailAddress() {
		JSONObject jsonData = new JSONObject();

		try {
			// Only login type 4 exposes the session account id as the email; every other type
			// sends an empty string.
			if(npAccount.getLoginType() == 4) {
				jsonData.put("emailAddr", sessionManager.getSession().getAccountId());
			}else {
				jsonData.put("emailAddr", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonData.toString();
	}
	
	private String getLanguage() {
		
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("language", npAccount.getLocale().getLocaleCode());
			jsonData.put("country", npAccount.getCountry().getCountryCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData.toString();
	}
	
	private void checkPermission() {
		NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
		String[] permissions = new String[] {
				"android.permission.READ_EXTERNAL_STORAGE"
		};
		
		final int REQUEST_CODE_EXTERNAL_STORAGE = 100002;
		
		// The request is made only when the manifest declares the permission; otherwise
		// isPermission is set to false without asking.
		if(permissionManager.isPermissionFromManifest(this, permissions[0])) {
			
			npAccount.requestPermissions(this, permissions, REQUEST_CODE_EXTERNAL_STORAGE, null, new NPRuntimePermissionListener() {
				
				@Override
				public void onResult(int requestCode, String[] permissions, int[] grantResults) {
					// A grant leaves isPermission unchanged; only a denial sets it to false.
					if(permissionManager.isGrantsAllPermission(grantResults)) {
						NXLog.debug("Has External Storage");
					}else {
						isPermission = false;
					}
				}
			});
			
		}else {
			isPermission = false;
		}
	}
}
