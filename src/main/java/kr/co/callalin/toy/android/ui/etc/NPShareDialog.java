/*
 * Shows a full-screen dialog with six share targets and sends a title, content and URL to the one
 * the user picks. newInstance stores the three strings and a theme in the fragment arguments, and
 * onCreateDialog reads them back into fields. onCreateDialog also labels each row and tags its
 * button with the row index. onClick maps that index to a ShareType. SMS and email open their own
 * compose screens, while the other four go through share, which checks for a handler in the
 * matching app, uses NPFacebook for Facebook, or opens a store page when no handler exists. Each
 * completed path reports the index to resultListener and then dismisses.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

public class NPShareDialog extends NPDialogBase implements View.OnClickListener {
	public static final String TAG = "NPShareDialog";
	
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_URL = "url";
	
	private String title;
	private String content;
	private String url;
	
	/**
	 * Values go into the arguments Bundle rather than fields, so onCreateDialog can recover them
	 * when the fragment is recreated.
	 */
	public static NPShareDialog newInstance(Activity activity, String title, String content, String url) {
		NPShareDialog shareDialog = new NPShareDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_CONTENT, content);
		bundle.putString(KEY_URL, url);
		shareDialog.setArguments(bundle);
		
		return shareDialog;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// If the base class yields no dialog, this dismisses and returns early, so nothing below
		// touches a missing window or views.
		if(dialog == null){
			dismiss();
			return null;
		}
		
		dialog.setContentView(R.layout.npshare);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		
		title = getArguments().getString(KEY_TITLE);
		content = getArguments().getString(KEY_CONTENT);
		url = getArguments().getString(KEY_URL);
		
		// The three arrays are parallel, and index i must equal the matching ShareType type
		// because onClick reads it back from the button tag. For example, index 3 is the Facebook
		// label, button and title, and FACEBOOK has type 3.
		int[] shareTypeTextList = {
			R.id.npshare_band,
			R.id.npshare_line,
			R.id.npshare_twitter,
			R.id.npshare_facebook,
			R.id.npshare_sms,
			R.id.npshare_email
		};
		
		int[] shareTypeButtonList = {
			R.id.npshare_band_btn,
			R.id.npshare_line_btn,
			R.id.npshare_twitter_btn,
			R.id.npshare_facebook_btn,
			R.id.npshare_sms_btn,
			R.id.npshare_email_btn
		};
		
		int[] shareTypeTitleList = {
			R.string.npshare_band,
			R.string.npshare_line,
			R.string.npshare_twitter,
			R.string.npshare_facebook,
			R.string.npshare_sms,
			R.string.npshare_email
		};
		
		TextView titleTextView = (TextView)dialog.findViewById(R.id.npshare_title);
		Button closeButton = (Button)dialog.findViewById(R.id.npshare_close_btn);
		
		titleTextView.setText(localeManager.getString(R.string.npshare_text));
		
		for(int i=0; i<shareTypeTextList.length; i++){
			TextView shareTypeNameTextView = (TextView)dialog.findViewById(shareTypeTextList[i]);
			Button shareTypeClickButton = (Button)dialog.findViewById(shareTypeButtonList[i]);
			
			shareTypeNameTextView.setText(shareTypeTitleList[i]);
			shareTypeClickButton.setTag(i);	// ShareType TAG 붙여주기
			shareTypeClickButton.setOnClickListener(this);
		}
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		return dialog;
	}

	/**
	 * The type values 0 to 5 follow the array order in onCreateDialog. The SMS and EMAIL strings
	 * are not app packages, and onClick never passes them to share.
	 */
	public enum ShareType{
		BAND(0, "com.nhn.android.band"),
		LINE(1, "jp.naver.line.android"),
		TWITTER(2, "com.twitter.android"),
		FACEBOOK(3, "com.facebook.katana"),
		SMS(4, "sms"),
		EMAIL(5, "email");
		
		int type;
		String packageName;
		
		private ShareType(int type, String packageName){
			this.type = type;
			this.packageName = packageName;
		}
		
		public int getType(){
			return type;
		}
		
		public String getPackageName(){
			return packageName;
		}
	};
	
	@Override
	public void onClick(View v) {
		// The tag is the Integer set in onCreateDialog, so converting it through toString and
		// parseInt gives back the same index.
		int tag = Integer.parseInt(v.getTag().toString());
		// This stays empty only if the tag matches no type, in which case share receives an empty
		// package.
		String packageName = "";
		
		if(tag == ShareType.SMS.getType()){
			SMS(tag);
			return;
			
		}else if(tag == ShareType.EMAIL.getType()){
			Email(tag);
			return;
			
		}else if(tag == ShareType.BAND.getType()){
			packageName = ShareType.BAND.getPackageName();
			
		}else if(tag == ShareType.LINE.getType()){
			packageName = ShareType.LINE.getPackageName();
			
		}else if(tag == ShareType.TWITTER.getType()){
			packageName = ShareType.TWITTER.getPackageName();
			
		}else if(tag == ShareType.FACEBOOK.getType()){
			packageName = ShareType.FACEBOOK.getPackageName();
			
		}
		
		share(tag, packageName);
	}
	
	/**
	 * 밴드, 라인, 트위터, 페이스북 공유하기
	 * @param packageName
	 */
	private void share(int shareType, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// With title "Hi", content "Come" and url "u", the text is "[Hi]\nCome\nu".
		intent.putExtra(Intent.EXTRA_TEXT, "[" + title + "]\n" + content + "\n" + url);
		// Setting the package limits the availability check and the launch to that single app.
		intent.setPackage(packageName);
		
		if(NXActivityUtil.isIntentAvailable(activity, intent)){
			// For Facebook this intent serves only the availability check. NPFacebook receives
			// title, content and url as separate values instead.
			if(packageName.equals(ShareType.FACEBOOK.getPackageName())){
				NPFacebook fbshare = new NPFacebook(activity);
				fbshare.share(activity, getDialog().onSaveInstanceState(), title, content, url);
			}
			else {
				startActivity(intent);
			}
		}
		else {
			// package name이 유효하지 않은 경우 마켓으로 이동
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName));
			// This opens the store details page for the missing app. The listener below still
			// reports the share.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(i);
		}
		
		if(resultListener != null){
			// Every reported share uses status 0 and empty strings. Only shareAppNo varies,
			// carrying the ShareType index.
			NXToyShareResult result = new NXToyShareResult(0, "", "");
			result.result.shareAppNo = shareType;
			
			resultListener.onResult(result);
		}
		
		dismiss();
	}


	/**
	 * sms 공유하기
	 */
	private void SMS(int shareType) {
		// The empty smsto: address leaves the recipient to the user, and the body goes in the
		// sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", "[" + title + "]\n" + content + "\n" + url);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no SMS app exists, the dialog closes without notifying the listener.
			dismiss();
			return;
		}
		
		if(resultListener != null){
			NXToyShareResult result = new NXToyShareResult(0, "", "");
			result.result.shareAppNo = shareType;
			
			resultListener.onResult(result);
		}
		
		dismiss();
	}
	
	/**
	 * email 공유하기
	 */
	private void Email(int shareType) {
		// The mailto: address is empty, and the message travels in EXTRA_TEXT.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_TEXT, "[" + title + "]\n" + content + "\n" + url);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			dismiss();
			return;
		}
		
		if(resultListener != null){
			NXToyShareResult result = new NXToyShareResult(0, "", "");
			result.result.shareAppNo = shareType;
			
			resultListener.onResult(result);
		}
		
		dismiss();
	}

	
	/**
	 * This must be set before a click to receive results. While it is null, results are dropped.
	 */
	private NPListener resultListener;
	
	public void setResultListener(NPListener resultListener){
		this.resultListener = resultListener;
	}
}
