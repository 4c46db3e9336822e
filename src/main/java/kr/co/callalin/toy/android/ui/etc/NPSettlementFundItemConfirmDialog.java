/*
 * Shows the item name and price for a final purchase confirmation, along with up to two policy
 * term titles that open their term pages in a full-screen web dialog. Pressing confirm asks again
 * in an alert. "はい" sends a success result with error code 0 to the listener and dismisses the
 * dialog. The close button and the back key send SETTLEMENT_FUND_USER_CANCELED through onCancel.
 * setPolicyTerms must be called before onCreateDialog runs, because the labels are filled only
 * there, and the listener must be set before any button is used.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;

public class NPSettlementFundItemConfirmDialog extends NPDialogBase {
	public static final String TAG = "NPSettlementFundItemConfirmDialog";
	
	public static final String KEY_ITEM_NAME = "itemName";
	public static final String KEY_ITEM_PRICE = "itemPrice";
	
	private String itemName;
	private String itemPrice;
	private NPSettlementFundItemConfirmListener resultListener;
	private List<NXToyTerm> policyTerms;
	
	public static NPSettlementFundItemConfirmDialog newInstance(Activity activity, String itemName, String itemPrice) {
		NPSettlementFundItemConfirmDialog instance = new NPSettlementFundItemConfirmDialog();
        
        
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_ITEM_PRICE, itemPrice);
        instance.setArguments(args);
        
        return instance;		
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog = super.onCreateDialog(savedInstanceState); 	
    	// When the base returns no dialog, this fragment dismisses itself and returns null without
    	// building any views.
    	if (dialog == null){
    		dismiss();
    		dialog = null;
    	} else {
    		dialog.setContentView(R.layout.settlement_fund_item_confirm);
        	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
    				LayoutParams.MATCH_PARENT);
        	
        	TextView title = (TextView)dialog.findViewById(R.id.title);
        	TextView itemNameTv = (TextView)dialog.findViewById(R.id.tvItemName);
        	TextView itemPriceTv = (TextView)dialog.findViewById(R.id.tvItemPrice);
        	TextView term1 = (TextView)dialog.findViewById(R.id.tvFirstTerm);
        	TextView term2 = (TextView)dialog.findViewById(R.id.tvSecondTerm);
        	NXCommmonButton confirm = (NXCommmonButton)dialog.findViewById(R.id.btnConfirm);
        	RelativeLayout backBtn = (RelativeLayout)dialog.findViewById(R.id.backBtn);
    		RelativeLayout closeBtn = (RelativeLayout)dialog.findViewById(R.id.closeBtn);
    			
    		// bundle values
    		itemName = getArguments().getString(KEY_ITEM_NAME);
    		itemPrice = getArguments().getString(KEY_ITEM_PRICE);
    		
    		// init
    		title.setText("購入確認");
    		// A null name or price prints as "null" inside the brackets.
    		itemNameTv.setText(String.format("商品: [%s]", itemName));
    		itemPriceTv.setText(String.format("価格: [%s]", itemPrice));
    		// The back button is hidden, so cancelling goes only through the close button or the
    		// back key.
    		backBtn.setVisibility(View.GONE);
    		
    		// Only the first two terms fill labels; later entries are looped over but ignored, and
    		// a null entry leaves its label unchanged.
    		if (policyTerms != null) {
    			for (int i = 0; i < policyTerms.size(); i++) {
    				if (i == 0) {
    					NXToyTerm t = policyTerms.get(0);
    					if (t != null) {
    						// The whole title is underlined to mark it as a link.
    						SpannableString spanString = new SpannableString(t.title);
    						spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
    						term1.setText(spanString);
    					}
    				} else if(i == 1) {
    					NXToyTerm t = policyTerms.get(1);
    					if (t != null) {
    						SpannableString spanString = new SpannableString(t.title);
    						spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
    						term2.setText(spanString);
    					}
    				}
    			}
    		}
    		
    		// event
    		term1.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Without a first term the tap is ignored.
    				if (policyTerms == null || policyTerms.size() < 1)
    					return;
    				// The page URL is the page server base plus "/term/" and the term id, so id 5
    				// gives base + "/term/5".
    				String term1 = NXToyServerURL.getPageServerURL() + "/term/" + policyTerms.get(0).termID;
    				NPWebDialogFullScreen webDialog = NPWebDialogFullScreen.newInstance(activity, term1);
    				webDialog.showDialog(activity , "NPWebDialogFullScreen");
    			}
            });
    		
    		// Does nothing unless the list holds at least two terms.
    		term2.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (policyTerms == null || policyTerms.size() < 2)
    					return;
    				String term2 = NXToyServerURL.getPageServerURL() + "/term/" + policyTerms.get(1).termID;
    				NPWebDialogFullScreen webDialog = NPWebDialogFullScreen.newInstance(activity, term2);
    				webDialog.showDialog(activity , "NPWebDialogFullScreen");
    			}
            });    		
    		
    		confirm.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				onConfirm();
    			}
            });
    		closeBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				onBackPressed();
    			}
            });
    	}
		
    	return dialog;
    }
	
    @Override
    public void onBackPressed() {
    	// The listener hears onCancel before the base back handling runs, the reverse of the order
    	// in the consent dialog.
    	NXToyResult result = new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), "user cancel", "user cancel");
		result.requestTag = NXToyRequestTag.GetPolicy.getValue();
		resultListener.onCancel(result);
    	super.onBackPressed();
    }
    
    public void setResultListener(NPSettlementFundItemConfirmListener resultListener) {
    	this.resultListener = resultListener;
    }
    
    public void setPolicyTerms(List<NXToyTerm> policyTerms) {
    	// A null argument leaves an empty list; otherwise the caller's own list is kept.
    	this.policyTerms = new ArrayList<NXToyTerm>();
    	if (policyTerms != null) 
    		this.policyTerms = policyTerms;
    }
    
    private void onConfirm() {
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setMessage(String.format("この内容で間違いありませんか？\n\n商品: [%s]\n価格: [%s]\n\n", itemName, itemPrice)).setCancelable(true)
		.setPositiveButton("はい",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int id) {
						// Code 0 with empty texts marks success, and the GetPolicy tag matches the
						// one on the cancel result.
						NXToyResult result = new NXToyResult(0, "", "");
						result.requestTag = NXToyRequestTag.GetPolicy.getValue();
						resultListener.onSuccess(result);
						dismiss();
					}
				})
		.setNegativeButton("いいえ", null);

		ab.create().show();				
    }
    
    
    /* Interfaces */
    public interface NPSettlementFundItemConfirmListener{
    	public void onSuccess(NXToyResult result);
    	public void onCancel(NXToyResult result);
    }    
}
