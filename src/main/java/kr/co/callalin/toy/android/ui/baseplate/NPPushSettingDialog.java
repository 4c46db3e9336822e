/*
 * Shows a settings screen with two toggles, one for ad push receipt and one for phone number
 * collection, and keeps each toggle's icon in line with server state. On creation it shows the
 * progress dialog and fills in the titles. It then calls displayPhoneNumberCollectionStatus, which
 * checks the SIM and the country, loads the terms policy and, when the phone-number policy is
 * agreed, queries the current collection state before revealing the rows. Tapping the push icon
 * calls account.setPushAgreement. Tapping the SMS icon either asks for the consignment agreement
 * first or reads the phone number under runtime permission and sends a put or delete
 * validatePolicy request. Each async step raises requestingCount before it starts and lowers it in
 * its callback, and close and back are ignored while that count is above zero.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.util.NXUIUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.listener.NPListener;

public class NPPushSettingDialog extends NPDialogBase{
	public static final String TAG = "NPPushSettingDialog";

	public static final String KEY_TITLE = "title";
	public static final String KEY_SMS_TITLE = "smsTitle";
	public static final String KEY_PUSH_TITLE = "pushTitle";

	/**
	 * Format A is the server timestamp pattern that getAdPushAgreementResultText parses. Format B
	 * is the day-only pattern used in every confirmation message.
	 */
	private static final String DATE_FORMAT_TYPE_A = "yyyyMMddHHmmss";
	private static final String DATE_FORMAT_TYPE_B = "yyyy-MM-dd";
	private static final int DATE_HOUR_OF_DAY = 24;
	/**
	 * Hour offset added to the server's createdAt when the country is Korea, before the date is
	 * cut down to format B.
	 */
	private static final int UTC_KOREA = 9;

	/*개인정보 조회 동의사항*/
	private static final int CODE_POLICY_NONE_TARGET_USER = 2501;
	private static final int RES_IMAGE_CHECK_ON = R.drawable.check_t;		// 체크 박스 ON
	private static final int RES_IMAGE_CHECK_OFF = R.drawable.check_n;		// 체크 박스 OFF

	/* validate Policy Data */
	private static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;
	private static final String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
	private static final String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";
	private static final String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";

	/* 개인정보 수탁자 및 고지사항 동의 상태 */
	private static final int CODE_PERSONAL_INFO_CONSIGNMENT_NONE = 0;					// 미동의
	private static final int CODE_PERSONAL_INFO_CONSIGNMENT_AGREE = 1;						// 동의
	private static final int CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE = 2;					// 미동의
	
	private NPListener resultListener;
	private NPAccount account;
	private LinearLayout pushLinearLayout;
	private LinearLayout smsLinearLayout;
	private RelativeLayout closeButton;
	private ImageView setPushImageView;
	private ImageView setSmsImageView;
	/**
	 * Number of async operations still in flight: policy requests, permission prompts and
	 * agreement calls. The close button and onBackPressed only dismiss when it is zero, so each
	 * increment must be matched by exactly one decrement in the matching callback.
	 */
	private int requestingCount = 0;

	/**
	 * Consignment agreement state from the terms policy (0, 1 or 2). The initial -1 means no
	 * matching policy was found. The SMS click handler lets -1 through as if agreed, while
	 * displayPhoneNumberCollectionStatus keeps the SMS row hidden for it.
	 */
	private int privacyConsignedStatus = -1;
	private int personalInfoConsignmentId = -1;
	/**
	 * Mirrors the SMS checkbox. It decides whether a tap sends delete (when true) or put (when
	 * false), and phoneNumberCollectionListener flips it after each successful request.
	 */
	private boolean isPhoneNumberCollection = false;
	private String personalInfoConsignmentTitle = "";
	
	private NXToyLocaleManager localeManager;
	private NXToyCommonPreferenceController commonPrefCtl;

	/**
	 * Packs the theme and the three optional titles into the fragment arguments. onCreateDialog
	 * reads them back by the same keys and substitutes localized defaults for any that
	 * NXStringUtil.isNotNull rejects.
	 */
	public static NPPushSettingDialog newInstance(Activity activity, String title, String pushTitle, String smsTitle){
		NPPushSettingDialog dialog = new NPPushSettingDialog();
		
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_PUSH_TITLE, pushTitle);
		bundle.putString(KEY_SMS_TITLE, smsTitle);
		
		dialog.setArguments(bundle);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// When the base class returns no dialog, the fragment dismisses itself and returns null,
		// and none of the setup below runs.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if( dialog == null){
			dismiss();
			return null;
		}
		
		account = NPAccount.getInstance(activity);
		localeManager = NXToyLocaleManager.getInstance();
		commonPrefCtl = NXToyCommonPreferenceController.getInstance();
		
		dialog.setContentView(R.layout.push_sms_setting);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// The progress dialog stays up until dismissLoadingDialog runs. Every branch of
		// displayPhoneNumberCollectionStatus ends there, which is also where the push row, and
		// optionally the SMS row, become visible.
		progressDialog.show();
		
		setPushImageView = (ImageView) dialog.findViewById(R.id.push_set_on_off);
		setSmsImageView = (ImageView) dialog.findViewById(R.id.phone_set_on_off);
		
		pushLinearLayout = (LinearLayout) dialog.findViewById(R.id.pushset_layout);
		smsLinearLayout = (LinearLayout) dialog.findViewById(R.id.phoneset_layout);
		
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView pushTitle = (TextView) dialog.findViewById(R.id.push_set_text);
		TextView smsTitle = (TextView) dialog.findViewById(R.id.phone_set_text);
		RelativeLayout goBackButton = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		closeButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);
		
		// Missing arguments come back as empty strings because of the default value, so the
		// isNotNull checks below choose the localized fallback text.
		String titleText = getArguments().getString(KEY_TITLE, "");
		String pushTitleText	  = getArguments().getString(KEY_PUSH_TITLE, "");
		String smsText = getArguments().getString(KEY_SMS_TITLE, "");
		
		goBackButton.setVisibility(View.GONE);
		
		// set title
		if(NXStringUtil.isNotNull(titleText)){
			title.setText(titleText);
		}
		else{
			title.setText(localeManager.getString(R.string.npres_advertisement_receiption_setting_title));
		}
		
		// Set push title
		if(NXStringUtil.isNotNull(pushTitleText)){
			pushTitle.setText(pushTitleText);
		}
		else{
			pushTitle.setText(localeManager.getString(R.string.npres_push_receive_on_off_setting));
		}
		
		// set sms title
		if(NXStringUtil.isNotNull(smsText)){
			smsTitle.setText(smsText);
		}
		else{
			smsTitle.setText(localeManager.getString(R.string.npres_phone_collect_on_off_setting));
		}
		
	
		
		// Only a stored push value of 1 shows the checked icon at start. Any other value leaves
		// the layout's own image in place.
		if (commonPrefCtl.getPushAgree() == 1) {
			setPushImageView.setImageResource(R.drawable.check_t);
		}
		
		setPushImageView.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// Disabling the icon blocks repeated taps while the request runs.
				// adPushAgreementListener re-enables it on every outcome.
				setPushImageView.setEnabled(false);
				int agreeStatus = commonPrefCtl.getPushAgree();

				NXLog.debug("agree status(push) : " + agreeStatus);

				// A stored value of 0 sends 1, and any other stored value, including 1, sends 2.
				// The toggle direction therefore comes from the preference at tap time, not from
				// the icon.
				requestingCount ++;
				if (agreeStatus == 0)
					account.setPushAgreement(1, adPushAgreementListener);
				else
					account.setPushAgreement(2, adPushAgreementListener);
			}
		});
		
		setSmsImageView.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				// An agreed status, or the unloaded -1, goes straight to reading the phone number.
				// Status 0 or 2 first opens the consignment dialog, whose agree path later leads
				// to the collection request.
				if(privacyConsignedStatus != CODE_PERSONAL_INFO_CONSIGNMENT_NONE && privacyConsignedStatus != CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE){
					getPhoneNumber(new NPListener() {

						@Override
						public void onResult(NXToyResult t) {
							if(t.errorCode == 0){
								if (isPhoneNumberCollection) {
									validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_DELETE, phoneNumberCollectionListener);
								}else{
									validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, phoneNumberCollectionListener);
								}
							}
						}
					});
				}
				else{
					showPersonalInformationConsignmentDialog();
				}
			}
		});
		
		// Taps are ignored while any request is pending, so the dialog cannot close under a
		// callback that still touches its views.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(requestingCount == 0){
					dismiss();
				}
			}
		});
		
		displayPhoneNumberCollectionStatus();
		
		return dialog;
	}
	
	/**
	 * Back is swallowed for the same reason as the close button: it only works when
	 * requestingCount is zero.
	 */
	@Override
	public void onBackPressed() {
		if(requestingCount == 0 ){
			super.onBackPressed();
		}
	}

	/**
	 * The listener receives final results: push and collection results after the user closes the
	 * alert, and auth-crash errors before the dialog dismisses itself.
	 */
	public void setResultListener(NPListener listener) {
		resultListener = listener;
	}

	private void displayPhoneNumberCollectionStatus() {
		// Empty MNC and MCC values mean there is no SIM, so only the push row is shown. A
		// non-Korean country also hides the SMS row. Only Korea with a SIM reaches the policy
		// request.
		String mnc = NXTelephonyUtil.getMnc(activity.getApplicationContext());
		String mcc = NXTelephonyUtil.getMcc(activity.getApplicationContext());


		//심카드 자체가 없는 경우 처리
		if(NXStringUtil.isNull(mnc) && NXStringUtil.isNull(mcc)){
			dismissLoadingDialog(false);
		}
		//한국이 아닌경우 관련 UI를 숨긴다.
		else if(localeManager.getCountry() != NXLocale.COUNTRY.Korea){
			dismissLoadingDialog(false);
		}
		else{

			// This count is held for the getPolicy call and released at the start of its callback.
			// The nested permission and validatePolicy calls manage their own increments.
			requestingCount ++;
			account.getPolicy("terms", new NPListener() {

				@Override
				public void onResult(NXToyResult t) {
					requestingCount--;

					// Scans the policies for the phone-number collection code and takes the first
					// term's id and title for the consignment dialog. If the list has no such
					// code, the fields keep -1 and "".
					if(t.errorCode == 0){
						List<NXToyPolicy> policyList = ((NXToyPolicyResult)t).result.policy;
						if(policyList != null && policyList.size() != 0){
							for(NXToyPolicy policy : policyList){
								if(policy.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER){
									personalInfoConsignmentId = policy.terms.get(0).termID;
									personalInfoConsignmentTitle = policy.terms.get(0).title;
									privacyConsignedStatus = policy.isTermsAgree;
									break;
								}
							}
						}
					}

					// Check Phone Number Collection Status
					if(privacyConsignedStatus != CODE_PERSONAL_INFO_CONSIGNMENT_NONE && privacyConsignedStatus != CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE){
						// Only an agreed status triggers a GET query of the collection state. The
						// unloaded -1 reaches the else branch and shows the push row alone, while
						// 0 or 2 shows the SMS row with the icon unchecked.
						if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_AGREE) {
							getPhoneNumber(new NPListener() {

								@Override
								public void onResult(NXToyResult t) {
									if(t.errorCode == 0){
										validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_GET, new NPListener() {

											@Override
											public void onResult(NXToyResult t) {
												requestingCount--;

												NXLog.debug("get collection phone number Policy result : " + t.toString());

												NXToyValidatePolicyResult validatePolicyResult = (NXToyValidatePolicyResult)t;
												if (validatePolicyResult.errorCode == 0) {
													// A reply code of 2501 marks collection as on and
													// 2505 marks it off. Any other code leaves the flag
													// as it was before the icon is refreshed.
													int code = validatePolicyResult.result.code;

													if (code == CODE_POLICY_NONE_TARGET_USER) {
														isPhoneNumberCollection = true;
													}else if(code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER){
														isPhoneNumberCollection = false;
													}

													setImageViewWithAgreementStatus(setSmsImageView.getId(), isPhoneNumberCollection);

													//UI표시
													dismissLoadingDialog(true);
												}
												else {
													// Auth-crash errors are passed to the caller and
													// close the whole dialog. Other errors reveal only
													// the push row and show a toast.
													if (account.isAuthCrashError(validatePolicyResult.errorCode)) {
														if (resultListener != null) {
															resultListener.onResult(validatePolicyResult);
														}

														progressDialog.dismiss();
														dismiss();
													}
													else {
														activity.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																dismissLoadingDialog(false);

																Toast.makeText(activity, localeManager.getString(R.string.npres_push_sms_error), Toast.LENGTH_SHORT).show();
															}
														});
													}
												}
											}
										});
									}
									//번호수집하지 않는 단말
									else{
										// A failed permission request or a missing phone number
										// still reveals the SMS row, so the user can retry the
										// toggle.
										dismissLoadingDialog(true);
									}
								}
							});
						}
						else{
							dismissLoadingDialog(false);
						}
					}
					else{
						dismissLoadingDialog(true);
					}
				}
			});
		}
	}
	
	/**
	 * Builds a non-cancelable agreement prompt titled with the term loaded from the policy. Agree
	 * and disagree both store the new status and send it with
	 * setPersonalInformationConsignmentStatus. The underlined content text opens the term page in
	 * a web dialog using personalInfoConsignmentId.
	 */
	private void showPersonalInformationConsignmentDialog(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				
				LayoutInflater inflater = activity.getLayoutInflater();
				View view = inflater.inflate(R.layout.personal_info_consignment_alert_dialog, null);
				
				TextView title = (TextView) view.findViewById(R.id.personal_info_consignment_title);
				final Button confirmButton = (Button) view.findViewById(R.id.personal_info_consignment_agree);
				final Button notConfirmButton = (Button) view.findViewById(R.id.personal_info_consignment_disagree);
				TextView content = (TextView) view.findViewById(R.id.personal_info_consignment_contents);
				
				title.setText(personalInfoConsignmentTitle);
				
				SpannableString spannable = new SpannableString(activity.getResources().getString(R.string.npres_privacy_information_consigment_contents_view_btn));
				// Underlines the whole link text so it reads as tappable, because the click
				// listener below is attached to this TextView.
				spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
				content.setText(spannable);
				
				builder.setView(view).setCancelable(false).create();
				final  AlertDialog confirmDialog = builder.show();
				
				confirmButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_AGREE;
						setPersonalInformationConsignmentStatus();
						
						confirmDialog.dismiss();
					}
				});
				
				notConfirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE;
						setPersonalInformationConsignmentStatus();
						
						confirmDialog.dismiss();
					}
				});
				
				content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = NXToyServerURL.getPageServerURL()+"/term/text/"+personalInfoConsignmentId;
						
						NPWebDialogTitleBar dialog = NPWebDialogTitleBar.newInstance(activity, personalInfoConsignmentTitle, url);		
						
						dialog.showDialog(activity, "NPWebDialogTitleBar");
					}
				});
				
			}
		});
	}
	
	/**
	 * Sends the consignment choice as a put with an empty phone value and the isTermsAgree status.
	 * The reply's error code is not checked. Whether the follow-up confirmation opens depends only
	 * on the local status being agree.
	 */
	private void setPersonalInformationConsignmentStatus(){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("phone", "");
		dataMap.put("method", CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
		dataMap.put("isTermsAgree", privacyConsignedStatus);
		
		requestingCount ++;
		account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, dataMap, new NPListener() {
			
			@Override
			public void onResult(NXToyResult t) {
				// Decrements before branching so the counter stays balanced whether or not the
				// next dialog opens.
				requestingCount--;

				if(privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_AGREE){
					showPhoneNumberCollectionConfirmDialog();
				}
			}
		});
		
	}
	
	/**
	 * After consent, the user must confirm collection. The button reads the phone number and sends
	 * a put request, and the alert closes only once that lookup reports back, whatever its
	 * outcome.
	 */
	private void showPhoneNumberCollectionConfirmDialog(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				
				LayoutInflater inflater = activity.getLayoutInflater();
				final View view = inflater.inflate(R.layout.phone_number_collection_alert_dialog, null);
				final Button confirmButton = (Button) view.findViewById(R.id.phone_number_collection_policy_confirm);
				builder.setView(view).setCancelable(false).create();
				final  AlertDialog confirmDialog = builder.show();
						
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getPhoneNumber(new NPListener() {
							
							@Override
							public void onResult(NXToyResult t) {
								if(t.errorCode == 0){
									validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, phoneNumberCollectionListener);
								}
								//수신 동의 하지 않았거나 phone number 를 얻을 수 없는 경우 validatePolicy 전송하지 않음
								else{
									NXLog.debug("Disagree collection phone number or not found phone number.");
								}
								confirmDialog.dismiss();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Asks for READ_PHONE_STATE through the runtime permission manager and then reads the device
	 * number. The listener always gets one result: code 0 with the number, FAILED_GET_PHONE_NUMBER
	 * when the number is empty, or PERMISSION_DENIED after the user dismisses the follow-up alert.
	 */
	private void getPhoneNumber (final NPListener listener) {
		String permissions[] = new String[]{"android.permission.READ_PHONE_STATE"};
		int requestCode = 100001;
		final NXRuntimePermissionManager manager = NXRuntimePermissionManager.getInstance();
		String beforeMessage = String.format(localeManager.getString(R.string.npres_runtime_permission_message_before), localeManager.getString(R.string.npres_runtime_permission_group_phone));

		requestingCount ++;
		manager.requestPermissions(activity, permissions, requestCode, beforeMessage, new NXRuntimePermissionListener() {
			@Override
			public void onResult(int requestCode, String[] permissions, int[] grantResults) {

				requestingCount --;
				// One permission is requested, so only the first grant result is checked. An empty
				// array, for example from a cancelled request, counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
					if(NXStringUtil.isNotNull(phoneNumber)){
						NXToyPhoneNumberResult phoneNumberResult = new NXToyPhoneNumberResult(0, "success", "");
						phoneNumberResult.result.phoneNumber = phoneNumber;
						if(listener != null){
							listener.onResult(phoneNumberResult);
						}
					}
					else{
						NXLog.debug("Not found phone number");
						if(listener != null){
							listener.onResult(new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "Not found phone number", ""));
						}
					}
				} else {

					// The counter stays held while the explanatory alert is visible and is
					// released only when its button is clicked, so the screen cannot close in
					// between.
					requestingCount ++;
					manager.showPermissionAlert(activity, localeManager.getString(R.string.npres_runtime_permission_message_after), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestingCount --;

							NXToyResult nxToyResult = new NXToyResult();
							nxToyResult.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
							nxToyResult.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
							nxToyResult.errorDetail = localeManager.getString(R.string.npres_runtime_permission_denied_msg);

							NXLog.debug(nxToyResult.toString());

							if(listener != null){
								listener.onResult(nxToyResult);
							}
						}
					});
				}
			}
		});
	}
	/**
	 * Reads the phone number again from the device instead of taking it from the getPhoneNumber
	 * result, and sends it with the put, delete or get method. The increment here must be released
	 * by the listener passed in; both phoneNumberCollectionListener and the GET listener do this.
	 */
	private void validatePhoneNumberCollectionPolicy(String method, NPListener listener){
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("phone", NXTelephonyUtil.getPhoneNumber(activity));
		dataMap.put("method", method);

		requestingCount++;
		account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, dataMap, listener);
	}



	/**
	 * Handles setPushAgreement replies. The request tag tells an on result from an off result, and
	 * each is cast to its own result type to read createdAt. On success the icon is updated and an
	 * alert shows the dated message, and resultListener fires when the alert is confirmed or
	 * cancelled.
	 */
	private NPListener adPushAgreementListener = new NPListener() {
		
		@Override
		public void onResult(final NXToyResult result) {
			requestingCount --;
			NXLog.debug("agree push result : " + result.toString());

			int errorCode = result.errorCode;
			
			if(errorCode == 0) {
				String pushResultMsg = "";
				String created = "";
				
				if (result.requestTag == NXToyRequestTag.OnPush.getValue()) {
					pushResultMsg = getStringResource(R.string.npres_push_receive_on);
					created = ((NXToyOnPushResult)result).result.createdAt;

					setImageViewWithAgreementStatus(setPushImageView.getId(), true);
				} else if (result.requestTag == NXToyRequestTag.OffPush.getValue()) {
					pushResultMsg = getStringResource(R.string.npres_push_receive_off);
					created = ((NXToyOffPushResult)result).result.createdAt;

					setImageViewWithAgreementStatus(setPushImageView.getId(), false);
				}

				final String msg = getAdPushAgreementResultText(errorCode, pushResultMsg, created);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						// Cancellation covers back and outside touches, because
						// setCanceledOnTouchOutside is enabled below, so the caller is notified
						// however the alert is closed.
						builder.setView(NXUIUtil.makeTextView(activity, msg, 0)).setCancelable(true)
						.setPositiveButton(localeManager.getString(R.string.confirm), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (resultListener != null) {
									resultListener.onResult(result);
								}
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if(resultListener != null){
									resultListener.onResult(result);
								}
							}
						});
						
						AlertDialog alert = builder.create();
						alert.setCanceledOnTouchOutside(true);
						alert.show();	
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();										
					}
				});
			}
			
			// Runs after both the success and failure branches, undoing the setEnabled(false) from
			// the click handler.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setPushImageView.setEnabled(true);
				}
			});
		}
	};
	
	/**
	 * Handles put and delete replies for phone number collection. On success it flips
	 * isPhoneNumberCollection instead of reading state from the reply, redraws the SMS icon and
	 * shows a message dated with today's date in format B. resultListener fires only from the
	 * alert's confirm button.
	 */
	private NPListener phoneNumberCollectionListener = new NPListener() {
		
		@Override
		public void onResult(final NXToyResult result) {
			requestingCount --;

			NXLog.debug("validate policy result : " + result.toString());
			if(result.errorCode == 0){
				final String currentTime = NXDateUtil.getCurrentTimeFormat(DATE_FORMAT_TYPE_B);
				final String message;
				// A true flag means the request turned collection off, so the off-success text is
				// used; otherwise the on-success text is used.
				if (isPhoneNumberCollection) {
					isPhoneNumberCollection = false;
					message = String.format("[%s] %s\n%s", commonPrefCtl.getServiceTitle(), currentTime, getStringResource(R.string.npres_phone_collect_off_success));
				}else {
					isPhoneNumberCollection = true;
					message = String.format("[%s] %s\n%s", commonPrefCtl.getServiceTitle(), currentTime, getStringResource(R.string.npres_phone_collect_on_success));
				}

				setImageViewWithAgreementStatus(setSmsImageView.getId(), isPhoneNumberCollection);
				
				showAlertDialog(message, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if(resultListener != null){
							resultListener.onResult(result);
						}
					}
				});
			}
			else{
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();										
					}
				});
			}
		}
	};
	
	
	/**
	 * In Korea the string is always fetched in the Korean locale, whatever the device language.
	 * Elsewhere the locale manager's current locale decides.
	 */
	private String getStringResource(int key){
		String msg = "";
		//한국은 한국어 로케일로 문자열을 조회한다.
		if(localeManager.getCountry() == NXLocale.COUNTRY.Korea){
			msg = localeManager.getString(key, NXLocale.LOCALE.KO_KR.getLocaleCode());
		}
		else{
			msg = localeManager.getString(key);
		}
		
		return msg;
	}
	
	/**
	 * Builds the push confirmation text. In Korea it shifts createdAt by UTC_KOREA hours and
	 * reformats it to yyyy-MM-dd, giving "[service] date\ntext". Other countries omit the date,
	 * and a nonzero error code returns the generic push/SMS error string.
	 */
	private String getAdPushAgreementResultText(int errorCode, String pushText, String created){
		String msg = "";
		
		if(errorCode == 0){
			String projectTitle = commonPrefCtl.getServiceTitle();
			
			// 한국의 경우 서버 시간에 9시간을 더해서 사용 한다.
			if(localeManager.getCountry() == NXLocale.COUNTRY.Korea){
				// The hour shift runs before formatting, so a timestamp late in the day can move
				// to the next date once the date is cut to format B.
				String tempCreated = NXDateUtil.changeHour(created, DATE_FORMAT_TYPE_A, UTC_KOREA);
				tempCreated = NXDateUtil.formattedDate(tempCreated, DATE_FORMAT_TYPE_A, DATE_FORMAT_TYPE_B);
				
				msg = String.format("[%s] %s\n%s", projectTitle, tempCreated, pushText);
			}
			else{
				msg = String.format("[%s]\n%s", projectTitle, pushText);
			}
		}
		else{
			msg = localeManager.getString(R.string.npres_push_sms_error);
		}
		
		return msg;
	}
	
	/**
	 * Identifies the target icon by comparing view ids, so callers pass setPushImageView.getId()
	 * or setSmsImageView.getId(). Any other id changes nothing.
	 */
	private void setImageViewWithAgreementStatus(final int setImageViewType, final boolean agreeStatus){
		final int imageResource = agreeStatus ? RES_IMAGE_CHECK_ON : RES_IMAGE_CHECK_OFF;
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if (setImageViewType == setPushImageView.getId()) {
					setPushImageView.setImageResource(imageResource);
				}else if(setImageViewType == setSmsImageView.getId()){
					setSmsImageView.setImageResource(imageResource);
				}
			}
		});
	}
	/**
	 * Posted to the UI thread so it can be called from request callbacks. The push row is always
	 * shown, and the SMS row only when the argument is true.
	 */
	private void dismissLoadingDialog(final boolean hasPhoneNumberCollectionPolicy){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				
				pushLinearLayout.setVisibility(View.VISIBLE);
				if (hasPhoneNumberCollectionPolicy) {
					smsLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Shows a cancelable message alert. The given listener runs only for the positive button; back
	 * or an outside touch closes the alert without calling it.
	 */
	private void showAlertDialog(final String msg, final DialogInterface.OnClickListener onClickListener){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String ok = getStringResource(R.string.confirm);
			
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setView(NXUIUtil.makeTextView(activity, msg, 0)).setCancelable(true)
				.setPositiveButton(ok, onClickListener);

				builder.create();
				AlertDialog showAlert = builder.show();
				showAlert.setCanceledOnTouchOutside(true);
			}
		});
	}
}
