package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * 배너 팝업 관련 클래스
 * 
 */
public class NPFullBannerDialog extends NPDialogBase {
	public static final String TAG = "NPFullBannerDialog";

	private NXBannerManager bannerManager;
	private WebView webView;
	private ImageView closeImageView;
	private LinearLayout toggleStatusLinearLayout,toggleLinearLayout,goLinearLayout; 
	private TextView buttonTextView;
	
	/**
	 * Supplied by setBannerInfoList and read again on every click, so it must be set before
	 * onCreateDialog runs.
	 */
	private List<NXToyBanner> bannerList;
	/**
	 * Reset to 0 in onCreateDialog; it can reach bannerList.size() after the last close, which is
	 * why listeners check the bound.
	 */
	private int currentBannerIdx;

	private ProgressBar progressBar;
	
	private String formattedHtml = "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0\"></head><body style='margin:0;padding:0; background-color:darkgray;'><script>function c(){document.location.href='npbanner://clickimg';}</script><style type='text/css'>img { width: 100%% ; height: auto; }</style><img onclick='c()' src=\"%s\"/></body></html>";
	// landType 2는 None이기 때문에 상수로 만듬.
	private static final int WORK_ON_BTN_TYPE_NONE = 2;
	
    public static NPFullBannerDialog newInstance(Activity activity) {
    	NPFullBannerDialog npBannerDialog = new NPFullBannerDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        npBannerDialog.setArguments(args);
        return npBannerDialog;
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog = super.onCreateDialog(savedInstanceState);
    	if (dialog == null) {
            dismiss();
            return null;
        }

    	dialog.setContentView(R.layout.banner);
    	// Stretches the dialog window to fill the screen.
    	dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	
    	bannerManager = NXBannerManager.getInstance(activity.getApplicationContext());
    	// Each creation of the dialog starts again from the first banner.
    	currentBannerIdx = 0;
    	
    	webView = (WebView)dialog.findViewById(R.id.npbanner_webview);
    	closeImageView = (ImageView)dialog.findViewById(R.id.npbanner_close_iv);
    	toggleStatusLinearLayout = (LinearLayout)dialog.findViewById(R.id.npbanner_toggle_status_ll);
    	toggleLinearLayout = (LinearLayout)dialog.findViewById(R.id.npbanner_toggle_ll);
    	goLinearLayout = (LinearLayout)dialog.findViewById(R.id.npbanner_go_ll);
    	buttonTextView = (TextView)dialog.findViewById(R.id.npbanner_go_text_tv);
    	 
    	webView.setWebViewClient( new NPBannerWebViewClient() );
    	webView.setVerticalScrollbarOverlay( true );
    	webView.setBackgroundColor(Color.DKGRAY);
    	
    	// JavaScript must be enabled for the template's onclick handler; the wide viewport and
    	// overview mode make the page fit the image to the view.
    	WebSettings webSet = webView.getSettings();
    	//웹뷰 이미지 자동 리사이징.
    	webSet.setJavaScriptEnabled(true);
    	webSet.setUseWideViewPort(true); 
    	webSet.setLoadWithOverviewMode(true); 
    	
		// 버튼 텍스트 최대 너비를 화면 너비의 절반으로 제한
		buttonTextView.setMaxWidth((int) ((activity.getResources()
				.getDisplayMetrics().widthPixels) * 0.5));
		
		progressBar = (ProgressBar)dialog.findViewById(R.id.npbanner_progress_bar);
    	
    	closeImageView.setOnClickListener(new View.OnClickListener() {
    		
    		//닫기 or Back 버튼을 누른 경우 공통으로 적용
			@Override
			public void onClick(View v) {
				// Example with three banners: closing at index 2 makes it 3, which is not below 3,
				// so the dialog is dismissed instead of loading another banner.
				currentBannerIdx++;
				if( currentBannerIdx < bannerList.size() ){
					loadBanner();
				} else {
					bannerManager.dismissBannerDialog(getDialog());
				}
			}
		});
    	
    	toggleLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards against an index already past the end of the list.
				if(currentBannerIdx < bannerList.size()){
					if( toggleStatusLinearLayout.getVisibility() == View.GONE ){
						toggleOn();
						Toast.makeText(activity, NXToyLocaleManager.getInstance().getString(R.string.dont_show_today), Toast.LENGTH_SHORT).show();
						// Stores today's date as yyyyMMdd against the banner's sn; toggling off
						// stores an empty string instead.
						bannerManager.setNotShowDateForBanner( bannerList.get(currentBannerIdx).sn, NXDateUtil.getCurrentTimeFormat("yyyyMMdd") );
					} else {
						toggleOff();
						bannerManager.setNotShowDateForBanner( bannerList.get(currentBannerIdx).sn, "" );
					}
				}
			}
		});
    	
    	goLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 1 marks the go button, while code 0 marks an image tap in the web client.
				bannerManager.clickBanner(activity, NPFullBannerDialog.this, bannerList.get(currentBannerIdx), 1);
			}
		});
    	
    	loadBanner();
        return dialog;
    }

    
    @Override
    public void onBackPressed() {
		// Same advance-or-dismiss rule as the close icon.
		currentBannerIdx++;
		if( currentBannerIdx < bannerList.size() ){
			loadBanner();
		} else {
			bannerManager.dismissBannerDialog(getDialog());
		}
    }
    
    public void setBannerInfoList(List<NXToyBanner> bannerInfoList){	// 배너 정보 리스트 세팅
		// Stores the caller's list reference without copying it.
		bannerList = bannerInfoList;
    }
    
    class NPBannerWebViewClient extends WebViewClient{


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag;	// JS 와의 약속된 url 호출부.
			// Only URLs starting with the template's scheme are handled here; returning true stops
			// the WebView from navigating to them.
			if( url.startsWith("npbanner://clickimg") ){
	    		if( currentBannerIdx < bannerList.size() ){
	    			bannerManager.clickBanner(activity, NPFullBannerDialog.this, bannerList.get(currentBannerIdx), 0);
	    		}
	    		flag = true;
	    	} else {
	    		// Other URLs fall back to the default WebViewClient behaviour.
	    		flag = super.shouldOverrideUrlLoading( view, url );
	    	}
			return flag;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("BANNERERROR", "errorCode " +errorCode +" description " + description + " url " +failingUrl);
		}
	}
    
    private void loadBanner(){
    	String imgURL = bannerList.get(currentBannerIdx).imgURL;
    	// HTML-escaping keeps quotes or ampersands in the URL from breaking the src attribute; a
    	// null URL stays null, and String.format writes it as "null".
    	String encodedImgURL = (imgURL == null) ? null : TextUtils.htmlEncode(imgURL);
    	webView.loadDataWithBaseURL(null, String.format(formattedHtml, encodedImgURL), "text/html", "UTF8", null);
		// Every newly shown banner starts with the toggle off, whatever was saved for it earlier.
		toggleOff();
		
		// The go button shows only with button text and a landType other than 2; INVISIBLE still
		// keeps its layout space.
		if ( !NXStringUtil.isNull(bannerList.get(currentBannerIdx).buttonText) 
				&& WORK_ON_BTN_TYPE_NONE != bannerList.get(currentBannerIdx).landType ){
			goLinearLayout.setVisibility(View.VISIBLE);
			buttonTextView.setText(bannerList.get(currentBannerIdx).buttonText);
		} else {
			goLinearLayout.setVisibility(View.INVISIBLE);
		}
    }
    
    private void toggleOn(){
		// The status view's visibility is the state that the toggle listener reads to decide
		// between on and off.
		toggleStatusLinearLayout.setVisibility(View.VISIBLE);
		toggleLinearLayout.setBackgroundResource(R.drawable.toggle_bg_t);
    }
    
    private void toggleOff(){
		toggleStatusLinearLayout.setVisibility(View.GONE);
		toggleLinearLayout.setBackgroundResource(R.drawable.toggle_bg_n);
    }
}
