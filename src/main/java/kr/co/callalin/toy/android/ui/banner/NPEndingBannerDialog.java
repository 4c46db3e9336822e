/*
 * Shows an exit dialog with a banner image, a custom action button and a quit button, driven by a
 * JSON banner string passed in through the fragment arguments. newInstance stores that string, and
 * onCreateDialog parses it with Gson into endingBanner, fills any missing image or button data
 * with localized defaults, then wires the click listeners. The listeners and onBackPressed all
 * share the finished endingBanner, so the defaults filled in here are what
 * NXBannerManager.clickEndingBanner receives. Each of the four user actions reports with its own
 * integer code, and only the quit button dismisses the dialog itself.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.core.log.NXLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * 종료 배너 관련 클래스
 * 
 */
public class NPEndingBannerDialog extends NPDialogBase {
	public static final String TAG = "NPEndingBannerDialog";
	/**
	 * Argument key under which newInstance stores the raw JSON and onCreateDialog reads it back.
	 */
	public static final String KEY_ENDING_BANNER_DATA = "endingBannerData";

	private NXBannerManager bannerManager;
	/**
	 * Stays null when no JSON was parsed; after onCreateDialog it is non-null, because the default
	 * branch builds a fresh banner.
	 */
	private NXToyBanner endingBanner;
	
	// landType 2는 None이기 때문에 상수로 만듬.
	private static final int WORK_ON_BTN_TYPE_NONE = 2;
	
    /**
     * Puts the theme and the unparsed JSON string into the arguments bundle; parsing is deferred
     * to onCreateDialog.
     */
    public static NPEndingBannerDialog newInstance(Activity activity, String endingBannerStringData) {
    	NPEndingBannerDialog npEndingBannerDialog = new NPEndingBannerDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_ENDING_BANNER_DATA, endingBannerStringData);
        npEndingBannerDialog.setArguments(args);
        return npEndingBannerDialog;
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog = super.onCreateDialog(savedInstanceState);
    	// If the base class yields no dialog, the fragment dismisses itself and returns null,
    	// skipping all view setup and listener wiring.
    	if (dialog == null) {
            dismiss();
            return null;
        }
    	dialog.setContentView(R.layout.endingbanner);
    	final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
    	// Parsing must happen before the null check below, since an absent or empty string leaves
    	// endingBanner null and selects the default banner.
    	setEnddingBannerData(getArguments().getString(KEY_ENDING_BANNER_DATA));
    	// Kept in a field because every click listener and onBackPressed report through it.
    	bannerManager = NXBannerManager.getInstance(activity);
    	
    	ImageView titleImage = (ImageView)dialog.findViewById(R.id.npendingbanner_img);
        Button workOnbutton = (Button)dialog.findViewById(R.id.npendingbanner_custom_btn);
        LinearLayout exitButton = (LinearLayout)dialog.findViewById(R.id.npendingbanner_endgame_btn);
        TextView exitTextView = (TextView)dialog.findViewById(R.id.npendingbanner_go_text_tv);
        exitTextView.setText(localeManager.getString(R.string.quit_game));
        
         // Example: when the argument is missing, the dialog shows the bundled image, the
         // localized default button text, and landType 0 with the default landing URLs.
         if( endingBanner == null ){	// json 데이터가 없는 경우 디폴트 배너를 노출한다.
        	 
			endingBanner = new NXToyBanner();
			endingBanner.buttonText = localeManager.getString(R.string.npendingbanner_btn_text);
			endingBanner.imgLandType = 0;
			endingBanner.imgLandURL = localeManager.getString(R.string.npendingbanner_img_landurl);
			endingBanner.imgURL = "";
			endingBanner.landType = 0;
			endingBanner.landURL = localeManager.getString(R.string.npendingbanner_btn_landurl);
			titleImage.setImageResource(R.drawable.endingbanner_default_72);
			workOnbutton.setText(endingBanner.buttonText);
			
		} else {	//json 에서 정상적으로 가져올 경우

			// A remote image URL is loaded asynchronously into titleImage, with disc caching
			// enabled.
			if( NXStringUtil.isNotNull(endingBanner.imgURL)){	// 이미지 URL이 포함되어 있을경우 다운로드 하여 이미지 표시
				// 이미 초기화된 이미지로더는 해제한 뒤 다시 init 한다.
				if (ImageLoader.getInstance().isInited()){
					ImageLoader.getInstance().destroy();
				}
				 DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc( true ).build();
			 
				 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( activity ).defaultDisplayImageOptions( options ).build();
				 ImageLoader.getInstance().init( config );
				 
				 ImageLoader.getInstance().displayImage(endingBanner.imgURL, titleImage, options);
				 
			} else {	// 이미지가 없을경우 디폴트 이미지를 사용한다.
				
				// Without an image URL, the default image and its landing URL replace any image
				// landing fields from the JSON, so an image click targets the default destination.
				endingBanner.imgLandType = 0;
				endingBanner.imgLandURL = localeManager.getString(R.string.npendingbanner_img_landurl);
				endingBanner.imgURL = "";
				titleImage.setImageResource(R.drawable.endingbanner_default_72);
				
			}
			
			// custom 버튼이 비어있으면 디폴트 설정
			if ( NXStringUtil.isNotNull(endingBanner.buttonText) && endingBanner.landType != WORK_ON_BTN_TYPE_NONE ){
				workOnbutton.setText(endingBanner.buttonText);
			} else {	// 빈문자열일 경우 디폴트
				endingBanner.landType = 0;
				endingBanner.buttonText = localeManager.getString(R.string.npendingbanner_btn_text);
				endingBanner.landURL = localeManager.getString(R.string.npendingbanner_btn_landurl);
				workOnbutton.setText(endingBanner.buttonText);
			}
			
		}
        
        // Click codes passed to clickEndingBanner: image 0, custom button 1, quit 2, back 3.
        titleImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, 0);
			}
		});
        
        workOnbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, 1);
			}
		});
        
        exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, 2);
				// Only the quit action dismisses the dialog here; the image and button listeners
				// do not.
				dismiss();
			}
		});
        
        return dialog;
    }
    
    @Override
    public void onBackPressed() {
    	// Reports code 3 before the base class handles the back press.
    	bannerManager.clickEndingBanner(getDialog().getOwnerActivity(), NPEndingBannerDialog.this, endingBanner, 3);
    	super.onBackPressed();
    }

    
    /**
     * 게임에서 넘어온 json 이 있는 경우 파싱한다.
     * 없으면 endingBanner를 그대로 둔다.
     */
    private void setEnddingBannerData(String endingBannerStringData){
    	NXLog.debug("endingBannerJson:" +endingBannerStringData);
		// If NXStringUtil.isNotNull rejects the string, endingBanner keeps its current value;
		// fromJson throws JsonSyntaxException on malformed JSON, and nothing here catches it.
		if (NXStringUtil.isNotNull(endingBannerStringData)){
			Gson gson = new Gson();
			endingBanner = gson.fromJson( endingBannerStringData, NXToyBanner.class );
		}

    }
}
