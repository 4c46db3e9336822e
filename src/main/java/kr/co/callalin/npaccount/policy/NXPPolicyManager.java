/*
 * Manages consent policies: it fetches policy lists from the server, checks each policy's terms
 * against the terms the user agreed to at login, and then registers or removes phone-number, email
 * and push-notification consent to match. Server calls go through the shared request postman or
 * the push module, and results come back through NPListener callbacks. The class keeps no per-call
 * state beyond its singleton instance. The stored policy API version picks the V1 or V2
 * implementation for phone-number and funds-settlement policies, and the push service version
 * picks between a single ad flag and the ad-plus-night pair. The phone-number flow chains an
 * information dialog, a READ_PHONE_STATE request and a server write, and the funds-settlement flow
 * picks a birth-date dialog or an item-confirm dialog based on the fetched policy status.
 */
package kr.co.callalin.npaccount.policy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyDeleteEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyListRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidatePolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV2;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV2;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushErrorCode;
import kr.co.callalin.npaccount.push.NXPPushLog;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundItemConfirmDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPolicyManager {

	/**
	 * Policy codes sent in validate-policy requests and read back from their results;
	 * getSmsEnabled compares the result code with CODE_POLICY_NONE_TARGET_USER, and the
	 * phone-number data map is always sent under CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER.
	 */
	public static final int CODE_POLICY_NONE = 2500;
	public static final int CODE_POLICY_NONE_TARGET_USER = 2501;
	public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS = 2502;
	public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_UNDER_AGE = 2503;
	public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_OVER_AGE = 2504;
	public static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;
	
	/**
	 * Type values compared against NXPPolicy.getType() in setAllEnabledPolicy; the email type is
	 * also stamped onto the placeholder policy attached to every email-policy result.
	 */
	public static final int CODE_POLICY_TYPE_PHONE_NUMBER = 1;
	public static final int CODE_POLICY_TYPE_EMAIL = 2;
	public static final int CODE_POLICY_TYPE_FUNDS_SETTLEMTNT = 3;
	public static final int CODE_POLICY_TYPE_AD_PUSH = 4;
	public static final int CODE_POLICY_TYPE_NIGHT_PUSH = 5;

	/**
	 * The three results of didAgreeAllTermsFormPolicy; callers treat POLICY_NONE (no terms, or
	 * terms absent from the login list) differently from an explicit POLICY_DISAGREE.
	 */
	public static final int POLICY_NONE = 0;
	public static final int POLICY_AGREE = 1;
	public static final int POLICY_DISAGREE = 2;
	/**
	 * Keys of the data map passed to validatePolicy for phone-number collection; the method key
	 * takes one of the three method values below.
	 */
	public static final String CODE_VALIDATE_POLICY_DATA_IS_TERMS_AGREE = "isTermsAgree";
	public static final String CODE_VALIDATE_POLICY_DATA_METHOD = "method";
	public static final String CODE_VALIDATE_POLICY_DATA_PHONE = "phone";
	
	public static final String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";
	public static final String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
	public static final String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";
	
	/**
	 * Type strings accepted by getPolicyListV1; getSmsEnabled passes TYPE_POLICY_TERMS.
	 */
	public static final String TYPE_POLICY_TERMS = "terms";
	public static final String TYPE_POLICY_PURCHASE = "purchase";
	/**
	 * Same pattern that showAgreementToast passes as a literal when it formats the {%DATE}
	 * placeholder.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	
	/**
	 * Declared volatile so a thread that reads a non-null reference in getInstance also sees the
	 * fully constructed object.
	 */
	private static volatile NXPPolicyManager instance;

	public static NXPPolicyManager getInstance() {
		
		// Double-checked locking: the first check skips the lock once the instance exists, and the
		// second check inside the lock stops two threads that both saw null from each creating an
		// instance.
		if (instance == null) {
			synchronized (NXPPolicyManager.class) {
				if (instance == null) {
					instance = new NXPPolicyManager();
				}
			}

		}
		return instance;
	}

	/**
	 * Private so that getInstance is the only way to obtain the manager.
	 */
	private NXPPolicyManager() {

	}
	
	/**
	 * 현재 정책 버전을 반환합니다.
	 * 
	 * @return 정책 버전
	 */
	private int getPolicyVersion() {
		// Read on every call, not cached, so a change to the stored API version affects the next
		// createPhoneNumberPolicy, createFundsSettlementPolicy or showFundsSettlement call.
		return NXToyCommonPreferenceController.getInstance().getPolicyApiVer();
	}

	/**
	 * 현재 국가와 네트워크 환경(mcc, mnc)에 맞는 정책 목록을 서버에서 가져옵니다.
	 * <p>
	 * mcc 또는 mnc를 숫자로 변환하지 못하면 둘 다 0으로 요청합니다.
	 * 
	 * @param applicationContext
	 * @param type 가져올 정책의 타입
	 * @param listener 결과를 수신할 객체
	 * 
	 * @see #TYPE_POLICY_TERMS
	 * @see #TYPE_POLICY_PURCHASE
	 */
	public void getPolicyListV1(Context applicationContext, String type, final NPListener listener) {
		String mcc = NXTelephonyUtil.getMcc(applicationContext);
		String mnc = NXTelephonyUtil.getMnc(applicationContext);
		// Both values default to 0. If either parse throws, both are reset to 0: for example mcc
		// "450" with mnc "x" sends 0 and 0, not 450 and 0, while mcc "450" with a null mnc sends
		// 450 and 0.
		int imcc = 0;
		int imnc = 0;
		try {
			if (mcc != null) {
				imcc = Integer.parseInt(mcc);
			}
			if (mnc != null) {
				imnc = Integer.parseInt(mnc);
			}
		} catch (Exception e) {
			imcc = 0;
			imnc = 0;
		}
		
		NXToyGetPolicyRequest getPolicyRequest = new NXToyGetPolicyRequest(imcc, imnc, type);
		// The raw server result is forwarded unchanged; a null listener means the request is still
		// sent but its result is dropped.
		NXToyRequestPostman.getInstance().postRequest(getPolicyRequest, new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult nxToyResult) {
				if(listener != null) {
					listener.onResult(nxToyResult);
				}
			}
		});
	}
	
	/**
	 * 현재 국가와 네트워크 환경(mcc, mnc)에 맞는 정책 목록을 서버에서 가져옵니다.
	 * <p>
	 * mcc 또는 mnc를 숫자로 변환하지 못하면 둘 다 0으로 요청합니다.
	 *
	 * @param applicationContext
	 * @param listener 결과를 수신할 객체
	 */
	public void getPolicyListV2(Context applicationContext, final NPListener listener) {
		// Same parsing and reset rule as getPolicyListV1, but this request carries no type filter.
		String mcc = NXTelephonyUtil.getMcc(applicationContext);
		String mnc = NXTelephonyUtil.getMnc(applicationContext);
		int imcc = 0;
		int imnc = 0;
		try {
			if (mcc != null) {
				imcc = Integer.parseInt(mcc);
			}
			if (mnc != null) {
				imnc = Integer.parseInt(mnc);
			}
		} catch (Exception e) {
			imcc = 0;
			imnc = 0;
		}
		
		// setAllEnabledPolicy casts the result of this request to NXToyGetPolicyListResult, so the
		// postman must deliver that type for this request.
		NXToyGetPolicyListRequest getPolicyListRequest = new NXToyGetPolicyListRequest(imcc,imnc);
		NXToyRequestPostman.getInstance().postRequest(getPolicyListRequest, new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				if(listener != null) {
					listener.onResult(result);
				}
			}
		});
	}

	/**
	 * 정책 코드와 데이터로 서버에 정책 검증을 요청합니다.
	 * <p>
	 * 휴대전화번호 수집 정책의 경우 data에 전화번호, 요청 방식(get, put, delete), 약관 동의 여부를 담아 보냅니다.
	 *
	 * @param policyCode 요청할 정책 코드
	 * @param data 정책 코드별로 서버에 전달할 데이터
	 * @param listener
	 * 
	 * @see #CODE_POLICY_NONE
	 * @see #CODE_POLICY_NONE_TARGET_USER
	 * @see #CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER
	 */
	public void validatePolicy(int policyCode, Map<String, Object> data, final NPListener listener) {

		// The data map is handed to the request as is; its keys are the
		// CODE_VALIDATE_POLICY_DATA_* constants, and the contents differ by caller (put with
		// agreement in one case, get with the device number in getSmsEnabled).
		NXToyValidatePolicyRequest toyValidatePolicyRequest = new NXToyValidatePolicyRequest(policyCode, data);

		NXToyRequestPostman.getInstance().postRequest(toyValidatePolicyRequest, new NXToyRequestListener() {

			@Override
			public void onComplete(NXToyResult result) {
				if(listener != null) {
					listener.onResult(result);
				}
			}
		});

	}

	/**
	 * 푸시 수신 설정 화면을 실행합니다.
	 * <p>
	 * 앱푸시 버전이 1이 아닌 경우는 {@link NXPPushErrorCode#UnSupportedVersionError} 에러를 반환합니다.
	 *
	 * @param activity
	 * @param listener
	 */
	public void showPushNSmsSetting(Activity activity,	final NPListener listener) {
		// Only push service version 1 is accepted here. The error result is built locally and
		// delivered synchronously, without a network call.
		if (NXPPush.getPushServiceVersion() != 1) {
			NXPPushErrorCode error = NXPPushErrorCode.UnSupportedVersionError;
			// The ShowPushNSMSSetting tag lets the caller tell which call produced the error.
			NXToyResult result = new NXToyResult(error.getValue(), error.getMessage(), error.getMessage(), NXToyRequestTag.ShowPushNSMSSetting.getValue());
			if (listener != null) {
				listener.onResult(result);
			}
		} else {
			// Passes no menu option, unlike the overload below, which builds one from the caller's
			// titles.
			NXPPush.showPushSettingDialog(activity, null, listener);
		}
	}

	/**
	 * 지정한 제목과 항목 문구로 푸시 수신 설정 화면을 실행합니다.
	 * <p>
	 * 앱푸시 버전이 1이 아닌 경우는 {@link NXPPushErrorCode#UnSupportedVersionError} 에러를 반환합니다.
	 * @param activity
	 * @param maintitle
	 * @param sub1title
	 * @param sub2title
	 * @param listener
	 */
	public void showPushNSmsSetting(Activity activity, String maintitle,	String sub1title, String sub2title, final NPListener listener) {

		if (NXPPush.getPushServiceVersion() != 1) {
			NXPPushErrorCode error = NXPPushErrorCode.UnSupportedVersionError;
			NXToyResult result = new NXToyResult(error.getValue(), error.getMessage(), error.getMessage(), NXToyRequestTag.OffPush.getValue());
			if (listener != null) {
				listener.onResult(result);
			}
		} else {
			// The three caller-supplied titles are wrapped into a menu option for the push
			// settings dialog.
			NXPPushMenuOption option = new NXPPushMenuOption(maintitle, sub1title, sub2title);
			NXPPush.showPushSettingDialog(activity, option, listener);
		}
	}

	/**
	 * 광고성 수신 동의, 심야 수신 동의를 변경하는 화면을 실행합니다.
	 * <p>
	 * 앱푸시 버전이 2 미만인 경우는 {@link NXPPushErrorCode#UnSupportedVersionError} 에러를 반환합니다.
	 * @param activity
	 * @param listener
	 */
	public void showPolicySettings(Activity activity,	final NPListener listener) {

		// Uses a lower bound, so any version of 2 or above opens the dialog, while both
		// showPushNSmsSetting overloads accept only version 1.
		if (NXPPush.getPushServiceVersion() < 2) {
			NXPPushErrorCode error = NXPPushErrorCode.UnSupportedVersionError;
			NXToyResult result = new NXToyResult(error.getValue(), error.getMessage(), error.getMessage(), NXToyRequestTag.ShowPushMenu.getValue());
			if (listener != null) {
				listener.onResult(result);
			}
		} else {
			NXPPush.showPushSettingDialog(activity, null, listener);
		}
	}

	/**
	 * Fetches the V2 policy list and applies push, email and phone-number consent from
	 * agreeTermsList. The listener fires once: with the list error, with the outcome of the
	 * phone-number step, or with an empty success when there is no phone-number policy. The push
	 * and email steps never report to it.
	 */
	public void setAllEnabledPolicy(final Activity activity, final List<NXToyTerm> agreeTermsList, final NPListener listener) {

		NPListener setPolicyListener = new NPListener() {

			@Override
			public void onResult(NXToyResult result) {

				NXLog.debug("setAllEnabledPolicy - " + result.toString());

				// Assumes the V2 list request always yields NXToyGetPolicyListResult; the cast is
				// done before the error code is checked.
				NXToyGetPolicyListResult getPolicyListResult = (NXToyGetPolicyListResult) result;

				// On a list failure nothing is applied, and the listener gets the server result
				// unchanged.
				if (getPolicyListResult.errorCode != 0) {
					if (listener != null) {
						listener.onResult(result);
					}
					return;
				}

				NXPPolicy phoneNumberPolicy = null;
				NXPPolicy emailPolicy = null;
				NXPPolicy adPushPolicy = null;
				NXPPolicy nightPushPolicy = null;

				// If the list holds several policies of the same type, the last one wins. Types
				// not matched here, such as funds settlement, are ignored.
				for (NXPPolicy policy : getPolicyListResult.result.policyList) {
					int type = policy.getType();
					if (type == CODE_POLICY_TYPE_PHONE_NUMBER) {
						phoneNumberPolicy = policy;
					} else if (type == CODE_POLICY_TYPE_EMAIL) {
						emailPolicy = policy;
					} else if (type == CODE_POLICY_TYPE_AD_PUSH) {
						adPushPolicy = policy;
					} else if (type == CODE_POLICY_TYPE_NIGHT_PUSH) {
						nightPushPolicy = policy;
					}
				}

				// Runs even when both push policies are null. Both statuses are then POLICY_NONE,
				// which maps to enabled, so the version 1 path turns both flags on.
				processSetupPolicyWithPushReceiveAgreement(activity, agreeTermsList, adPushPolicy, nightPushPolicy);

				//이메일 정책 ☞ 휴대전화번호 정책 순서로 처리합니다.
				if (emailPolicy != null) {
					// Fire-and-forget: the email step has no listener link, so its server outcome
					// never reaches the caller.
					processSetupPolicyWithEmailCollection(activity, agreeTermsList, emailPolicy);
				}

				if (phoneNumberPolicy != null) {
					// The caller's listener is handed to the phone-number step, which is the one
					// that completes this call.
					processSetupPolicyWithPhoneNumberConllection(activity, agreeTermsList, phoneNumberPolicy, listener);
				} else {
					if(null != listener) {
						// An empty success result with code 0 signals completion when no
						// phone-number policy was in the list.
						listener.onResult(new NXToyResult(0, "", ""));
					}
				}
			}
		};
		getPolicyListV2(activity, setPolicyListener);
	}
	
    private boolean shouldDisplayToast(NXPPolicy policy) {
        // A toast is shown only when the policy exists and carries a non-empty message.
        // processSetupPolicyWithPushReceiveAgreement blanks the message of already-enabled push
        // policies so they produce no repeat toast.
        return policy != null && !NXStringUtil.isNull(policy.getAgreeToast());
    }

	private int getPushPolicyStatus(final List<NXToyTerm> agreeTermsList, NXPPolicy pushPolicy) {

		// A null policy yields POLICY_NONE. Otherwise only AGREE or DISAGREE is possible, so a
		// policy whose terms are missing from the login list (NONE from
		// didAgreeAllTermsFormPolicy) counts as DISAGREE here.
		int status = POLICY_NONE;

		if (pushPolicy != null) {
			if (didAgreeAllTermsFormPolicy(agreeTermsList,	pushPolicy.getTermsList()) == POLICY_AGREE) {
				status = POLICY_AGREE;
			} else {
				status = POLICY_DISAGREE;
			}
			NXLog.debug("push policy status : " + status);
		}
		return status;
	}

	/**
	 * Computes ad and night push flags from the agreed terms and saves them. It has no caller
	 * listener; its only visible effect besides the saved settings is an agreement toast after a
	 * successful save.
	 */
	private void processSetupPolicyWithPushReceiveAgreement(
			final Activity activity, final List<NXToyTerm> agreeTermsList,
			final NXPPolicy adPushPolicy, final NXPPolicy nightPushPolicy) {
		
		// Example: ad policy terms all agreed and no night policy give adPushPolicyStatus AGREE
		// and nightPushPolicyStatus NONE.
		final int adPushPolicyStatus = getPushPolicyStatus(agreeTermsList,	adPushPolicy);
		final int nightPushPolicyStatus = getPushPolicyStatus(agreeTermsList, nightPushPolicy);

		// Only an explicit DISAGREE turns a flag off, and POLICY_NONE leaves it on; in the example
		// above both flags are true.
		final boolean adPushEnabledStatus = adPushPolicyStatus == POLICY_DISAGREE ? false : true;
		final boolean nightPushEnabledStatus = nightPushPolicyStatus == POLICY_DISAGREE ? false : true;

		// Shared between the branches and setPushPolicyListener. The listener reads it after the
		// save, so its toast checks see the final flags rather than the term-derived ones.
		final NXPPushPolicies pushPolicies = new NXPPushPolicies();

		NPListener setPushPolicyListener = new NPListener() {

			@Override
			public void onResult(NXToyResult result) {
				// Toasts are shown only after a successful save, and only for flags that ended up
				// enabled.
				if (result.errorCode == 0) {
				    if(shouldDisplayToast(adPushPolicy) && pushPolicies.getAdPolicy().isEnabled()) {
				        showAgreementToast(activity, adPushPolicy.getAgreeToast());
				    }
				    if(shouldDisplayToast(nightPushPolicy) && pushPolicies.getNightPolicy().isEnabled()) {
				        showAgreementToast(activity, nightPushPolicy.getAgreeToast());
				    }
				}
			}
		};

		// Version 1 writes the term-derived flags directly, with no read of the current server
		// settings.
		if (NXPPush.getPushServiceVersion() == 1) {
			pushPolicies.setEnableAdPolicy(adPushEnabledStatus);
			pushPolicies.setEnableNightPolicy(nightPushEnabledStatus);

			NXPPush.setPolicy(activity, pushPolicies, setPushPolicyListener);
		} else {

			// Other versions first read the current server settings, so that policies without
			// terms keep their stored value.
			NXPPush.getPolicy(activity, new NPListener() {

				@Override
				public void onResult(NXToyResult result) {

					if (result.errorCode == 0) {
						NXToyGetPushPolicyResult getPushPolicyResult = (NXToyGetPushPolicyResult) result;
						
						// Copies the server's ad and night settings into the shared object, which
						// is then overridden selectively below.
						NXPPushPolicies tmpPushPolicies = getPushPolicyResult.result.policies;
						pushPolicies.setAdPolicy(tmpPushPolicies.getAdPolicy());
						pushPolicies.setNightPolicy(tmpPushPolicies.getNightPolicy());
						
						// Clearing the toast text on the caller's NXPPolicy means
						// shouldDisplayToast later returns false, so a flag that was already on
						// does not toast again after the save.
						if (pushPolicies.getAdPolicy().isEnabled() && adPushPolicy != null) {
							adPushPolicy.setAgreeToast("");
						}
						 
						if (pushPolicies.getNightPolicy().isEnabled() && nightPushPolicy != null) {
							nightPushPolicy.setAgreeToast("");
						}
						
						// Only a policy with terms overrides the server value; a POLICY_NONE
						// status keeps whatever the server holds.
						if (adPushPolicyStatus != POLICY_NONE) {
							pushPolicies.setEnableAdPolicy(adPushEnabledStatus);
						}
						if (nightPushPolicyStatus != POLICY_NONE) {
							pushPolicies.setEnableNightPolicy(nightPushEnabledStatus);
						}

					} else if (result.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
						
						// A user not yet registered for push has no server values, so the
						// term-derived flags are used as the starting point.
						boolean adPushEnabled = adPushEnabledStatus;
						boolean nightPushEnabled = nightPushEnabledStatus;
						// In Korea a missing night policy turns night push off; in other countries
						// POLICY_NONE leaves it on.
						if (NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea) {
							// (한국) 심야 푸시 약관이 없는 경우 심야 푸시를 끈다.
							if (nightPushPolicyStatus == NXPPolicyManager.POLICY_NONE) {
								nightPushEnabled = false;
							}
						}

						pushPolicies.setEnableAdPolicy(adPushEnabled);
						pushPolicies.setEnableNightPolicy(nightPushEnabled);
					} else {
				        // Any other read failure stops here, with no write and no toast.
				        return;		
				    }
					
					// Night push depends on ad push: ad off forces night off. setPushPolicy
					// applies the same rule again.
					if (!pushPolicies.getAdPolicy().isEnabled()) {
						pushPolicies.setEnableNightPolicy(false);
					}

					NXLog.debug("Push setting info : "	+ pushPolicies.toString());
					// Goes through setPushPolicy(Context, NXPPushPolicies, NPListener), which
					// rejects versions below 2; this branch runs only for versions other than 1.
					setPushPolicy(activity, pushPolicies, setPushPolicyListener);
				}
			});
		}
	}

	/**
	 * Syncs the session's email with the email policy, without reporting back to any caller.
	 */
	private void processSetupPolicyWithEmailCollection(final Activity activity, final List<NXToyTerm> agreeTermsList, final NXPPolicy emailPolicy) {

		NXToySessionManager sessionManager = NXToySessionManager.getInstance();
		final NXToySession session = sessionManager.getSession();

		// Without a session or an email id there is nothing to register or delete, so the step
		// only logs.
		if (session == null) {
			NXLog.debug("Email collection status : session is null");
		} else if (NXStringUtil.isNull(session.getEmailId())) {
			NXLog.debug("Email collection status : email is null");
		} else {
			// Any status other than AGREE, including NONE, deletes the stored email for this id.
			if (didAgreeAllTermsFormPolicy(agreeTermsList, emailPolicy.getTermsList()) != POLICY_AGREE) {
				NXLog.debug("Email collection status : delete emailID : " + session.getEmailId());
				// A null listener makes deleteEmailPolicy send the request and only log the
				// result.
				deleteEmailPolicy(session.getEmailId(), null);
			} else {
				// A non-NONE server status means a decision is already stored, so only POLICY_NONE
				// triggers a registration.
				if (emailPolicy.getStatus() != POLICY_NONE) {
					NXLog.debug("Email collection status : " + emailPolicy.getStatus());
				} else {
					putEmailPolicy(session.getEmailId(), new NPListener() {

						@Override
						public void onResult(NXToyResult result) {
							// Logged as success before the error code is checked; the toast below
							// appears only when the code is 0.
							NXLog.debug("Email collection status : success emailID : " + session.getEmailId());
							if(result.errorCode == 0) {
							    if(shouldDisplayToast(emailPolicy)) {
							    showAgreementToast(activity, emailPolicy.getAgreeToast());
	                        }
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Applies the phone-number policy. Each branch ends by calling the listener exactly once,
	 * either directly or from a nested callback.
	 */
	private void processSetupPolicyWithPhoneNumberConllection(final Activity activity,
			final List<NXToyTerm> agreeTermsList, final NXPPolicy phoneNumberPolicy, final NPListener listener) {
		
		// Empty success result shared by the branches that finish without a server call.
		NXToyResult result = new NXToyResult(0,"","");
		
		// Any result other than AGREE, including NONE, counts as not agreed.
		if (didAgreeAllTermsFormPolicy(agreeTermsList, phoneNumberPolicy.getTermsList()) != POLICY_AGREE) {
			boolean isReadPhoneStatePermission = false;
			// Without READ_PHONE_STATE the device number cannot be read, so nothing is deleted and
			// the listener gets the empty success.
			isReadPhoneStatePermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
			
			//READ_PHONE_STATE permission 체크 후 READ_PHONE_STATE permission이 없으면 리스너를 넘겨주고,
			if(!isReadPhoneStatePermission) {
				
				NXLog.debug("Phone number collection status : not used permission : " + isReadPhoneStatePermission );
				if (listener != null) listener.onResult(result);

			//READ_PHONE_STATE permission이 있는데, 미동의 상태인 경우 서버 쪽 저장 값을 삭제하고 리스너를 넘겨줌
			} else {
				// Deletes the server entry keyed by the device number and forwards the delete
				// result to the listener.
				deletePhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), new NPListener() {
					
					@Override
					public void onResult(NXToyResult result) {
						NXLog.debug("Phone number collection status : delete phone number : " + NXTelephonyUtil.getPhoneNumber(activity));
						if (listener != null) listener.onResult(result);
					}
				});
			}
		} else {
			// A non-NONE status means the server already holds a decision, so no dialog or
			// permission request is shown.
			if (phoneNumberPolicy.getStatus() != POLICY_NONE) {
				NXLog.debug("Phone number collection status : " + phoneNumberPolicy.getStatus());
				if (listener != null) listener.onResult(result);
			} else {
				// Runs the dialog, permission and registration chain; the toast needs code 0, but
				// the listener gets the result either way.
				processPhoneNumberCollectionFromTerms(activity, new NPListener() {

					@Override
					public void onResult(NXToyResult result) {
						NXLog.debug("Phone number collection status : success");
						if(result.errorCode == 0) {
						    if(shouldDisplayToast(phoneNumberPolicy)) {
							    showAgreementToast(activity, phoneNumberPolicy.getAgreeToast());
                            }
						}
						if (listener != null) listener.onResult(result);
					}
				});
			}
		}
	}

	/**
	 * Returns false for any null or empty input, so an empty login map can never contain a
	 * policy's terms; the lookup is by termID only.
	 */
	private boolean containAllTermsFromPolicy(HashMap<Integer, NXToyTerm> loginTermsMap, List<NXToyTerm> policyTermsList) {

		if (policyTermsList == null || policyTermsList.isEmpty() || loginTermsMap == null || loginTermsMap.isEmpty()) {
			return false;
		}

		for (NXToyTerm policyTerm : policyTermsList) {
			if (!loginTermsMap.containsKey(policyTerm.termID)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 서버에서 자금결제 정책을 조회합니다.
	 * @param activity
	 * @param listener 결과를 수신할 객체 (NXToyFundsSettlementPolicyResult)
	 */
	public void getFundsSettlementPolicy(Activity activity, NPListener listener) {
		// A fresh implementation is chosen per call from the current policy version.
		createFundsSettlementPolicy().getPolicy(activity, listener);
	}

	/**
	 * 서버에 생일 정보를 등록합니다.
	 * <p>
	 * @param applicationContext
	 * @param birth 생일 정보
	 * @param listener 결과를 수신할 객체
	 */
	public void putFundsSettlementPolicy(Context applicationContext, String birth, NPListener listener) {
		// The inner callback only guards against a null listener and passes the result through
		// unchanged.
		NXPFundsSettlementPolicy policy = createFundsSettlementPolicy();
		policy.putPolicy(applicationContext, birth, new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (null != listener) {
					listener.onResult(result);
				}
			}
		});
	}

	/**
	 * 정책에 포함된 약관을 로그인 시 동의한 약관 목록에서 모두 동의했는지 판별합니다.
	 * @param loginTermsList : 로그인 시 저장된 약관 list
	 * @param policyTermsList : 정책의 약관 list
	 * @return 1 : 모두 동의(agree), 2 : 하나라도 미동의(disagree), 0 : 정책 약관이 없거나 로그인 약관 목록에 없음(none)
	 */
	public int didAgreeAllTermsFormPolicy(List<NXToyTerm> loginTermsList, List<NXToyTerm> policyTermsList) {
		
		// No terms means the policy imposes nothing, so NONE is returned before the login list is
		// even converted.
		if(policyTermsList == null || policyTermsList.isEmpty()) {
			return POLICY_NONE; //policy가 없음 (none)
		}

		//리스트를 맵으로 변경해준다.(검색이 용이하도록)
		HashMap<Integer, NXToyTerm> loginTermsMap = NXPTermsManager.getInstance().termsListToTermsMap(loginTermsList);
		
		//정책의 약관이 로그인 약관 목록에 하나라도 없으면 NONE을 반환
		if(!containAllTermsFromPolicy(loginTermsMap, policyTermsList)) {
			// NONE here, rather than DISAGREE, tells callers that the login never showed these
			// terms.
			return POLICY_NONE;//policy가 없음 (none)
		}
		
		// Example: policy terms 7 and 9, with the login map holding 7 at isAgree 1 and 9 at
		// isAgree 0, give DISAGREE at term 9. Both at 1 give AGREE, and 9 missing altogether gives
		// NONE at the earlier check.
		for(NXToyTerm policyTerms : policyTermsList) {
			
			//로그인 당시에 저장된 약관을 참고한다.
			NXToyTerm loginTerms = loginTermsMap.get(policyTerms.termID);
			
			//약관의 상태값이 동의가 아닌경우
			if(loginTerms.isAgree != 1) {
				return POLICY_DISAGREE; //disagree
			}
		}
		
		return POLICY_AGREE;
	}
	
	/**
	 * 정책 수신 동의 시 메시지가 있다면 메시지를 토스트로 표시합니다.
	 * <p>
	 * 메시지에 "{%GAMENAME}", "{%DATE}"가 포함되어 있을 경우 해당 값을 Title과 현재 날짜로 치환합니다(날짜형태 : yyyy-MM-dd).<br>
	 * Title과 현재 날짜의 순서는 메시지 내에서 바뀔 수 있습니다.
	 * @param toastMessage 토스트 내용
	 */	
	public void showAgreementToast(Context context, String toastMessage) {
		
		// A null or empty message skips substitution and is passed to the toast as is.
		String agreementToastMessage = toastMessage;
		
		if(NXStringUtil.isNotNull(toastMessage)) {
			// get game name
			String gameName = NXToyCommonPreferenceController.getInstance().getServiceTitle();
			// get current date time
			String currentTime = NXDateUtil.getCurrentTimeFormat("yyyy-MM-dd");

			// replace substitutes every occurrence. For example "{%DATE} {%GAMENAME}" becomes the
			// current yyyy-MM-dd date, a space and the service title, whatever the order in the
			// message.
			agreementToastMessage = agreementToastMessage.replace("{%GAMENAME}", gameName);
			agreementToastMessage = agreementToastMessage.replace("{%DATE}", currentTime);
		}

		final String message = agreementToastMessage;

		// Each call starts its own HandlerThread and posts the Toast to that thread's looper
		// instead of the caller's thread.
		HandlerThread handlerThread = new HandlerThread("agreement success toast");
		handlerThread.start();

		Handler handler = new Handler(handlerThread.getLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 개인정보 수집 항목 동의 상태를 변경합니다.
	 * @param activity
	 * @param optionalTermsAgree 개인정보 수집 상태 (해당 값 : 1(동의), 2(미동의))
	 * @param listener 동의 상태 변경이 정상적으로 처리되었는지 결과를 전달할 객체.
	 * 
	 * @see #POLICY_AGREE
	 * @see #POLICY_DISAGREE
	 */
	public void setPersonalInformationConsingenmentState(final Activity activity, final int optionalTermsAgree, final NPListener listener) {
		// Sends a put with an empty phone number and the caller's agreement value under the
		// phone-number collection code.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_PHONE, "");
		data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
		data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_IS_TERMS_AGREE, optionalTermsAgree);
		
		NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, data, new NPListener() {

			@Override
			public void onResult(NXToyResult validatePolicyResult) {
				// After the server call, a device reporting neither mnc nor mcc gets the
				// validation result as is, with no attempt to collect the number.
				String mncStr = NXTelephonyUtil.getMnc(activity);
				String mccStr = NXTelephonyUtil.getMcc(activity);
				if(NXStringUtil.isNull(mncStr) && NXStringUtil.isNull(mccStr)) {
					if(listener != null) {
						listener.onResult(validatePolicyResult);
					}
					return;
				}

				// Only 1 starts collection. For example 2 returns the validation result
				// immediately.
				if (optionalTermsAgree != 1) {
					if(listener != null) {
						listener.onResult(validatePolicyResult);
					}
					return;
				}

				// The listener is handed on, so the caller receives the collection outcome rather
				// than the validation result.
				processPhoneNumberCollectionFromTerms(activity, listener);
			}
		});
	}

	/**
	 * 휴대전화번호 수집 및 이용에 대한 안내 다이얼로그를 실행합니다.
	 * <p>
	 * @param activity
	 * @param listener 확인 버튼을 누르면 결과를 전달할 객체.
	 */
	public void showPhonePermissionConfirmationDialog(final Activity activity, final NPListener listener) {
		// Runs on the UI thread because it inflates views and shows a dialog; callers may be on
		// any thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				final View innerView = activity.getLayoutInflater().inflate(R.layout.phone_number_collection_alert_dialog, null);
				final Button confirmButton = (Button) innerView.findViewById(R.id.phone_number_collection_policy_confirm);
				TextView phoneNumberCollectionPolicyMsgTop = (TextView) innerView.findViewById(R.id.phone_number_collection_policy_msg_top);
				TextView phoneNumberCollectionPolicyMsg = (TextView) innerView.findViewById(R.id.phone_number_collection_policy_msg);
				TextView phoneNumberCollectionPolicyMsgBottom = (TextView) innerView.findViewById(R.id.phone_number_collection_policy_msg_bottom);

				phoneNumberCollectionPolicyMsgTop.setText(localeManager.getString(R.string.npres_phone_number_collection_policy_msg_top));
				phoneNumberCollectionPolicyMsg.setText(localeManager.getString(R.string.npres_phone_number_collection_policy_msg));
				// Keeps the view's current typeface and only adds bold to the middle message.
				phoneNumberCollectionPolicyMsg.setTypeface(phoneNumberCollectionPolicyMsg.getTypeface(), Typeface.BOLD);
				phoneNumberCollectionPolicyMsgBottom.setText(localeManager.getString(R.string.npres_phone_number_collection_policy_msg_bottom));
				confirmButton.setText(localeManager.getString(R.string.confirm));

				// setCancelable(false) leaves the confirm button as the only way to close the
				// dialog, so the listener is reached only through it.
				builder.setView(innerView)
				       .setCancelable(false)
				       .create();

				// The dialog reference from show() is kept so that the click handler can dismiss
				// it.
				final AlertDialog alertDialog = builder.show();
				// The listener receives an empty success before the dialog is dismissed, so the
				// next step, such as the permission request, starts from the click.
				confirmButton.setOnClickListener(new NXClickListener() {

					@Override
					protected void onSwallowClick(View view) {
						if(listener != null) {
							listener.onResult(new NXToyResult(0, "", ""));
						}
						alertDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 서버에 휴대전화번호 수집 정책을 조회합니다.
	 * @param activity
	 * @param phoneNumberIdx 휴대전화번호
	 * @param listener 조회 결과를 전달받을 객체
	 */
	public void getPhoneNumberPolicy(Activity activity, String phoneNumberIdx, NPListener listener) {
		// The implementation is chosen per call by createPhoneNumberPolicy from the policy API
		// version; the put and delete methods below do the same.
		NXPPhoneNumberPolicy phoneNumberPolicy = createPhoneNumberPolicy();
		phoneNumberPolicy.getPolicy(activity, phoneNumberIdx, listener);
	}

	/**
	 * 서버에 휴대전화번호 수집 정책을 작성합니다.
	 * @param phoneNumber
	 * @param listener
	 */
	public void putPhoneNumberPolicy(String phoneNumber, NPListener listener) {
		NXPPhoneNumberPolicy phoneNumberPolicy = createPhoneNumberPolicy();
		phoneNumberPolicy.putPolicy(phoneNumber, listener);
	}

	/**
	 * 서버에 휴대전화번호 수집 정책을 삭제합니다.
	 * @param phoneNumberIdx 휴대전화번호
	 * @param listener 삭제 결과를 전달받을 객체
	 */
	public void deletePhoneNumberPolicy(String phoneNumberIdx, NPListener listener) {
		NXPPhoneNumberPolicy phoneNumberPolicy = createPhoneNumberPolicy();
		phoneNumberPolicy.deletePolicy(phoneNumberIdx, listener);
	}


	private void processPhoneNumberCollectionFromTerms (final Activity activity, final NPListener listener) {

		NXToySessionManager sessionManager = NXToySessionManager.getInstance();
		NXToySession session = sessionManager.getSession();
		// The session's npsn keys the stored has-phone-number flag read and written below.
		final long npsn = session.getNpsn();

		// Receives the result of setPhoneNumberPolicyFromTerms: PERMISSION_DENIED,
		// FAILED_GET_PHONE_NUMBER, or a success carrying the number.
		NPListener checkPhoneNumberPolicyListener = new NPListener() {

			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("collectPhoneNumber Result : " + result.toString());
				NPListener phoneNumberPolicy = new NPListener() {

					@Override
					public void onResult(NXToyResult result) {

						if (listener != null) {
							listener.onResult(new NXToyResult(NXToyErrorCode.PERMISSION_DENIED.getCode(), "", ""));
						}
					}
				};
				// On denial the server entry is deleted with an empty number, and the caller then
				// gets PERMISSION_DENIED whatever the delete returned.
				if (result.errorCode == NXToyErrorCode.PERMISSION_DENIED.getCode()) {

					deletePhoneNumberPolicy("", phoneNumberPolicy);
				}else {
					// Results from setPhoneNumberPolicyFromTerms other than PERMISSION_DENIED are
					// NXToyPhoneNumberResult instances, including the FAILED_GET_PHONE_NUMBER one,
					// whose number is never set here.
					NXToyPhoneNumberResult phoneNumberResult =	(NXToyPhoneNumberResult) result;

					String phoneNumber = phoneNumberResult.result.phoneNumber;
					if (NXStringUtil.isNull(phoneNumber)) {
						NXLog.debug("Not found phone number. errorText : " + result.errorText);

						// Recording false lets a later call with permission and still no number
						// fail at once, without showing the dialog again.
						NXToyCommonPreferenceController.getInstance().setHasPhoneNumberFlag(npsn, false);

						if (listener != null) {
							listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
						}
					} else {
						// The listener gets the server's put result directly.
						putPhoneNumberPolicy(phoneNumber, listener);
					}
				}
			}
		};

		final boolean isPhoneNumberPermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
		final boolean hasPermissionFlag = NXToyCommonPreferenceController.getInstance().getHasPhoneNumberFlag(npsn);
		// The number is read only when permission is already granted; otherwise it is empty.
		final String phoneNumberIdx = isPhoneNumberPermission ? NXTelephonyUtil.getPhoneNumber(activity) : "";

		// Fails at once only when all three hold: the flag is false, permission is granted and the
		// number is empty. Example: after an earlier failure stored false and permission stays
		// granted with no readable number, no dialog is shown. Every other combination goes
		// through the dialog.
		if (hasPermissionFlag == false && isPhoneNumberPermission == true && NXStringUtil.isNull(phoneNumberIdx)) {

			if (listener != null) {
				listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
			}
		} else {
			//안내 다이얼로그를 보여준 뒤 전화번호 권한을 요청한다.
			showPhonePermissionConfirmationDialog(activity, new NPListener() {

				@Override
				public void onResult(NXToyResult result) {
					// Called only from the confirm button, since the dialog cannot be cancelled.
					setPhoneNumberPolicyFromTerms(activity, checkPhoneNumberPolicyListener);
				}
			});
		}
	}

	public void setPhoneNumberPolicyFromTerms(final Activity activity, final NPListener listener) {

		// A single permission with a fixed local request code, passed to the permission manager
		// together with the result listener.
		final String[] PERMISSION_READ_PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
		final int REQUEST_CODE_READ_PHONE_STATE = 100001;

		final NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

		// Whichever button closes the permission alert, the listener gets PERMISSION_DENIED with a
		// localized message.
		DialogInterface.OnClickListener permissionAlertDialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NXToyResult result = new NXToyResult();
				result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
				result.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
				result.errorDetail = localeManager.getString(R.string.npres_runtime_permission_denied_msg);

				NXLog.debug(result.toString());
				if(listener != null)
					listener.onResult(result);
			}
		};

		// The request is made without an explanation step; the information dialog shown earlier
		// serves that role in processPhoneNumberCollectionFromTerms.
		permissionManager.requestPermissionsWithoutExplanation(activity, PERMISSION_READ_PHONE_STATE, REQUEST_CODE_READ_PHONE_STATE, new NXRuntimePermissionListener() {

			public void onResult(int requestCode, String[] permissions, int[] grantResults) {
				// An empty grantResults array, for example from an interrupted request, is treated
				// as denied.
				if (grantResults.length < 1 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
					permissionManager.showPermissionAlert(activity, localeManager.getString(R.string.npres_runtime_permission_message_after), permissionAlertDialogClickListener);
				} else {
					// The number is read only after the grant, because it needs READ_PHONE_STATE.
					String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
					NXToyPhoneNumberResult result = new NXToyPhoneNumberResult(0, "success", "");
					result.result.phoneNumber = phoneNumber;
					// Granted but with no readable number, the caller gets FAILED_GET_PHONE_NUMBER
					// instead of a success with an empty number.
					if (NXStringUtil.isNull(phoneNumber)) {
						if (listener != null) {
							listener.onResult(new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "Not found phone number", ""));
						}
					} else {
						if (listener != null) {
							listener.onResult(result);
						}
					}
				}
			}
		});

	}

	/**
	 * 문자(sms) 발송이 가능한지 여부를 가져옵니다.
	 * <p>
	 * 한국이 아닌 경우는 isEnable이 false인 결과를 전달합니다.<br>
	 * 한국인 경우는 READ_PHONE_STATE 퍼미션을 확인하고, 없으면 {@link NXToyErrorCode#PERMISSION_DENIED} 결과를 전달합니다.<br>
	 * 퍼미션이 있으면 정책 목록에서 휴대전화번호 수집에 동의했는지 확인한 뒤,
	 * 서버에 전화번호를 검증하여 {@link #CODE_POLICY_NONE_TARGET_USER}인 경우 isEnable을 true로 전달합니다.
	 *
	 * @param activity
	 * @param listener
	 */
	public void getSmsEnabled(final Activity activity, final NPListener listener) {

		// A single result object is filled in and delivered by whichever branch finishes. isEnable
		// starts false and only the validation step can set it to true.
		final NXToyGetSmsEnabledResult result = new NXToyGetSmsEnabledResult(0, "", "");
		result.requestTag = NXToyRequestTag.GetSmsEnabled.getValue();
		result.result.isEnable = false;

		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

		// Outside Korea the answer is always false with code 0, and no permission or server call
		// is made.
		if (localeManager.getCountry() != NXLocale.COUNTRY.Korea) {
			if (listener != null)
				listener.onResult(result);
		} else {
			boolean isReadPhoneStatePermission = false;
			isReadPhoneStatePermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);

			if (!isReadPhoneStatePermission) { //permission이 없으면 isEnable은 false이므로 result만 전달

				if (listener != null)  {

					// The error fields are set only when there is a listener to receive them.
					result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
					result.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_common_msg);
					listener.onResult(result);
				}
			} else {
				NPListener getPolicyListListener = new NPListener() {

					@Override
					public void onResult(NXToyResult policyResult) {
						// The list error is copied first, so a failed list request reaches the
						// caller with isEnable false.
						result.errorCode = policyResult.errorCode;
						result.errorText = policyResult.errorText;
						result.errorDetail = policyResult.errorDetail;

						boolean isPhonenumberTermsAgree = false;
						// The cast happens before the error code is checked; the V1 list request
						// is expected to deliver NXToyPolicyResult.
						List<NXToyPolicy> policyList = ((NXToyPolicyResult)policyResult).result.policy;
						if(policyResult.errorCode == 0 && policyList != null) {

							for (NXToyPolicy item : policyList) {
								// The loop stops at the first phone-number policy marked agreed;
								// other codes are ignored.
								if(item.code == NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER
										&& item.isTermsAgree == NXPPolicyManager.POLICY_AGREE) {
									isPhonenumberTermsAgree = true;
									break;
								}
							}

						}

						//휴대전화번호 수집에 동의한 경우
						if (isPhonenumberTermsAgree) {
							Map<String, Object> data = new HashMap<String, Object>();
							// A get request with the device number and no isTermsAgree entry,
							// unlike the put sent by setPersonalInformationConsingenmentState.
							data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_PHONE, NXTelephonyUtil.getPhoneNumber(activity));
							data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_GET);

							NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER,
									data, new NPListener() {

										@Override
										public void onResult(NXToyResult validateResult) {
											// The validation error replaces the list error, so the
											// caller sees the status of the last server call.
											result.errorCode = validateResult.errorCode;
											result.errorText = validateResult.errorText;
											result.errorDetail = validateResult.errorDetail;

											if (validateResult.errorCode == 0) {
												NXToyValidatePolicyResult validatePolicyResult = (NXToyValidatePolicyResult) validateResult;
												// Example: a result code equal to
												// CODE_POLICY_NONE_TARGET_USER sets isEnable to
												// true; any other code, CODE_POLICY_NONE included,
												// leaves it false.
												if (validatePolicyResult.result.code == NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER) {
													result.result.isEnable = true;
												}
											}

											if (listener != null)
												listener.onResult(result);
										}
									});

						} else {
							if (listener != null)
								listener.onResult(result);
						}
					}
				};

				// The V1 list filtered to terms policies is the source of the per-code
				// isTermsAgree values read above.
				getPolicyListV1(activity, TYPE_POLICY_TERMS, getPolicyListListener);
			}
		}
	}
	
	private NXPPhoneNumberPolicy createPhoneNumberPolicy() {
		// Version 1 selects V1; any other stored value, 0 included, selects V2.
		if (getPolicyVersion() == 1) {
			return new NXPPhoneNumberPolicyImplV1();
		} else {
			return new NXPPhoneNumberPolicyImplV2();
		}
	}
	
	/**
	 * 이메일 정책을 조회합니다.
	 * @param listener 조회 결과가 전달될 객체
	 */
	public void getEmailPolicy(final NPListener listener) {
		NXLog.debug("EmailPolicy V2(Get)");
		
		
		// No arguments: the request identifies the user without an email id.
		NXToyGetEmailPolicyRequest getEmailPolicyRequest = new NXToyGetEmailPolicyRequest();
		NXToyRequestPostman.getInstance().postRequest(getEmailPolicyRequest, new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				// With a null listener the request is still sent, but its result is only logged.
				if (listener == null) {
					NXLog.debug("EmailPolicy V2(Get) : listener is null");
				} else {
					NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;

					// Overwrites the tag and replaces whatever policy the parsed result carried
					// with a new NXPPolicy whose only set field is the email type.
					emailPolicyResult.requestTag = NXToyRequestTag.GetEmailPolicy.getValue();
					
					emailPolicyResult.result.policy = new NXPPolicy();
					emailPolicyResult.result.policy.setType(CODE_POLICY_TYPE_EMAIL);
					
					NXLog.debug("EmailPolicy V2(Get) : return result - " + result.toString());
					
					listener.onResult(emailPolicyResult);
				}
			}
		});
	}
	
	/**
	 * 이메일 정책을 작성합니다.
	 * @param idx 정책에 사용하고자 하는 이메일 주소
	 * @param listener 정책 작성 결과가 전달될 객체
	 */
	public void putEmailPolicy(String idx, final NPListener listener) {
		NXLog.debug("EmailPolicy V2(Put)");
		
		NXToyPutEmailPolicyRequest putEmailPolicyRequest = new NXToyPutEmailPolicyRequest(idx);
		NXToyRequestPostman.getInstance().postRequest(putEmailPolicyRequest, new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				if (listener == null) {
					NXLog.debug("EmailPolicy V2(Put) : listener is null");
				} else {
					NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
					
					// Same post-processing as getEmailPolicy, with the PutEmailPolicy tag.
					emailPolicyResult.requestTag = NXToyRequestTag.PutEmailPolicy.getValue();
					
					emailPolicyResult.result.policy = new NXPPolicy();
					emailPolicyResult.result.policy.setType(CODE_POLICY_TYPE_EMAIL);
					
					NXLog.debug("EmailPolicy V2(Put) : return result - " + result.toString());
					
					listener.onResult(emailPolicyResult);
				}
			}
		});
	}
	
	/**
	 * 특정 이메일 주소에 대한 정책을 삭제합니다.
	 * @param idx 정책을 삭제할 이메일 주소
	 * @param listener 정책 삭제 결과가 전달될 객체
	 */
	public void deleteEmailPolicy(String idx, final NPListener listener) {
		NXLog.debug("EmailPolicy V2(Delete)");
		
		NXToyDeleteEmailPolicyRequest deleteEmailPolicyRequest = new NXToyDeleteEmailPolicyRequest(idx);
		NXToyRequestPostman.getInstance().postRequest(deleteEmailPolicyRequest, new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				if (listener == null) {
					NXLog.debug("EmailPolicy V2(Delete) : listener is null");
				} else {
					NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
					
					// Same post-processing as getEmailPolicy, with the DeleteEmailPolicy tag.
					emailPolicyResult.requestTag = NXToyRequestTag.DeleteEmailPolicy.getValue();
					
					emailPolicyResult.result.policy = new NXPPolicy();
					emailPolicyResult.result.policy.setType(CODE_POLICY_TYPE_EMAIL);
					
					NXLog.debug("EmailPolicy V2(Delete) : return result - " + result.toString());
					
					listener.onResult(emailPolicyResult);
				}
			}
		});
	}
	
	/**
	 * 푸시 정책이 등록되지 않은 사용자라면 광고성, 심야 푸시를 켠 기본 정책을 등록합니다.
	 * <p>
	 * 앱푸시 버전이 1이거나 조회 결과와 관계없이 listener에는 빈 결과를 전달합니다.
	 * @param applicationContext
	 * @param listener
	 */
	public void setDefaultPushPolicyIfNotRegistered(Context applicationContext, NPListener listener) {
		// Version 1 has nothing to register, so the listener gets an empty result straight away.
		if (NXPPush.getPushServiceVersion() == 1) {
			if(listener != null) {
				listener.onResult(new NXToyResult());
			}
		} else {
			NPListener getPushPolicyResultListener = new NPListener() {

				@Override
				public void onResult(NXToyResult getPushPolicyResult) {
					NXPPushLog.d("getPushPolicyResult: " + getPushPolicyResult);
					// A user who is already registered keeps their current settings.
					if (getPushPolicyResult.errorCode == 0) {
						if(listener != null) {
							listener.onResult(new NXToyResult());
						}
					} else if (getPushPolicyResult.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
						// An unregistered user gets both ad and night push turned on.
						NXPPushPolicies defaultPushPolicies = new NXPPushPolicies();
						defaultPushPolicies.setEnableAdPolicy(true);
						defaultPushPolicies.setEnableNightPolicy(true);

						NXPPush.setPolicy(applicationContext, defaultPushPolicies, new NPListener() {

							@Override
							public void onResult(NXToyResult setPushPolicyResult) {

								if(listener != null) {
									// The result of the save is not passed on; the listener always
									// gets an empty result.
									listener.onResult(new NXToyResult());
								}
							}
						});
					} else {
						// Any other read failure leaves the settings untouched and still reports
						// an empty result.
						if(listener != null) {
							listener.onResult(new NXToyResult());
						}
					}
				}
			};

			NXPPush.getPolicy(applicationContext, getPushPolicyResultListener);
		}
	}

	/**
	 * 광고성 수신 동의, 심야 수신 동의를 가져옵니다.
	 * <p>
	 * 로그인하지 않은 경우, 앱푸시 버전이 2 미만인 경우는 에러를 반환합니다.
	 * </p>
	 * @param applicationContext
	 * @param listener
	 * 
	 * @see NXPPushErrorCode#UnSupportedVersionError
	 */
	public void getPushPolicy(final Context applicationContext, final NPListener listener) {

		NXToySessionManager sessionManager = NXToySessionManager.getInstance();
		final NXToySession session = sessionManager.getSession();

		// Not-logged-in sessions get an error result with code 5001 and the GetPushPolicy tag
		// before any version check.
		if(session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
			NXToyResult pushResult = new NXToyGetPushPolicyResult(5001, "not logged in user", "not logged in user"); 
			pushResult.requestTag = NXToyRequestTag.GetPushPolicy.getValue();
			if (listener != null)
				listener.onResult(pushResult);
			return;
		}

		if (NXPPush.getPushServiceVersion() < 2) {
			NXPPushErrorCode error = NXPPushErrorCode.UnSupportedVersionError;
			NXToyResult result = new NXToyGetPushPolicyResult(error.getValue(), error.getMessage(), error.getMessage());
			result.requestTag = NXToyRequestTag.GetPushPolicy.getValue();
			if (listener != null) {
				listener.onResult(result);
			}
		} else {
			NPListener getPushPolicyResultListener = new NPListener() {

				@Override
				public void onResult(NXToyResult nxToyResult) {
					// Rewrites the NotRegisteredNpsn result in place and clears its error fields,
					// so the caller sees a success; this relies on NXPPush delivering
					// NXToyGetPushPolicyResult for that error.
					if(nxToyResult.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
						
						//등록되지 않은 사용자는 에러 대신 모두 꺼진 정책을 전달한다.
						NXToyGetPushPolicyResult result = (NXToyGetPushPolicyResult)nxToyResult;
						result.errorCode = 0;
						result.errorText = "";
						result.errorDetail = "";

						NXPPushPolicies policies = new NXPPushPolicies();
						policies.setEnableAdPolicy(false);
						policies.setEnableNightPolicy(false);
						
						result.result.policies = policies;
						
						if(listener != null)
							listener.onResult(result);
					} else {
						if(listener != null)
							listener.onResult(nxToyResult);
					}
				}
			};
			
			NXPPush.getPolicy(applicationContext, getPushPolicyResultListener);
		}
	}

	/**
	 * 광고성 수신 동의를 변경합니다.
	 * <p>
	 * 앱푸시 버전이 1이 아닌 경우는 에러를 반환합니다.
	 * </p>
	 * @param applicationContext
	 * @param agreeStatus
	 * @param listener
	 * 
	 * @see NXPPushErrorCode#UnSupportedVersionError
	 * @see NXToyRequestTag#OnPush
	 * @see NXToyRequestTag#OffPush
	 */
	public void setPushPolicy(Context applicationContext, int agreeStatus, final NPListener listener) {

		int version = NXPPush.getPushServiceVersion();

		// Unlike the NXPPushPolicies overload, only version 1 is accepted here. The error tag
		// reflects the request: agreeStatus 1 maps to OnPush and anything else to OffPush.
		if (version != 1) {
			
			int requestType = NXToyRequestTag.OffPush.getValue();
			if (agreeStatus == 1) {
				requestType = NXToyRequestTag.OnPush.getValue();
			} else {
				requestType = NXToyRequestTag.OffPush.getValue();
			}
			
			NXPPushErrorCode error = NXPPushErrorCode.UnSupportedVersionError;
			NXToyResult result = new NXToyResult(error.getValue(), error.getMessage(), error.getMessage(), requestType);
			if(listener != null) {
				listener.onResult(result);
			}

		} else {

			// Only 1 means agree; for example 2 or 0 turn ad push off. Night push is not set and
			// stays at the NXPPushPolicies default.
			boolean isAgree = agreeStatus == 1 ? true : false;
			
			NXPPushPolicies policies = new NXPPushPolicies();
			policies.setEnableAdPolicy(isAgree);
			NXPPush.setPolicy(applicationContext, policies, listener);
		}
	}
	
	/**
	 * 광고성 수신 동의, 심야 수신 동의를 변경합니다.
	 * <p>
	 * 앱푸시 버전이 2 미만인 경우는 에러로 처리합니다.
	 * <p>
	 * @param applicationContext
	 * @param policies 
	 * @param listener
	 * 
	 * @see NXPPushErrorCode#UnSupportedVersionError
	 */
	public void setPushPolicy(Context applicationContext, NXPPushPolicies policies, final NPListener listener) {

		int version = NXPPush.getPushServiceVersion();

		if (version < 2) {
			NXPPushErrorCode error = NXPPushErrorCode.UnSupportedVersionError;
			NXToyResult result = new NXToyResult(error.getValue(), error.getMessage(), error.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());
			if(listener != null)
				listener.onResult(result);
			return;
		}else{

			NXPPushPolicies pushPolicies = policies;
			
			// A null argument is replaced with a fresh NXPPushPolicies, so the night rule below
			// and the save still run.
			if(pushPolicies == null) {
				NXLog.debug("Push policies are null");	
				pushPolicies = new NXPPushPolicies();
			}
			 

			NXPPushPolicy adPushPolicy = pushPolicies.getAdPolicy();
			// A missing or disabled ad policy forces night off. Example: ad false with night true
			// is saved as false and false.
			if(adPushPolicy == null || (adPushPolicy != null && !adPushPolicy.isEnabled())) {

				//광고성 푸시가 꺼져 있으면 심야 푸시도 끈다.
				pushPolicies.setEnableNightPolicy(false);
			}

			NXPPush.setPolicy(applicationContext, pushPolicies, listener);
		}
	}

	/**
	 * 약관 동의 결과에 따라 광고성 수신 동의, 심야 수신 동의를 설정합니다.
	 * <p>
	 * 앱푸시 버전이 1이면 광고성 수신 동의만, 그 외에는 두 동의를 함께 설정합니다. listener는 null일 수 있습니다.
	 * @param applicationContext
	 * @param didAgreeAdPushTerms 광고성 수신 동의 조항의 동의 여부
	 * @param didAgreeNightPushTerms 심야 수신 동의 조항의 동의 여부
	 * @param listener
	 */
	public void setPushPolicyFromTerms(Context applicationContext, boolean didAgreeAdPushTerms, boolean didAgreeNightPushTerms, NPListener listener) {
		// Version 1 saves only the ad flag directly. Other versions go through setPushPolicy, so
		// night is forced off whenever ad is off.
		if (NXPPush.getPushServiceVersion() == 1) {
			NXPPush.setPolicy(applicationContext, makeV1PushPolicies(didAgreeAdPushTerms), listener);
		} else {
			setPushPolicy(applicationContext, makeV2PushPolicies(didAgreeAdPushTerms, didAgreeNightPushTerms), listener);
		}
	}
	
	private NXPPushPolicies makeV1PushPolicies(boolean didAgreeAdPushTerms) {
		
		// skipPushAgree 옵션이 켜진 경우는 disable 시킴.
		boolean optionPushAgreeEnabled = NPOptionManager.getInstance().getOptions().isSkipPushAgree() ? false : true;
		
		boolean isKR = NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea? true : false;
		
		boolean enabled = false;
		// 한국인 경우만 약관 동의 여부도 함께 확인해서 켬.
		if (isKR) {
			NXLog.debug("didAgreeAdPushTerms:" + didAgreeAdPushTerms + "  optionPushAgreeEnabled:" + optionPushAgreeEnabled);
			// In Korea both conditions must hold. Example: option not skipped but ad terms not
			// agreed gives false.
			enabled = optionPushAgreeEnabled && didAgreeAdPushTerms;
			
		}else {

			NXLog.debug("optionPushAgreeEnabled:" + optionPushAgreeEnabled);
			// Outside Korea the terms are ignored and only the option decides.
			enabled = optionPushAgreeEnabled;
		}
		
		NXPPushPolicies policies = new NXPPushPolicies();
		policies.setEnableAdPolicy(enabled);
		
		return policies;
	}
	
	/**
	 * Push Policy의 V2 instance를 반환합니다.
	 *
	 * @param didAgreeAdPushTerms 광고성 수신 동의 조항의 동의 여부
	 * @param didAgreeNightPushTerms 심야 수신 동의 조항의 동의 여부
	 *
	 * @return Push Policy V2 instance
	 */
	private NXPPushPolicies makeV2PushPolicies(boolean didAgreeAdPushTerms, boolean didAgreeNightPushTerms) {
		NXPPushPolicies policies = new NXPPushPolicies();

		// Only Korea follows the terms. Elsewhere both flags are on, and because ad is then on,
		// setPushPolicy keeps night on.
		if (NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea) {
			NXLog.debug("didAgreeAdPushTerms:" + didAgreeAdPushTerms + ", didAgreeNightPushTerms:" + didAgreeNightPushTerms);
			policies.setEnableAdPolicy(didAgreeAdPushTerms);
			policies.setEnableNightPolicy(didAgreeNightPushTerms);
		}
		else {
			policies.setEnableAdPolicy(true);
			policies.setEnableNightPolicy(true);
		}

		return policies;
	}
	
	private NXPFundsSettlementPolicy createFundsSettlementPolicy() {
		// Same version rule as createPhoneNumberPolicy: 1 selects V1 and any other value selects
		// V2.
		if (getPolicyVersion() == 1) {
			return new NXPFundsSettlementPolicyImplV1();
		} else {
			return new NXPFundsSettlementPolicyImplV2();
		}
	}
	
	/**
	 * 자금결제 정책에 따라 결제 확인 다이얼로그를 실행합니다.
	 * <p>
	 * 정책 상태가 {@link #POLICY_DISAGREE}이면 생일 입력 다이얼로그를, {@link #POLICY_AGREE}이면 아이템 확인 다이얼로그를 보여줍니다.<br>
	 * 정책 버전이 2인 경우 다이얼로그 결과의 requestTag는 {@link NXToyRequestTag#GetPolicyList}로 전달됩니다.
	 * </p>
	 * @param activity
	 * @param itemName 결제하는 아이템의 이름
	 * @param itemPrice 결제하는 아이템의 가격
	 * @param listener 결과를 전달받을 객체
	 */
	public void showFundsSettlement(final Activity activity, final String itemName, final String itemPrice, final NPListener listener) {
		NXLog.debug("showSettlementFund  itemName:" + itemName + "  itemPrice:" + itemPrice);


		//최종 결과를 listener로 전달
		final NPListener resultListener = new NPListener() {

			@Override
			public void onResult(NXToyResult result) {
				if(listener != null) {
					if (getPolicyVersion() == 2) {
						result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
					}
					listener.onResult(result);
				}
			}
		};

		NPListener getFundsSettlementPolicyResultListener = new NPListener() {

			@Override
			public void onResult(final NXToyResult result) {
				// On a policy-request error the caller gets a new default NXToyResult carrying
				// only the original requestTag.
				if (result.errorCode != 0) {
					NXLog.debug("Method Name : showFundsSettlement : error result : " + result.toString());
					NXToyResult errorHandleResult = new NXToyResult();
					errorHandleResult.requestTag = result.requestTag;
					if (listener != null) {
						listener.onResult(errorHandleResult);
					}
					return;
				}

				NXToyFundsSettlementPolicyResult policyResult = (NXToyFundsSettlementPolicyResult) result;
				// A successful response with no policy is passed through unchanged, and no dialog
				// is shown.
				if (policyResult.result.policy == null) {
					if(listener != null) {
						listener.onResult(result);
					}
					return;
				}

				final NXPPolicy fundsSettlementPolicy = policyResult.result.policy;

				// The policy status chooses the dialog: DISAGREE asks for a birth date, AGREE asks
				// for item confirmation, and anything else ends without a dialog.
				if (fundsSettlementPolicy.getStatus() == NXPPolicyManager.POLICY_DISAGREE) {

					// 생일(나이)을 입력
					final NPSettlementFundDialog settlementFundDialog = NPSettlementFundDialog.newInsatnce(activity, itemName, itemPrice);
					// The birth-date dialog reports through resultListener, so its result gets the
					// same version-2 tag rewrite.
					settlementFundDialog.setResultListener(resultListener);
					settlementFundDialog.setPolicyTerms(fundsSettlementPolicy.getTermsList());
					settlementFundDialog.showDialog(activity, "NPSettlementFundDialog");

					return;
				} else if (fundsSettlementPolicy.getStatus() == NXPPolicyManager.POLICY_AGREE) {

					//아이템의 금액을 확인
					final NPSettlementFundItemConfirmDialog settlementFundItemConfirmDialog = NPSettlementFundItemConfirmDialog.newInstance(activity, itemName, itemPrice);
					// Success and cancel both go to resultListener, so the caller has to read the
					// result itself to tell them apart.
					settlementFundItemConfirmDialog.setResultListener(new NPSettlementFundItemConfirmDialog.NPSettlementFundItemConfirmListener(){

						@Override
						public void onSuccess(NXToyResult result) {

							if (resultListener != null) {
								resultListener.onResult(result);
							}
						}

						@Override
						public void onCancel(NXToyResult result) {
							if (resultListener != null) {
								resultListener.onResult(result);
							}
						}
					});
					settlementFundItemConfirmDialog.setPolicyTerms(fundsSettlementPolicy.getTermsList());
					settlementFundItemConfirmDialog.showDialog(activity, "NPSettlementFundItemConfirmDialog");

				} else { // 그 외 상태인 경우
					// Any other status, POLICY_NONE included, gives the caller a default result
					// carrying only the request's tag.
					NXToyResult errorResult = new NXToyResult();
					errorResult.requestTag = result.requestTag;

					if (listener != null)
						listener.onResult(errorResult);
					return;
				}
			}
		};

		// version에 따라서 request를 하고 NXToyResult를 받도록한다.
		NXPFundsSettlementPolicy policy = createFundsSettlementPolicy();
		// The policy request starts the chain; all dialogs are shown later from its callback, not
		// from this method.
		policy.getPolicy(activity, getFundsSettlementPolicyResultListener);

	}
	
}
