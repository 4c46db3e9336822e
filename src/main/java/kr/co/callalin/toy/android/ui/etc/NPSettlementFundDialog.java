/*
 * Runs the age check before a settlement-fund purchase. The user picks a birth year and month and
 * confirms them in an alert, and the value is sent to NXPPolicyManager.putFundsSettlementPolicy.
 * Depending on the isSubscription code in the reply, the flow either opens
 * NPSettlementFundConfirmDialog for guardian consent first or goes straight to
 * NPSettlementFundItemConfirmDialog, passing on the item name, price and policy terms. The outcome
 * from those dialogs, or a user-cancel result from onClose, goes to the NPListener from
 * setResultListener, and this dialog is dismissed. currentYear and currentMonth are shared by the
 * picker callback, the confirmation text and the request.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

public class NPSettlementFundDialog extends NPDialogBase {
	public static final String TAG = "NPSettlementFundDialog";
	
	public static final String KEY_ITEM_NAME = "itemName";
	public static final String KEY_ITEM_PRICE = "itemPrice";
		
	/**
	 * Created in onCreateDialog and set to null in onClose.
	 */
	private NPDatePickerDialog datePickerDialog;
	private String itemName;
	private String itemPrice;
	/**
	 * Holds -1 until the date picker confirms; it is always set together with currentMonth.
	 */
	private int currentYear;
	private int currentMonth;
	/**
	 * Stays null unless setPolicyTerms is called, and is handed on unchanged to the item confirm
	 * dialog.
	 */
	private List<NXToyTerm> policyTerms;
	
	private NPListener resultListener;
	
	public static NPSettlementFundDialog newInsatnce(Activity activity, String itemName, String itemPrice) {
        NPSettlementFundDialog instance = new NPSettlementFundDialog();
        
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
    		dialog.setContentView(R.layout.settlement_fund);
        	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
    				LayoutParams.MATCH_PARENT);
        	
        	TextView title = (TextView)dialog.findViewById(R.id.title);
        	TextView contents = (TextView)dialog.findViewById(R.id.tvDesc);
        	final EditText birthDay = (EditText)dialog.findViewById(R.id.etBirthDay);
        	NXCommmonButton confirm = (NXCommmonButton)dialog.findViewById(R.id.btnConfirm);
        	RelativeLayout backBtn = (RelativeLayout)dialog.findViewById(R.id.backBtn);
    		RelativeLayout closeBtn = (RelativeLayout)dialog.findViewById(R.id.closeBtn);
    			
    		// init
    		title.setText("年齢確認");
    		itemName = getArguments().getString(KEY_ITEM_NAME);
    		itemPrice = getArguments().getString(KEY_ITEM_PRICE);
    		contents.setText(String.format("未成年者が[%s]を購入するには保護者（親権者）の同意が必要です。\n年齢認証のため、あなたの生年月をご入力ください。", itemName));
            // Reset on every create, so a rebuilt dialog does not reuse an earlier pick.
            currentYear = -1;
            currentMonth = -1;
            
        	datePickerDialog = new NPDatePickerDialog(activity, new NPDatePickerDialog.NXToyDatePickerDialogListener() {
    			@Override
    			public void onClickConfirmButton(int year, int month) {
    				currentYear = year;
    				currentMonth = month;
    				// The month is shown as the picker gives it, so 2001 and 3 display as "2001年
    				// 3月".
    				String text = String.format("%d年 %d月", year, month);
    				birthDay.setText(text);
    			}

    			@Override
    			public void onClickCancelButton() {
    			}
    		});
    		
            // events
    		confirm.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// The field text only decides whether to go on; the message and the request
    				// use currentYear and currentMonth.
    				onConfirm(birthDay.getText().toString());
    			}
            });
    		birthDay.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				datePickerDialog.show();
    			}
            });
    		backBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				onClose();
    			}
            });
    		closeBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				onClose();
    			}
            });
    	}
		
    	return dialog;
    }
    
    @Override
    public void onBackPressed() {
    	// The back key takes the same cancel path as the back and close buttons and reports
    	// SETTLEMENT_FUND_USER_CANCELED.
    	onClose();
    }
    
    public void setResultListener(NPListener resultListener) {
    	this.resultListener = resultListener;
    }
    
    public void setPolicyTerms(List<NXToyTerm> terms) {
    	// A null argument leaves an empty list; otherwise the caller's own list is kept.
    	policyTerms = new ArrayList<NXToyTerm>();
    	if (terms != null)
    		policyTerms = terms;
    }
    
    private void onConfirm(String birthday) {
		// When NXStringUtil.isNotNull rejects the text, the click does nothing and shows nothing.
		if (NXStringUtil.isNotNull(birthday)) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("あなたは、");
			buffer.append(currentYear);
			buffer.append("年");
			buffer.append(currentMonth);
			buffer.append("月生まれで間違いありませんか？");

			AlertDialog.Builder ab = new AlertDialog.Builder(activity);
			ab.setMessage(buffer.toString()).setCancelable(true)
			.setPositiveButton("はい",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							// Only "はい" sends the request; "いいえ" just closes the alert and leaves
							// the date open to change.
							validatePolicy();
						}
					})
			.setNegativeButton("いいえ", null);

			ab.create().show();				
		}
    	
    }
    
    /**
     * yyyyMM is made with the month padded to two digits. For 2001 and 3 it gives "200103".
     */
    private void validatePolicy() {
    	Map<String, Object> params = new HashMap<String, Object>();
    	final String yyyyMM = String.format("%04d%02d", currentYear, currentMonth);
    	params.put("yyyyMM", yyyyMM);
    	// The callback dismisses this progress dialog first, whatever the result.
    	progressDialog.show();
    	NXPPolicyManager.getInstance().putFundsSettlementPolicy(activity, yyyyMM, new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				progressDialog.dismiss();
				
				// An errorCode of 0 means success, and only then is the result cast to the policy
				// result type.
				if (result.errorCode == 0) {
					NXToyFundsSettlementPolicyResult pResult = (NXToyFundsSettlementPolicyResult)result;
					int code = pResult.result.isSubscription;
					// Codes 0 and 2 need guardian consent first, and code 1 goes straight to the
					// item confirmation. Any other code shows nothing and leaves this dialog open.
					if (code == 0 || code == 2) {
						NPSettlementFundConfirmDialog dialog = NPSettlementFundConfirmDialog.newInstance(activity, itemName); 
						dialog.setResultListener(new NPSettlementFundConfirmDialog.NPSettlementFundConfirmListener() {
							@Override
							public void onSuccess() {
								showSettlementFundItemConfirm();
							}
							
							@Override
							public void onCancel() {
								onClose();
							}
							
							@Override
							public void onFail(NXToyResult result) {
								// A refusal is passed on as it came, carrying
								// SETTLEMENT_FUND_DISAGREE, and ends the flow.
								resultListener.onResult(result);
								dismiss();
							}
						});
						dialog.showDialog(activity, NPSettlementFundConfirmDialog.TAG);
					} else if (code == 1) {
						showSettlementFundItemConfirm();
					}
				} else {
                	// The toast is posted to the UI thread, and this dialog stays open so the user
                	// can try again.
                	activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                        	Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();
                        }
                    });					
				}
			}
		});
    }
    
    private void showSettlementFundItemConfirm() {
    	NPSettlementFundItemConfirmDialog dialog = NPSettlementFundItemConfirmDialog.newInstance(activity, itemName, itemPrice);
    	dialog.setResultListener(new NPSettlementFundItemConfirmDialog.NPSettlementFundItemConfirmListener() {
			@Override
			public void onSuccess(NXToyResult result) {
				// Either outcome of the item dialog ends the flow: the result is forwarded and
				// this dialog is closed.
				resultListener.onResult(result);
				dismiss();
			}
			
			@Override
			public void onCancel(NXToyResult result) {
				resultListener.onResult(result);
				dismiss();
			}
		});
    	// The terms set on this dialog are passed on so that the item dialog can show their titles
    	// and links.
    	dialog.setPolicyTerms(policyTerms);
    	dialog.showDialog(activity, NPSettlementFundItemConfirmDialog.TAG);
    }
    
    private void onClose() {
    	NXToyResult result = new NXToyResult();
		result.errorCode = NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode();
		result.errorText = "user cancel";
		result.errorDetail = "user cancel";
		result.requestTag = NXToyRequestTag.GetPolicy.getValue();
    	resultListener.onResult(result);
    	// The picker is released before dismissal; the cancel result has already reached the
    	// listener.
    	datePickerDialog = null;
    	dismiss();
    }
}
