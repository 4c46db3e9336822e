package com.callalin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.npaccount.auth.request.NXToyEncryptForJoinNXKWithGPlusRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPNXComWebDialog extends NPDialogBase {
	public final static String BIRTHDAY = "birtyday";
	public final static String EMAIL = "email";
	public final static String NICKNAME = "nickname";

	public static final String KEY_SESSION = "session";
	public static final String KEY_APPCRYPT = "appcrypt";

	/**
	 * Bundle key under which the query part of an auth-success URL is delivered to listeners, and
	 * under which the nested auth dialog's result is read back.
	 */
	public static final String KEY_RESULT = "NXComResult";

	public static final String TAG = "NPNXComWebDialog";
	
	protected WebView webview;
	protected NPAuthListener resultListener;

    private NXToySession session;

    /**
     * Stays 0 until the service-info request completes; there it becomes the reported ATL level,
     * or 1 if that request failed, and only the value 2 makes the join page URL ask for
     * verification.
     */
    private int serviceATLLevel = 0;

    /**
     * Only the theme and the session string go into the arguments; KEY_APPCRYPT is not set here,
     * so initNXAuth sends an empty value unless the caller adds it to the arguments.
     */
    public static NPNXComWebDialog newInstance(Activity activity, String session) {
        NPNXComWebDialog d = new NPNXComWebDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_SESSION, session);
        d.setArguments(args);

        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // If the base class gives no dialog, this fragment dismisses itself; webview then stays
        // null, so any later init method or back press would fail.
        if( dialog == null ) {
            dismiss();
            return null;
        }

        dialog.setContentView(R.layout.nxjoin);
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        setSession(getArguments().getString(KEY_SESSION));

        
        webview = (WebView)dialog.findViewById(R.id.webview);
        
        TextView titleTextView = (TextView)dialog.findViewById(R.id.nxjoin_web_title);
        Button closeButton = (Button)dialog.findViewById(R.id.nxcom_web_close_btn);
        
        titleTextView.setText(NXLocalizedString.getText(activity, NXToyCommonPreferenceController.getInstance().getLocale(), R.string.nxjoin_title));
        
        closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

        return dialog;
    }
    
    @Override
    public void onBackPressed() {
    	// Back does not close the dialog; it hands navigation to the page's own MFW.Back() script,
    	// and the page can close the dialog by navigating to the webviewclose URL.
    	webview.loadUrl("javascript:MFW.Back();");
    }

	public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

	/**
	 * Every init method calls this first, so it needs webview from onCreateDialog; calling an init
	 * method before the dialog is created throws a NullPointerException.
	 */
	private void initWebView() {
		final String locale = NXToyCommonPreferenceController.getInstance().getLocale();
		webview.setWebViewClient(new NXJoinWebViewClient(activity));
 		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult jsResult) {
				boolean result = true;

				// Below Lollipop the alert is shown as a non-cancelable native dialog whose only
				// button confirms the JsResult, and true is returned so the WebView shows nothing
				// of its own; from Lollipop on the default handling is used.
				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
					// Before Lollipop, show the alert as a native dialog
					new AlertDialog.Builder(activity)
							.setTitle(url)
							.setMessage(message)
							.setPositiveButton(NXLocalizedString.getText(activity, locale, R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									jsResult.confirm();
								}
							}).setCancelable(false)
							.create().show();
				} else {
					result = super.onJsAlert(view, url, message, jsResult);
				}

				return result;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, final String message, final JsResult jsResult) {
				boolean result = true;

				// Same split as the alert: the native Yes button confirms and No cancels, so the
				// page script always receives an answer because the dialog cannot be dismissed
				// another way.
				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
					// Before Lollipop, show the confirm as a native dialog
					new AlertDialog.Builder(activity)
							.setTitle(url)
							.setMessage(message)
							.setPositiveButton(NXLocalizedString.getText(activity, locale, R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									jsResult.confirm();
								}
							})
							.setNegativeButton(NXLocalizedString.getText(activity, NXToyCommonPreferenceController.getInstance().getLocale(), R.string.no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									jsResult.cancel();
								}
							}).setCancelable(false)
							.create().show();
				} else {
					result = super.onJsConfirm(view, url, message, jsResult);
				}

				return result;
			}
		});

        WebSettings webSettings = webview.getSettings(); 
        // JavaScript must stay on: the pages call MFW.Back(), and callback results are delivered
        // by loading javascript: URLs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); 
        webSettings.setLoadWithOverviewMode(true);
	}
	
	/**
	 * Runs two requests in sequence: service info first, to choose needverify, then the encryption
	 * request whose result becomes the appcrypt parameter of the join page.
	 */
	public void initNXJoin(String email, String nickName) {
        initWebView();

        // Shown before any request; it is closed by the client's onPageFinished or
        // onReceivedError, or by the error branch below.
        progressDialog.show();

        NXToyRequestListener getSvcInfoRequestCompletionCallback = new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
                final NXToyServiceInfoResult.ResultSet resultSet = ((NXToyServiceInfoResult)result).result;

                if( result.errorCode == 0 ) {
                    NPNXComWebDialog.this.serviceATLLevel = resultSet.nxkATL;
                }
                else {
                    NPNXComWebDialog.this.serviceATLLevel = 1;
                }

                NXToyRequestListener encryptForJoinNXKWithGPlusRequestCompletionCallback = new NXToyRequestListener() {
                    @Override
                    public void onComplete(final NXToyResult result) {
                        // The WebView, dialogs and toast are touched only inside runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NXToyNXKEncryptResult r = (NXToyNXKEncryptResult)result;

                                if( r.errorCode == 0 ) {
                                    // For example, serviceATLLevel 2 gives needverify=1, while 0
                                    // or 1 gives needverify=0; the encrypted value is appended
                                    // without URL encoding.
                                    final String url = "https://member.example/mobile/join/mobilejoin.aspx?esscode=218&pagetype=2&needverify=" +  (serviceATLLevel == 2 ? "1" : "0") + "&appcrypt=" + r.result.encrypt;

                                    webview.loadUrl(url);
                                } else {
                                    // Any encryption failure, including the missing-argument
                                    // results built below, closes both dialogs and shows the error
                                    // text as a toast.
                                    progressDialog.dismiss();
                                    dismiss();

                                    Toast.makeText(activity, r.errorText, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                };

                // Missing input skips the network call and feeds a locally built INVALID_ARGS
                // result straight into the same callback, so it follows the same error path.
                if( NXStringUtil.isNull(email) ) {
                    encryptForJoinNXKWithGPlusRequestCompletionCallback.onComplete(
                            NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), "Need email information", "", NXToyNXKEncryptResult.class));
                }
                else if( nickName == null || "".equals(nickName) ) {
                    encryptForJoinNXKWithGPlusRequestCompletionCallback.onComplete(
                            NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), "Need nickname information", "", NXToyNXKEncryptResult.class));
                }
                else {

                    NXToyEncryptForJoinNXKWithGPlusRequest req = new NXToyEncryptForJoinNXKWithGPlusRequest(email, nickName);

                    NXToyRequestPostman.getInstance().postRequest(req, encryptForJoinNXKWithGPlusRequestCompletionCallback);
                }
			}
		};

        NXToyGetSvcInfoRequest svcInfoReq = new NXToyGetSvcInfoRequest();

        NXToyRequestPostman.getInstance().postRequest(svcInfoReq, getSvcInfoRequestCompletionCallback);
	}

    public void initNXJoinAuth(String url, String postdata) {
        initWebView();

        // postdata must be non-null; it is sent as the POST body using the platform default
        // charset.
        webview.postUrl(url, postdata.getBytes());
    }

    public void initNXAuth() {
        initWebView();

        final String url = "https://member.example/mobile/verify/realname.aspx?pagetype=2&appcrypt=" + getArguments().getString(KEY_APPCRYPT, "");
        webview.loadUrl(url);
    }

    public void initSearchID() {
        initWebView();

        final String url = "https://member.example/mobile/find/findid.aspx?pagetype=2";
        webview.loadUrl(url);
    }

    public void initSearchPW() {
        initWebView();

        final String url = "https://member.example/mobile/find/findpwd.aspx?pagetype=2";
        webview.loadUrl(url);
    }

	public String loadingMessage() {
		return getString(R.string.progress_loading);
	}

    public class NXJoinWebViewClient extends WebViewClient {
        /**
         * Links whose URL starts with one of these prefixes are handled natively rather than
         * loaded as pages.
         */
        private String authpopupPrefix = "nxp://authpopup/?openurl=";
        private String webviewClosePrefix = "nxp://webviewclose";
        private String authSuccessPrefix = "nxp://authsuccess/?callbackfunc=";
        private String userverifySuccessPrefix = "nxp://realnamesuccess";

        private Activity activity;

        public NXJoinWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if( progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }

            Log.e("ERROR", errorCode + " " + description + " " + failingUrl);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start reopens the progress dialog, so each in-page navigation shows it
            // until the page finishes or fails.
            if( progressDialog.isShowing() == false ) {
                progressDialog.show();
            }

            Log.e("SSS", url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if( progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }

            Log.e("EEE", url);

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            Log.e("TTT", url);

            // The rest of the link after the prefix is split at its first '?': for example,
            // P?a=1&protocol=webkit gives tempURL P?protocol=webkit and postData a=1& , while text
            // with no '?' gives tempURL text?protocol=webkit and empty postData.
            if( url.startsWith(authpopupPrefix) ) {
                String params = url.replace(authpopupPrefix, "");
                // If the popup URL has no '?', idx is -1 and the whole URL is the base, with no POST data.
                int idx = params.indexOf("?");

                String tempURL = (idx < 0 ? params : params.substring(0, idx)) + "?protocol=webkit";
                String postData = idx < 0 ? "" : params.substring(idx + 1).replace("protocol=webkit", "");

                Log.e("TTT2", tempURL);
                Log.e("TTT3", postData);

                // The nested dialog gets this dialog's session as Gson JSON, the same format
                // setSession reads.
                String sessionString = new Gson().toJson(NPNXComWebDialog.this.session);

                NPNXComSignUpUserAuthWebDialog nxComSignUpUserAuthWebDialog = NPNXComSignUpUserAuthWebDialog.newInstance(
                        activity,
                        sessionString,
                        tempURL,
                        postData
                );

                nxComSignUpUserAuthWebDialog.setResultListener(new NPAuthListener() {
                    @Override
                    public void onResult(int code, String message, Bundle bundle) {
                        if( code == 0 ) {

                            String result = bundle.getString(KEY_RESULT);

                            Log.e("PAPA", result);

                            ArrayList<String> arr = parseQueryString(result);

                            // The first value is called as a JavaScript function name, so an empty
                            // result or a name that is not an identifier or dotted path sends no
                            // callback.
                            if( arr.isEmpty() || !arr.get(0).matches("[A-Za-z_$][A-Za-z0-9_$.]*") ) {
                                return;
                            }

                            // First value is the JS callback name, the rest are its arguments
                            String js = "javascript:";

                            js += arr.get(0);
                            js += "(";

                            for( int i = 1 ; i < arr.size() ; i++ ) {
                                js += "'";
                                js += escapeJsString(arr.get(i));
                                js += "'";

                                if( i + 1 < arr.size() ) {
                                    js += ",";
                                }
                            }

                            js +=");";

                            webview.loadUrl(js);
                        }
                    }
                });

                nxComSignUpUserAuthWebDialog.showDialog(activity, "NPNXComSignUpUserAuthWebDialog");
            }
            else if( url.startsWith(webviewClosePrefix) ) {
                // A close link counts as a user cancel: the listener gets LOGIN_USER_CANCELED with
                // a null bundle before the dialog goes away.
                if( resultListener != null ) {
                    resultListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "close webview", null);
                }

                NPNXComWebDialog.this.dismiss();
            }
            else {
                if( url.startsWith(authSuccessPrefix) ) {
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString(KEY_RESULT, url.substring(url.indexOf('?') + 1));

                    if( resultListener != null ) {
                        resultListener.onResult(0, "success", resultBundle);
                    }

                    NPNXComWebDialog.this.dismiss();
                } else if( url.startsWith(userverifySuccessPrefix) ) {

                }

                result = super.shouldOverrideUrlLoading(view, url);
            }

            return result;
        }
    }

    // Returns the values of the key=value pairs, in order
    public static ArrayList<String> parseQueryString(String queryString) {
        ArrayList<String> retArr = new ArrayList<String>();
        String[] sets = queryString.split("&");

        for(int i =0 ; i < sets.length; i++){
            String[] kvPair = sets[i].split("=");
            if( kvPair.length == 2 ) {
                retArr.add(kvPair[1]);
            }
        }
        return retArr;
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for( int i = 0 ; i < value.length() ; i++ ) {
            char c = value.charAt(i);
            if( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void setSession(String sessionString) {
        // A null or empty string gives a fresh default session instead of a null field, so the
        // Gson serialization in the popup branch always has an object.
        if( NXStringUtil.isNotNull(sessionString) ) {
            session = NXJsonUtil.fromObject(sessionString, NXToySession.class);
        }
        else {
            session = new NXToySession();
        }
    }
}
