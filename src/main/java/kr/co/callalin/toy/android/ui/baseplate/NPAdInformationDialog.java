/*
 * Shows a full-screen settings dialog with two toggles: consent to advertising push notifications,
 * and consent to phone-number collection. The phone-number row is used only when the fetched
 * policy list holds a type 1 policy. onCreateDialog binds the views, fills the labels from the
 * passed option or from locale defaults, and wires one click listener and two result callbacks,
 * then requests the policy list. Each toggle click raises requestingCount and disables that
 * toggle; a success callback or showToastWithPolicyEnabledError lowers the count and re-enables
 * the toggle. Back and close deliver a result to resultListener and dismiss only while
 * requestingCount is zero or less.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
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
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.util.NXUIUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NPAdInformationDialog extends NPDialogBase {

    public static final String TAG = "NPAdInformationDialog";
    /**
     * Bundle key under which newInstance stores the menu option parcelable that onCreateDialog
     * reads back.
     */
    public static final String KEY_OPTIONS = "nxp_push_option";

    /**
     * Output pattern for the date part of Korean result messages built in makeResultText.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Checked icon drawn when the user has agreed; RES_IMAGE_CHECK_OFF is used for the unchecked
     * state.
     */
    private static final int RES_IMAGE_CHECK_ON = R.drawable.check_t;
    private static final int RES_IMAGE_CHECK_OFF = R.drawable.check_n;

    /**
     * These singletons are assigned in onCreateDialog, so the click handlers and callbacks below
     * depend on the dialog having been created first.
     */
    private NPAccount npAccount;
    private NXToyLocaleManager localeManager;
    private NXPPolicyManager policyManager;
    private NXPTermsManager termsManager;
    private NXToyCommonPreferenceController commonPreferenceController;
    private NPListener adPushAgreementListener;
    /**
     * Shared by the put and delete phone-number requests, so one handler updates the icon and the
     * stored status in both directions.
     */
    private NPListener phoneNumberCollectionListener;
    /**
     * Set through setResultListener and notified only when the dialog closes via onBackPressed.
     */
    private NPListener resultListener;

    private LinearLayout adPushLinearLayout;
    private LinearLayout smsLinearLayout;
    private ImageView adPushImageView;
    private TextView adPushTextView;
    private ImageView smsImageView;

    /**
     * Assigned only when the policy list contains a type 1 entry, which is also the only time the
     * SMS row is made visible.
     */
    private NXPPolicy phoneNumberPolicy;
    /**
     * Number of toggle requests in flight. For example, one push click makes it 1, and the
     * callback brings it back to 0, after which back or close may dismiss the dialog.
     */
    private int requestingCount = 0;


    /**
     * onCreateDialog reads the option from these arguments, so the dialog should be created
     * through this factory rather than the bare constructor.
     */
    public static NPAdInformationDialog newInstance(final Activity activity, NXPPushMenuOption option) {
        NPAdInformationDialog adInformationDialog = new NPAdInformationDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putParcelable(KEY_OPTIONS, option);
        adInformationDialog.setArguments(bundle);

        return adInformationDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=  super.onCreateDialog(savedInstanceState);
        // When the base class yields no dialog, the fragment dismisses itself and returns nothing
        // rather than binding views on a null dialog.
        if(dialog == null) {
            dismiss();
            return null;
        }

        // Created before any request starts, because both the policy-list callback and the toggle
        // callbacks dismiss it.
        progressDialog = new NPLoadingDialog(activity);

        npAccount = NPAccount.getInstance();
        localeManager = NXToyLocaleManager.getInstance();
        policyManager = NXPPolicyManager.getInstance();
        termsManager = NXPTermsManager.getInstance();
        commonPreferenceController = NXToyCommonPreferenceController.getInstance();

        dialog.setContentView(R.layout.push_sms_setting);
        // -1 is MATCH_PARENT for both width and height, so the dialog fills the window.
        dialog.getWindow().setLayout(-1, -1);

        adPushImageView = (ImageView) dialog.findViewById(R.id.push_set_on_off);
        smsImageView = (ImageView) dialog.findViewById(R.id.phone_set_on_off);
        adPushLinearLayout = (LinearLayout) dialog.findViewById(R.id.pushset_layout);
        smsLinearLayout = (LinearLayout) dialog.findViewById(R.id.phoneset_layout);
        TextView adPushLabelTextView = (TextView) dialog.findViewById(R.id.title); // 제목
        adPushTextView = (TextView) dialog.findViewById(R.id.push_set_text);
        TextView smsTextView = (TextView) dialog.findViewById(R.id.phone_set_text);
        RelativeLayout back = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout close = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        // Only the close button is offered; the back button area is hidden.
        back.setVisibility(View.GONE);

        NXPPushMenuOption option = getArguments().getParcelable(KEY_OPTIONS);

        String strPushTitle = option.getTitle();
        String strPushLabel = option.getPushLabelName();
        String strSMSLabel = option.getSmsLabelName();

        // 타이틀
        if(NXStringUtil.isNotNull(strPushTitle)){
            adPushLabelTextView.setText(strPushTitle);
        } else {
            adPushLabelTextView.setText(localeManager.getString(R.string.npres_advertisement_receiption_setting_title));
        }

        // 푸시
        if(NXStringUtil.isNotNull(strPushLabel)){
            adPushTextView.setText(strPushLabel);
        } else {
            adPushTextView.setText(localeManager.getString(R.string.npres_push_receive_on_off_setting));
        }

        // 문자
        if(NXStringUtil.isNotNull(strSMSLabel)){
            smsTextView.setText(strSMSLabel);
        } else {
            smsTextView.setText(localeManager.getString(R.string.npres_phone_collect_on_off_setting));
        }

        // All three views share one listener, which also maintains requestingCount.
        adPushImageView.setOnClickListener(swallowClickListener);
        smsImageView.setOnClickListener(swallowClickListener);
        close.setOnClickListener(swallowClickListener);

        // On failure, showToastWithPolicyEnabledError does the count bookkeeping. On success this
        // handler lowers the count itself and picks the message and icon from the request tag. A
        // tag that is neither OnPush nor OffPush leaves the icon unchanged and the message empty.
        adPushAgreementListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("agree push result : " + result.toString());

                int errorCode = result.errorCode;
                if (result.errorCode != 0) {
                    showToastWithPolicyEnabledError(adPushImageView, result.errorText);
                } else {
                    requestingCount--;
                    adPushImageView.setEnabled(true);

                    String msg = "";
                    if (result.requestTag == NXToyRequestTag.OnPush.getValue()) {
                        msg = getStringResource(R.string.npres_push_receive_on);
                        setImageViewWithAgreementStatus(adPushImageView.getId(), true);
                    } else if (result.requestTag == NXToyRequestTag.OffPush.getValue()) {
                        msg = getStringResource(R.string.npres_push_receive_off);
                        setImageViewWithAgreementStatus(adPushImageView.getId(), false);
                    }

                    // An empty date string is passed, so the Korean branch of makeResultText
                    // formats an empty date.
                    String resultMsg = makeResultText(result.errorCode, msg, "");
                    showAlertDialog(resultMsg, null, null);
                }
            }
        };

        // Casts the result to the phone-number policy result and copies its isSubscription value
        // into phoneNumberPolicy. This lets the next SMS click choose between delete and put.
        phoneNumberCollectionListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("validate policy result : " + result.toString());

                if (result.errorCode != 0) {
                    showToastWithPolicyEnabledError(smsImageView, result.errorText);
                } else {
                    requestingCount--;
                    smsImageView.setEnabled(true);

                    NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult)result;
                    // Only 1 counts as agreed; every other value is shown and messaged as off.
                    int policyStatus = phoneNumberPolicyResult.result.isSubscription;
                    phoneNumberPolicy.setStatus(policyStatus); // 로컬에 저장되어 있는 폰번호 관련 정책 상태 변경

                    String msg = "";
                    if(policyStatus == 1) {
                        msg = getStringResource(R.string.npres_phone_collect_on_success);
                    } else {
                        msg = getStringResource(R.string.npres_phone_collect_off_success);
                    }

                    // The progress dialog was shown by onClickSmsButton and is hidden here before
                    // the result alert appears.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    setImageViewWithAgreementStatus(smsImageView.getId()
                            , policyStatus == 1);

                    String resultMsg = makeResultText(result.errorCode, msg, "");
                    showAlertDialog(resultMsg, null, null);
                }
            }
        };

        // on/off 설정 체크
        if (commonPreferenceController.getPushAgree() == 1) {
            adPushImageView.setImageResource(RES_IMAGE_CHECK_ON);
        }

        // Fetches the policies that decide which rows are visible; the result arrives
        // asynchronously after the dialog is returned.
        displayedAdInformationPolicies();
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // 진행 중인 요청이 없을 때만 결과를 전달하고 닫음
        if(requestingCount <= 0){
            if(resultListener != null) {
                // Always reports error code 0 with the ShowPushMenu tag, whatever the user
                // toggled.
                resultListener.onResult(new NXToyResult(0, "", "",
                        NXToyRequestTag.ShowPushMenu.getValue()));
            }
            // While any request is pending, the press is ignored entirely and the dialog stays
            // open.
            super.onBackPressed();
        }
    }

    /**
     * The count is raised before dispatching. The close branch undoes that at once, so closing
     * does not itself count as a pending request when onBackPressed checks it.
     */
    private View.OnClickListener swallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            requestingCount++;

            int id = v.getId();
            if(id == R.id.push_set_on_off) {
                onClickAdPushButton(v);
            } else if(id == R.id.phone_set_on_off) {
                onClickSmsButton(v);
            } else if(id == R.id.closeBtn) {
                requestingCount--;
                NPAdInformationDialog.this.onBackPressed();
            }
        }
    };

    /**
     * Must be set before the user closes the dialog to receive the closing result.
     */
    public void setResultListener(NPListener listener){
        resultListener = listener;
    }

    /* 정보활용동의 정책 존재여부에 따라 항목 표시여부 */
    private void displayedAdInformationPolicies(){
        // On failure the progress dialog is hidden and onBackPressed is attempted, which closes
        // only if no toggle request is pending. On success the push row is always shown, and the
        // SMS row only for a type 1 policy.
        policyManager.getPolicyListV2(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if(result.errorCode != 0){
                    progressDialog.dismiss();
                    onBackPressed();
                } else {
                    setLayoutVisibleStatus(adPushLinearLayout, true);

                    NXToyGetPolicyListResult policyListResult = (NXToyGetPolicyListResult)result;
                    List<NXPPolicy> policyList = policyListResult.result.policyList;

                    if(policyList != null && !policyList.isEmpty()){
                        for(NXPPolicy policy : policyList){
                            int type  = policy.getType();
                            int status = policy.getStatus();

                            // A type 1 entry is kept as the phone-number policy; if several are
                            // present, the last one wins.
                            if(type == 1){
                                phoneNumberPolicy = policy;
                                setLayoutVisibleStatus(smsLinearLayout, true);

                                // Status 1 marks the SMS toggle as checked at start.
                                if(status == 1){
                                    smsImageView.setImageResource(RES_IMAGE_CHECK_ON);
                                }
                            }
                        }
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Only ever shows a layout; passing false does nothing. The change is posted with
     * runOnUiThread so it applies on the UI thread whichever thread the callback runs on.
     */
    private void setLayoutVisibleStatus(final LinearLayout layout, boolean status){
        if(status){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Reads the stored push flag and requests the opposite state: stored 0 sends 1, and any other
     * value sends 2. For example, stored 1 sends 2, and the callback then receives the OffPush
     * tag.
     */
    private void onClickAdPushButton(View view) {
        setEnabled(adPushImageView, false);

        int agreePush = commonPreferenceController.getPushAgree();
        NXLog.debug("agree status(push) : " + agreePush);

        if(agreePush == 0){
            npAccount.setPushAgreement(1, adPushAgreementListener);
        } else {
            npAccount.setPushAgreement(2, adPushAgreementListener);
        }
    }

    /**
     * agreeStatus 0 ends at once with a toast. Status 2 shows the terms dialog, then the
     * permission dialog, then setPhoneNumberPolicyFromTerms, whose phone number is put through the
     * policy manager. Any other status checks READ_PHONE_STATE and the device number, then deletes
     * or puts directly.
     */
    private void onClickSmsButton(View view) {
        List<NXToyTerm> termList = termsManager.getLoginTermsList();
        // phoneNumberPolicy is dereferenced here, so this handler relies on the SMS row being
        // reachable only after a type 1 policy was stored.
        int agreeStatus = policyManager.didAgreeAllTermsFormPolicy(termList, phoneNumberPolicy.getTermsList());

        smsImageView.setEnabled(false);

        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
        final boolean isTelephonyPermissionGranted = permissionManager.checkGrantedPermission(activity
                , Manifest.permission.READ_PHONE_STATE);

        // This local resultListener shadows the field of the same name. It forwards the obtained
        // phone number to putPhoneNumberPolicy, so the final outcome reaches
        // phoneNumberCollectionListener.
        final NPListener resultListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode != 0) {
                    showToastWithPolicyEnabledError(smsImageView, result.errorText);
                } else {
                    NXToyPhoneNumberResult phoneNumberResult = (NXToyPhoneNumberResult) result;
                    policyManager.putPhoneNumberPolicy(phoneNumberResult.result.phoneNumber
                            , phoneNumberCollectionListener);
                }
            }
        };

        // Ignores the permission dialog's result and continues to fetch the phone number through
        // the terms path.
        final NPListener confirmationPhonePermissionListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                policyManager.setPhoneNumberPolicyFromTerms(activity, resultListener);
            }
        };

        if(agreeStatus == 0) {
            showToastWithPolicyEnabledError(smsImageView
                    , localeManager.getString(R.string.npres_policy_terms_not_using_msg));
        } else if(agreeStatus == 2) {
            termsManager.showTermsAgreementFromPolicyDialog(activity, phoneNumberPolicy.getTermsList()
                    , termList, new NPListener() {
                        @Override
                        public void onResult(NXToyResult result) {
                            // A failed phone-number lookup gets a dedicated message instead of the
                            // server's error text.
                            if (result.errorCode == NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode()) {
                                showToastWithPolicyEnabledError(smsImageView
                                        , localeManager.getString(R.string.npres_phone_number_not_using_msg));
                            } else if (result.errorCode != 0) {
                                showToastWithPolicyEnabledError(smsImageView, result.errorText);
                            } else {
                                policyManager.showPhonePermissionConfirmationDialog(activity, confirmationPhonePermissionListener);
                            }
                        }
                    });
        } else {
            // 권한을 부여받지 않은 경우
            if (!isTelephonyPermissionGranted) {
                policyManager.showPhonePermissionConfirmationDialog(activity, confirmationPhonePermissionListener);
            } else {
                // Without a readable device number, the request is abandoned with a toast, which
                // also restores the count and the toggle.
                if(NXStringUtil.isNull(NXTelephonyUtil.getPhoneNumber(activity))){
                    showToastWithPolicyEnabledError(smsImageView
                            , localeManager.getString(R.string.npres_phone_number_not_using_msg));
                } else {
                    // The locally stored status decides the direction: 1 deletes the policy, and
                    // anything else puts it.
                    if(phoneNumberPolicy.getStatus() == 1) {
                        policyManager.deletePhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity)
                                , phoneNumberCollectionListener);
                    } else {
                        policyManager.putPhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity)
                                , phoneNumberCollectionListener);
                    }
                }
            }
        }
    }

    /* 국가에 따라 한국어/영어 문자열 리소스 반환 */
    private String getStringResource(int nStringResId){
        String strConfirmMessage;
        // Korea uses the KO_KR resource, and every other country uses EN_US.
        if(localeManager.getCountry() == NXLocale.COUNTRY.Korea){
            strConfirmMessage = localeManager.getString(nStringResId, NXLocale.LOCALE.KO_KR.getLocaleCode());
        } else {
            strConfirmMessage = localeManager.getString(nStringResId, NXLocale.LOCALE.EN_US.getLocaleCode());
        }

        return strConfirmMessage;
    }

    /* 푸시 광고성정보 및 SMS 결과 변환 */
    private String makeResultText(int errCode, String strStatus, String strDate) {

        String strResultConfirmMessage = "";
        // Any non-zero error code yields the generic push/SMS error string instead of a status
        // message.
        if (errCode == 0) {

            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController
                    .getInstance();
            preferenceController.getServiceTitle();

            // For Korea, the date is shifted by 9 hours, reformatted to yyyy-MM-dd, and placed
            // after a bracketed label with the status on the next line. Other countries get the
            // status text alone.
            if(localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
                String removeTimeZone = NXDateUtil.changeHour(strDate, "yyyyMMddHHmmss", 9);
                strDate = NXDateUtil.formattedDate(removeTimeZone, "yyyyMMddHHmmss", DATE_FORMAT);
                strResultConfirmMessage = String.format("[%s] %s\n%s", "예시회사", strDate, strStatus);
            } else {
                strResultConfirmMessage = strStatus;
            }
        } else {
            strResultConfirmMessage = localeManager.getString(R.string.npres_push_sms_error);
        }

        return strResultConfirmMessage;
    }

    /**
     * Builds and shows the alert on the UI thread. A null button listener lets the positive button
     * simply close the alert, and a cancel listener is attached only when given.
     */
    private void showAlertDialog(final String resultMsg, final DialogInterface.OnClickListener listener
            , final DialogInterface.OnCancelListener onCancelListener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setView(NXUIUtil.makeTextView(activity, resultMsg, 0))
                        .setCancelable(true)
                        .setPositiveButton(NPAdInformationDialog.this.getStringResource(R.string.confirm)
                                , listener);
                // 컨펌창 취소 리스너
                if(onCancelListener != null){
                    builder.setOnCancelListener(onCancelListener);
                }
                builder.create();
                AlertDialog dialog = builder.show();
                // Touching outside the alert cancels it, in addition to the back key allowed by
                // setCancelable(true).
                dialog.setCanceledOnTouchOutside(true);
            }
        });

    }

    /**
     * Failure counterpart of the success callbacks: it lowers the count raised by the click, hides
     * the progress dialog, and re-enables the toggle. A toast is shown only when the message is
     * non-empty.
     */
    private void showToastWithPolicyEnabledError(ImageView imgView, final String errorMessage) {
        requestingCount--;

        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(NXStringUtil.isNotNull(errorMessage)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }

        imgView.setEnabled(true);
    }

    // 푸시 버튼, SMS 버튼 on/off
    private void setImageViewWithAgreementStatus(final int imageViewId, boolean agreeStatus) {

        // true selects the checked drawable, false the unchecked one. The target is matched by
        // view id, and any other id is ignored.
        final int imageResId = agreeStatus ? RES_IMAGE_CHECK_ON : RES_IMAGE_CHECK_OFF;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(imageViewId == adPushImageView.getId()){
                    adPushImageView.setImageResource(imageResId);
                } else if(imageViewId == smsImageView.getId()){
                    smsImageView.setImageResource(imageResId);
                }
            }
        });
    }

    /**
     * Null views are skipped, and the change is posted to the UI thread.
     */
    private void setEnabled(final View view , final boolean bool){
        if(view != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(bool);
                }
            });
        }
    }
}
