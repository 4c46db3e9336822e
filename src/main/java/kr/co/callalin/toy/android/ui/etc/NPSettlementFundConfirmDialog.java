/*
 * Asks whether a guardian has agreed to the purchase of an item whose name comes from the
 * arguments bundle, and reports the answer to the listener passed to setResultListener. Yes calls
 * onSuccess. No calls onFail with a SETTLEMENT_FUND_DISAGREE result. Both then dismiss the dialog.
 * The close button and the back key both go through onBackPressed, which calls onCancel. Every
 * path calls the listener without a null check, so it must be set before the dialog is shown.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPSettlementFundConfirmDialog extends NPDialogBase {
	public static final String TAG = "NPSettlementFundConfirmDialog";
	
	public static final String KEY_ITEM_NAME = "itemName";
	
	private NPSettlementFundConfirmListener resultListener;
	
	public static NPSettlementFundConfirmDialog newInstance(Activity activity, String itemName) {
		NPSettlementFundConfirmDialog instance = new NPSettlementFundConfirmDialog();
        
        
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_ITEM_NAME, itemName);
        instance.setArguments(args);
        
        return instance;		
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog = super.onCreateDialog(savedInstanceState);
    	dialog.setContentView(R.layout.settlement_fund_confirm);
    	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
    	
    	TextView title = (TextView)dialog.findViewById(R.id.title);
    	TextView contents = (TextView)dialog.findViewById(R.id.tvDesc);
    	    	
		// buttons
		NXCommmonButton yesBtn = (NXCommmonButton)dialog.findViewById(R.id.btnYes);
		NXCommmonButton noBtn = (NXCommmonButton)dialog.findViewById(R.id.btnNo);
		RelativeLayout backBtn = (RelativeLayout)dialog.findViewById(R.id.backBtn);
		RelativeLayout closeBtn = (RelativeLayout)dialog.findViewById(R.id.closeBtn);
			
		// bundle values
		String itemName = getArguments().getString(KEY_ITEM_NAME);
		
		// init
		title.setText("保護者（親権者）同意確認");
		// The item name fills both %s slots; a null name prints as "null".
		contents.setText(String.format("20歳未満の方が、[%s] を購入するためには、保護者（親権者）の同意が必要です。\n[%s] 購入について保護者の同意を得ましたか？", itemName, itemName));
		// The back button is hidden, so only the close button and the device back key can cancel.
		backBtn.setVisibility(View.GONE);
				
		// events
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 유져가 동의함
				resultListener.onSuccess();
				dismiss();
			}
        });
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 유져가 동의하지 않음.
				NXToyResult result = new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.getCode(), "Not agree", "Not agree");
				// The GetPolicy tag matches the tag the other settlement dialogs put on their
				// results.
				result.requestTag = NXToyRequestTag.GetPolicy.getValue();
				resultListener.onFail(result); 
				dismiss();
			}
        });
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so that the close button and the back key share one
				// cancel path.
				onBackPressed();
			}
        });
		
		
    	return dialog;
    }
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// The base back handling runs first, then the listener hears onCancel.
    	resultListener.onCancel();
    }
	
    public void setResultListener(NPSettlementFundConfirmListener resultListener) {
    	this.resultListener = resultListener;
    }
    
    public interface NPSettlementFundConfirmListener{
    	public void onSuccess();
    	public void onFail(NXToyResult result);
    	public void onCancel();
    }
}
