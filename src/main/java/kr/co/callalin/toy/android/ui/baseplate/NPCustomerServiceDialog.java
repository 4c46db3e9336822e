/*
 * Shows a full-screen customer-service dialog built from a JSON result set passed in as a fragment
 * argument. newInstance stores the theme and raw strings in the arguments. onCreateDialog reads
 * the display metrics and then calls setLayout. setLayout inflates the portrait or landscape
 * layout, wires the close button and calls dataViewSetting. dataViewSetting parses the JSON with
 * Gson, fills the item list through CustomAdapter, colours the rating panel with setGrbRating and
 * adds one icon per rating field. Tapping an item sends its code to Question, FAQ, Notice or Term,
 * which open a screen through the account for type "sdk" and otherwise open meta as a link.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsRequest;
import kr.co.callalin.npaccount.auth.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyCustomerServiceItemInfo;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.NPTermsViewDialog;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;

public class NPCustomerServiceDialog extends NPDialogBase {
	public static final String TAG = NPCustomerServiceDialog.class.getSimpleName();
	
	/**
	 * Bundle keys for the arguments; the value under KEY_CS_INFO must be JSON shaped like
	 * NXToyCustomerServiceInfoResult.ResultSet, because dataViewSetting parses it on every layout
	 * build.
	 */
	public static final String KEY_CS_INFO = "csInfo";
	public static final String KEY_PARAMS_DATA = "params";
	
	/**
	 * Filled from the default display when the dialog is created; the "> 480" branches read
	 * widthPixels and heightPixels from it.
	 */
	private DisplayMetrics metrics;
	private Map params;
	private NPAccount account;
	
	/**
	 * The caller passes csInfo as a JSON string rather than an object, so the arguments hold only
	 * strings plus the theme id from getToyDefaultTheme.
	 */
	public static NPCustomerServiceDialog newInstance(Activity activity, String params, String csInfo) {
		NPCustomerServiceDialog dialog = new NPCustomerServiceDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
		bundle.putString(KEY_PARAMS_DATA, params);
		bundle.putString(KEY_CS_INFO, csInfo);
		
		dialog.setArguments(bundle);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// When the base class gives no dialog, the fragment dismisses itself and returns null, so
		// none of the layout work below runs.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if( dialog == null ) {
			dismiss();
			dialog = null;
		}
		else {
			// metrics is read while the layout is built
			metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// metrics must be filled before this call, because setLayout reaches dataViewSetting,
			// whose image sizing reads metrics.
			setLayout(dialog, activity.getResources().getConfiguration().orientation);
			// Sets the window size after the content view is in place, so the dialog fills the
			// screen in both orientations.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// account is only used by the click handlers, which run after creation, so fetching it
			// after the layout is built is enough.
			account = NPAccount.getInstance();
		}
		
		return dialog;
	}
	
	/**
	 * On rotation the whole content view is rebuilt for the new orientation, and the JSON is
	 * parsed and rebound again; metrics is not refreshed here, so size tests keep the values from
	 * creation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLayout(getDialog(), newConfig.orientation);
	}
	
	/**
	 * Any orientation other than portrait, including undefined, gets the landscape layout; the
	 * views looked up afterwards must exist in both layouts.
	 */
	private void setLayout(Dialog dialog, int orientationValue) {
		if (orientationValue == Configuration.ORIENTATION_PORTRAIT) {
			dialog.setContentView(R.layout.customerservice_portrait);
		} else {
			dialog.setContentView(R.layout.customerservice_landscape);
		}
		
		TextView view = (TextView)dialog.findViewById(R.id.title);
		Button closeButton = (Button) dialog.findViewById(R.id.customerservice_end_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		NXLog.debug("Log: DataView() call");
		// Must run after setContentView, because every findViewById in dataViewSetting searches
		// the layout that was just inflated.
		dataViewSetting(dialog);
	}
	
	private void dataViewSetting(Dialog dialog) {
		
		Gson gson = new Gson();
		NXToyCustomerServiceInfoResult.ResultSet csInfo = gson.fromJson(getArguments().getString(KEY_CS_INFO), NXToyCustomerServiceInfoResult.ResultSet.class);
		
		LinearLayout grbInfoLayout = (LinearLayout)dialog.findViewById(R.id.gameGrbInfo);
		ImageView imgView = (ImageView)dialog.findViewById(R.id.imgAgeRating);
		
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance( );
		
		// The list is filtered in place below, so the same object given to the adapter stays
		// index-aligned with csItems: position n in one is position n in the other.
		ArrayList<NXToyCustomerServiceItemInfo> csItemInfo = (ArrayList<NXToyCustomerServiceItemInfo>)csInfo.items;

		ArrayList<String> csItems  = new ArrayList<String>();
		
		ListView itemListView = (ListView)dialog.findViewById(R.id.customServiceItemList);
		
		// drop items without a title
		int i = 0;
		// Example: titles "A", null, "B": at i=1 the null entry is removed and i drops to 0, the
		// loop moves i back to 1 and reads "B", leaving csItems as "A","B" and two matching info
		// entries.
		for(i = 0; i< csItemInfo.size(); i++){
			if (NXStringUtil.isNull(csItemInfo.get(i).title)) {
				csItemInfo.remove(i);
				i--;
				continue;
			}
			csItems.add(csItemInfo.get(i).title);
		}

		// getView below inflates its own row layout, chosen by screen width, so the row layouts
		// come from there rather than from this resource id.
		CustomAdapter adapter = new CustomAdapter(activity, R.layout.customerservice_item_landscape, csItems, csItemInfo);
		itemListView.setAdapter(adapter);

		// Only the values 0, 12, 15, 18 and 99 are handled; any other rating skips setGrbRating,
		// so the title, company, number and phone fields keep their layout defaults and the age
		// image stays unset.
		if(csInfo.grbRating == 0){
			setGrbRating(dialog, csInfo, "#005500", "#003c00", localeManager.getString(R.string.npres_grbrating_all), "#ffffff", "#80aa80");
			setGrbRatingItemImage(R.drawable.icon_all_72, R.drawable.icon_all_48, imgView);
		}else if(csInfo.grbRating == 12){
			setGrbRating(dialog, csInfo, "#000077", "#000056", localeManager.getString(R.string.npres_grbrating_12), "#ffffff", "#8080bb");
			setGrbRatingItemImage(R.drawable.icon_12_72, R.drawable.icon_12_48, imgView);
		}else if(csInfo.grbRating == 15){
			setGrbRating(dialog, csInfo, "#ffcc00", "#cca300", localeManager.getString(R.string.npres_grbrating_15), "#000000", "#7f6600");
			setGrbRatingItemImage(R.drawable.icon_15_72, R.drawable.icon_15_48, imgView);
		}else if(csInfo.grbRating == 18){
			setGrbRating(dialog, csInfo, "#440000", "#360000", localeManager.getString(R.string.npres_grbrating_18), "#ffffff", "#a28080");
			setGrbRatingItemImage(R.drawable.icon_18_72, R.drawable.icon_18_48, imgView);
		}else if(csInfo.grbRating == 99){
			setGrbRating(dialog, csInfo, "#005500", "#003c00", localeManager.getString(R.string.npres_grbrating_test), "#ffffff", "#80aa80");
			setGrbRatingItemImage(R.drawable.icon_test_72, R.drawable.icon_test_48, imgView);
		}

		// Each rating field gets a new icon; when both screen sides exceed 480 pixels it is px_100
		// by px_116 with a px_10 right margin, otherwise px_63 by px_73 with px_6. Example:
		// 720x1280 takes the large size, 480x800 the small one.
		for(i = 0; i< csInfo.grbField.size(); i++){
			ImageView img = new ImageView(activity);

			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;

			LinearLayout.LayoutParams params = null;

			if(screenWidth > 480 && screenHeight > 480){
				params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.px_100), (int)getResources().getDimension(R.dimen.px_116));
				params.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px_10), 0);
			}else{
				params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.px_63), (int)getResources().getDimension(R.dimen.px_73));
				params.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px_6), 0);
			}
			img.setLayoutParams(params);

			// Field strings are compared with the localized resource strings, so server values
			// must match the current locale's text exactly; an unmatched field still adds an empty
			// image view of the chosen size.
			if(csInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_sexuality))){
				setGrbRatingItemImage(R.drawable.icon_sexuality_72, R.drawable.icon_sexuality_48, img);
			}else if(csInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_violence))){
				setGrbRatingItemImage(R.drawable.icon_violence_72, R.drawable.icon_violence_48, img);
			}else if(csInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_drug))){
				setGrbRatingItemImage(R.drawable.icon_drug_72, R.drawable.icon_drug_48, img);
			}else if(csInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_horror))){
				setGrbRatingItemImage(R.drawable.icon_horror_72, R.drawable.icon_horror_48, img);
			}else if(csInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_crime))){
				setGrbRatingItemImage(R.drawable.icon_crime_72, R.drawable.icon_crime_48, img);
			}else if(csInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_language))){
				setGrbRatingItemImage(R.drawable.icon_language_72, R.drawable.icon_language_48, img);
			}else if(csInfo.grbField.get(i).equals(localeManager.getString(R.string.npres_grbfield_gambling))){
				setGrbRatingItemImage(R.drawable.icon_gambling_72, R.drawable.icon_gambling_48, img);
			}
			// After a rotation, setContentView has supplied a fresh grbInfoLayout, so icons are
			// not added twice.
			grbInfoLayout.addView(img);
		}
	}

	/**
	 * Chooses the 72 or 48 variant with the same test as the icon sizing: a 1080x1920 display
	 * takes img_72, and a 480x854 display takes img_48 because its width is not above 480.
	 */
	public void setGrbRatingItemImage(int img_72, int img_48,  ImageView img){
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		if(screenWidth > 480 && screenHeight > 480){
			img.setImageResource(img_72);
		}else{
			img.setImageResource(img_48);
		}

	}
	/**
	 * All colour arguments are "#rrggbb" strings for Color.parseColor, which throws
	 * IllegalArgumentException on a bad format; tableImg is applied as the table's background
	 * colour.
	 */
	public void setGrbRating(Dialog dialog, NXToyCustomerServiceInfoResult.ResultSet csInfo, String tableImg, String lineColor, String grbRating, String grbRatingTextColor,
			String menuTextColor){

		TextView grbRatingTextView = (TextView)dialog.findViewById(R.id.ageRating);
		LinearLayout customerServiceTableLayout = (LinearLayout)dialog.findViewById(R.id.customerservice_table);
		// All nine separator views take lineColor; each id must exist in the current layout, or
		// findViewById returns null.
		int[] grbLineViewID = {R.id.grbLine1, R.id.grbLine2, R.id.grbLine3, R.id.grbLine4, R.id.grbLine5, R.id.grbLine6, R.id.grbLine7, R.id.grbLine8, R.id.grbLine9};

		for(int i = 0 ; i < grbLineViewID.length; i++){
			View view = dialog.findViewById(grbLineViewID[i]);
			view.setBackgroundColor(Color.parseColor(lineColor));
		}

		customerServiceTableLayout.setBackgroundColor(Color.parseColor(tableImg));

		grbRatingTextView.setText(grbRating);
		grbRatingTextView.setTextColor(Color.parseColor(grbRatingTextColor));

		TextView tempTextView = (TextView)dialog.findViewById(R.id.serviceTitle);
		tempTextView.setText(csInfo.title);
		tempTextView.setTextColor(Color.parseColor(grbRatingTextColor));

		tempTextView = (TextView)dialog.findViewById(R.id.companyName);
		tempTextView.setText(csInfo.company);
		tempTextView.setTextColor(Color.parseColor(grbRatingTextColor));

		tempTextView = (TextView)dialog.findViewById(R.id.companyNo);
		tempTextView.setText(csInfo.companyNo);
		tempTextView.setTextColor(Color.parseColor(grbRatingTextColor));

		tempTextView = (TextView)dialog.findViewById(R.id.tel);
		// The phone line gets a fixed label prefix when a number is present and is blanked
		// otherwise; unlike the other fields, its text colour is left as in the layout.
		if(NXStringUtil.isNotNull(csInfo.tel)){
			tempTextView.setText("대표전화  "+csInfo.tel);
		}else{
			tempTextView.setText("");
		}

		// The label views use menuTextColor, while the value views above use grbRatingTextColor.
		tempTextView = (TextView)dialog.findViewById(R.id.serviceTitleMenu);
		tempTextView.setTextColor(Color.parseColor(menuTextColor));

		tempTextView = (TextView)dialog.findViewById(R.id.companyNameMenu);
		tempTextView.setTextColor(Color.parseColor(menuTextColor));

		tempTextView = (TextView)dialog.findViewById(R.id.ageRatingMenu);
		tempTextView.setTextColor(Color.parseColor(menuTextColor));


		tempTextView = (TextView)dialog.findViewById(R.id.companyNoMenu);
		tempTextView.setTextColor(Color.parseColor(menuTextColor));

	}

	/**
	 * The String list feeds ArrayAdapter for the row count, while the parallel csItemInfo list
	 * supplies code, type and meta for each position; both lists must stay the same length and
	 * order.
	 */
	class CustomAdapter extends ArrayAdapter<String>{
		private List<NXToyCustomerServiceItemInfo> csItemInfo;
		public CustomAdapter(Context context, int textViewResourceId, List<String> objects, List<NXToyCustomerServiceItemInfo> csItemInfo) {
			super(context, textViewResourceId, objects);
			this.csItemInfo = csItemInfo;
		}
	
		/**
		 * A recycled convertView is reused as is; a new row's layout is chosen by width alone,
		 * unlike the icon sizing, which also checks height.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			int screenWidth = metrics.widthPixels;
			if (v == null) {
				if(screenWidth > 480){
					LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.customerservice_item_landscape, null);
				}else{
					LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.customerservice_item_portrait, null);
				}
			}
			
			String title = csItemInfo.get(position).title;
			String code = csItemInfo.get(position).code;
			
			if(NXStringUtil.isNotNull(title)){
				NXLog.debug("Log: CustomerCenter Button Click");
				Button btn = null;
				 

				if(screenWidth > 480){
					btn = (Button)v.findViewById(R.id.customerServiceItems);
				}else{
					btn = (Button)v.findViewById(R.id.customerServiceItemsPortrait);
				}
				if(btn != null) {
					btn.setText(title);
					// The tag carries the item, so each listener reads type and meta from the
					// clicked view instead of capturing the position.
					btn.setTag(csItemInfo.get(position));
					// code must be non-null because equals is called on it; only "question",
					// "faq", "notice" and "term" get a listener here.
					if(code.equals("question")){
						btn.setOnClickListener(new NXClickListener() {
							@Override
							protected void onSwallowClick(View v) {
								NXToyCustomerServiceItemInfo data = (NXToyCustomerServiceItemInfo)v.getTag();
								Question(data.type, data.meta);
							}
						});
					}else if(code.equals("faq")){
						btn.setOnClickListener(new NXClickListener() {
							@Override
							protected void onSwallowClick(View v) {
								NXToyCustomerServiceItemInfo data = (NXToyCustomerServiceItemInfo)v.getTag();
								FAQ(data.type, data.meta);
							}
						});
					}else if(code.equals("notice")){
						btn.setOnClickListener(new NXClickListener() {
							@Override
							protected void onSwallowClick(View v) {
								NXToyCustomerServiceItemInfo data = (NXToyCustomerServiceItemInfo)v.getTag();
								Notice(data.type, data.meta);
							}
						});
					}else if(code.equals("term")){
						btn.setOnClickListener(new NXClickListener() {
							@Override
							protected void onSwallowClick(View v) {
								NXToyCustomerServiceItemInfo data = (NXToyCustomerServiceItemInfo)v.getTag();
								Term(data.type, data.meta);
							}
						});
					}
				}
			}
			return v;
		}
	}
	
	/**
	 * Outside type "sdk", a meta link to the support host opens in NPNCSDialog and any other link
	 * opens through account.showWeb, both under the same title.
	 */
	public void Question(String type, String meta){
		if(type.equals("sdk")){

		}else{
			if(meta.contains("support.callalin.com")) {
				NPNCSDialog ncsDialog = NPNCSDialog.newInstance(activity, "1:1문의하기", meta, null);
				ncsDialog.showDialog(activity, "NPCSDialog");
			} else {
				account.showWeb(activity, "1:1문의하기", meta);
			}
		}
	}
	
	/**
	 * Type "sdk" opens the notice screen through the account; any other type opens meta with
	 * ACTION_VIEW, which throws ActivityNotFoundException if no app handles the URI.
	 */
	public void Notice(String type, String meta){	
		if(type.equals("sdk")){
			account.showNotice(activity);
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(meta));
			startActivity(intent);
		}
	}

	/**
	 * Uses the same split as Notice: the account's FAQ screen for "sdk", otherwise an ACTION_VIEW
	 * intent on meta.
	 */
	public void FAQ(String type, String meta){	
		if(type.equals("sdk")){
			account.showFAQ(activity);
		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(meta));
			startActivity(intent);
		}
	}

	/**
	 * For "sdk", meta is a term id: the request is posted and the listener shows the returned term
	 * in NPTermsViewDialog; other types open meta as a link.
	 */
	public void Term(String type, String meta){	
		if(type.equals("sdk")){
			NXToyRequestListener getTermsListener = new NXToyRequestListener() {

				@Override
				public void onComplete(NXToyResult result) {
					NXToyTermResult getTermResult = (NXToyTermResult) result;
					NXLog.debug(getTermResult.toString());
					final List<NXToyTerm> terms = getTermResult.result.terms;

					// The dialog is created on the UI thread, whichever thread delivers the result
					// to onComplete.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only the first term in the returned list is shown.
							NPTermsViewDialog dialog = NPTermsViewDialog.newInstance(activity, terms.get(0).title, terms.get(0).contents);
							dialog.showDialog(activity, "NPTermsViewDialog");
						}
					});
				}
			};

			// meta must be a decimal integer string: "3" requests term 3, while a non-numeric
			// value makes parseInt throw NumberFormatException before anything is posted.
			NXToyGetTermsRequest request = new NXToyGetTermsRequest(Integer.parseInt(meta));
			NXToyRequestPostman.getInstance().postRequest(request, getTermsListener);

		}else{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(meta));
			startActivity(intent);
		}
	}
}
