/*
 * Shows a web shop for one shop ID in a full-screen web dialog. initContent stores the NPAccount
 * instance before the superclass setup, and getURL and the web view client read it. getURL builds
 * the shop address and sets extra headers with country, locale, npsn and service id. The web view
 * client checks links that start with NP_COMMON_PREFIX: a URL_SCHEME link is opened in another
 * app, and a META link is passed to resultListener as an NXToyWebShopResult. Missing values show
 * an alert and dismiss the dialog, and onDestroy destroys every web view before the superclass
 * runs.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyWebShopResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPShopDialog extends NPWebDialogFullScreen {

	/**
	 * Links starting with this prefix carry the linktype and link query parameters read in
	 * shouldOverrideUrlLoading.
	 */
	private static final String NP_COMMON_PREFIX =  "webshop://shop.mp.gameco.example?";
    private static final String NP_LINKTYPE_META =  "META";
    private static final String NP_LINKTYPE_URL_SCHEME =  "URL_SCHEME";
    private static final String NP_QUERY_PARAMETER_LINKTYPE =  "linktype";
    private static final String NP_QUERY_PARAMETER_LINK =  "link";
	public static final String TAG = "NPShopDialog";
	public final static String KEY_SHOP_ID = "shopid";
	private NPAccount account;
	private TextView tvTitle;
	private NPListener resultListener;

	public NPShopDialog() {
	}

    /**
     * Pop-up generation
     * 
     * @param activity
     * @param shopId
     * @return NPShopDialog
     */
	public static NPShopDialog newInstance(final Activity activity, int shopId) {
		NPShopDialog frag = new NPShopDialog();
		Bundle bundle = new Bundle();

		bundle.putInt("android:theme", NPShopDialog.getToyDefaultTheme(activity));
		
		bundle.putInt(KEY_SHOP_ID, shopId);
		

		frag.setArguments(bundle);
		return frag;
	}

    @Override
    public void initContent(Dialog dialog) {
    	// Set before the superclass setup so that later calls to getURL and the client's page
    	// callbacks find it filled in.
    	account = NPAccount.getInstance();
    	super.initContent(dialog);
    }
    
	@Override
	public String getURL() {
		// Besides returning the URL, this turns off wide viewport and replaces the extra headers.
		// Example: shop ID 7 gives "<webshop server>?shopId=7&market=GOOGLE"; a missing argument
		// gives shopId=0.
		currentWebView.getSettings().setUseWideViewPort(false);

		int shopid = getArguments().getInt(KEY_SHOP_ID, 0);

		String locale = account.getLocale().getLocaleCode();

		String url =  NXToyServerURL.getWebshopServerURL();
		Map<String, String> extraHeader = new HashMap<String, String>();
		extraHeader.put("country", account.getCountry().getCountryCode());
		extraHeader.put("locale", locale);
		extraHeader.put("npsn", String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn()));
		extraHeader.put("svcId", NXToySessionManager.getInstance().getSession().getServiceId());
		setExtraHeader(extraHeader);
		url = url + "?shopId=" + shopid + "&market=GOOGLE";

		return url;
	}

	private void showAlert(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setTitle("Notice");
		dialog.setMessage(msg);
		dialog.show();
	}

	@Override
	public void onDestroy() {
		// Each listed web view is stopped, pointed at about:blank, has its cache cleared and is
		// destroyed. The container is emptied first so no destroyed view stays attached. The list
		// and the listener are then cleared before the superclass teardown.
		if (webViewList == null) {
			super.onDestroy();
		} else {
			for (int count = 0; count < webViewList.size(); count++) {
				if (webViewContainer != null) {
					webViewContainer.removeAllViews();
				}

				WebView webview = webViewList.get(count);
				webview.stopLoading();
				webview.loadUrl("about:blank");
				webview.clearCache(true);
				webview.destroyDrawingCache();
				webview.removeAllViews();
				webview.destroy();
			}
			
			webViewList.clear();
			if (resultListener != null) {
				resultListener = null;
			}
			
			super.onDestroy();
		}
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
		         if(view != null) {
		        	 if(! account.isGlobal()) {
		        		 // The title view is looked up on each page finish and filled only when
		        		 // the account is not global.
		        		 tvTitle = (TextView) getDialog().findViewById(R.id.title);
		    			 tvTitle.setText(view.getTitle());
		        	 }
		         }
	        }
	
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	// Returns true (handled) after an alert for a missing linktype or link, after a
	        	// failed scheme launch, and after a META link. Example:
	        	// "...linktype=META&link=abc" sends a result whose meta is "abc".
	        	boolean isHandle = true;
	        	
	        	if (url.startsWith(NP_COMMON_PREFIX)) {
	        		
	        		String linkType = Uri.parse(url).getQueryParameter(NP_QUERY_PARAMETER_LINKTYPE);
	        		
	        		if(linkType == null || linkType.isEmpty()) {
	        			showAlert("Linktype is empty.");
	        			dismiss();
	        			return isHandle;
	        		} else {
	        			
	        			String link = Uri.parse(url).getQueryParameter(NP_QUERY_PARAMETER_LINK);
	        			
	        			if(link == null || link.isEmpty()) {
	        				
	        				// An empty link with a linktype other than the two known ones
	        				// dismisses the dialog without an alert.
	        				if(linkType.equals(NP_LINKTYPE_URL_SCHEME)) {
	        					showAlert("Scheme is empty.");
	        				} else if(linkType.equals(NP_LINKTYPE_META)) {
	        					showAlert("Meta is empty.");
	        				}
	        				
	        				dismiss();
	        				return isHandle;
	        			} else {
	        				
	        				if(linkType.equals(NP_LINKTYPE_URL_SCHEME)) {
	        					try {
	        						Intent intent = new Intent();
		        					intent.setAction(Intent.ACTION_VIEW);
		        					intent.setData(Uri.parse(link));
		        					// startActivity throws when no app can handle the link, which
		        					// leads to the alert in the catch. After a successful launch
		        					// the dialog is dismissed and control continues to the
		        					// superclass decision below.
		        					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                                startActivity(intent);
	                                dismiss();
	        					} catch (Exception e) {
	        						showAlert("Scheme that can not be called.");
	        						dismiss();
									return isHandle;
	        					}
	        				} else if(linkType.equals(NP_LINKTYPE_META)) {
	        					if (resultListener != null) {
                                    NXToyWebShopResult result = new NXToyWebShopResult();
                                    result.result.meta = link;
                                    result.requestTag = NXToyRequestTag.WebShop.getValue();
                                    resultListener.onResult(result);
        	        			} else {
        	        				showAlert("The listener is not registered.");
        	        			}
	        					return isHandle;
	        				}
	        			}
	        		}
	        	}
	        	
	        	// Ordinary URLs, successful scheme launches and unknown link types with a link all
	        	// end here, and the base client decides whether they load.
	        	isHandle = super.shouldOverrideUrlLoading(view, url);
	            return isHandle;
	        }
	
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        	super.onReceivedError(view, errorCode, description, failingUrl);
	        }
	    };
	} 

	public void setResultListener(NPListener resultListener) {
		this.resultListener = resultListener;
	}
}
