/*
 * Shows a full-screen settings dialog with four consent toggles (ad push, night push, phone-number
 * collection and email collection) and keeps each toggle in step with the server. On creation it
 * fetches the push policies, then chains a policy-list request that decides which rows are visible
 * and which check images start on. Each click handler sends a change through the policy or terms
 * managers, and each reply updates the check image, re-enables the button and shows a result alert
 * or an error toast. A shared pending-request counter (requestingCount) rises on every click and
 * falls on every reply, and back or close is ignored until it returns to zero. Server replies
 * reach the views through activity.runOnUiThread helpers.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.util.NXUIUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Fragment-style dialog built through newInstance; its state lives in the fields below, and
 * requestingCount is declared near the end.
 */
public class NXPAdInformationDialog extends NPDialogBase{

    public static final String TAG = "NXPAdInformationDialog";
    /**
     * The ON/OFF drawables are shared by all four toggles; setImageViewWithAgreementStatus picks
     * one of them from a boolean.
     */
    private static final int RES_IMAGE_CHECK_ON = R.drawable.check_t;
    private static final int RES_IMAGE_CHECK_OFF = R.drawable.check_n;

    /**
     * Bundle key under which newInstance stores the NXPPushMenuOption that onCreateDialog reads
     * back for the title and row labels.
     */
    public static final String KEY_OPTIONS = "nxp_push_option";
    /**
     * Output pattern for the date line that makeResultText adds to Korean result messages.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private ImageView adPushImageView;
    private ImageView nightPushImageView;
    private ImageView smsImageView;
    private ImageView emailImageView;
    private TextView adPushTextView;
    private TextView nightPushTextView;
    private LinearLayout adPushLinearLayout;
    private LinearLayout nightPushLinearLayout;
    private LinearLayout smsLinearLayout;
    private LinearLayout emailLinearLayout;
    private NXToyLocaleManager localeManager;
    private NXPPolicyManager policyManager;
    private NXPTermsManager termsManager;
    /**
     * The four NXPPolicy fields stay null until displayedAdInformationPolicies finds a policy of
     * type 4, 5, 1 or 2; the ad and night handlers null-check theirs before using them.
     */
    private NXPPolicy adPushPolicy;
    private NXPPolicy nightPushPolicy;
    private NXPPolicy phoneNumberPolicy;
    private NXPPolicy emailPolicy;
    /**
     * Set through setResultListener; onBackPressed notifies it, when it is non-null, each time the
     * dialog closes.
     */
    private NPListener resultListener;
    /**
     * Push consent state from the server, set only on a successful getPushPolicy reply; the ad and
     * night handlers change it in place and send the whole object back.
     */
    private NXPPushPolicies pushPolicies;

    /**
     * Puts the theme picked by NPDialogBase and the menu option into the arguments, so
     * onCreateDialog can read both after the dialog is recreated.
     */
    public static NXPAdInformationDialog newInstance(Activity activity, NXPPushMenuOption option) {
        NXPAdInformationDialog dlg = new NXPAdInformationDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putParcelable(KEY_OPTIONS, option);
        dlg.setArguments(args);

        return dlg;
    }

    /**
     * Builds the content, labels and listeners, then starts the chained load (push policies, then
     * the policy list) that fills in the initial toggle states.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A null dialog from the base class means there is nothing to show, so the fragment
        // dismisses itself and returns null.
        if( dialog == null ) {
            dismiss();
        } else {
            // The loading dialog is kept in the base-class field, and every later success and
            // failure path dismisses it.
            progressDialog = new NPLoadingDialog(activity);
            localeManager = NXToyLocaleManager.getInstance();
            policyManager = NXPPolicyManager.getInstance();
            termsManager = NXPTermsManager.getInstance();

            dialog.setContentView(R.layout.push_sms_setting);

            // get change dialog size
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            adPushImageView = dialog.findViewById(R.id.push_set_on_off);
            nightPushImageView = dialog.findViewById(R.id.night_push_set_on_off);
            smsImageView = dialog.findViewById(R.id.phone_set_on_off);
            emailImageView = dialog.findViewById(R.id.email_set_on_off);

            adPushLinearLayout = dialog.findViewById(R.id.pushset_layout);
            nightPushLinearLayout = dialog.findViewById(R.id.night_pushset_layout);
            smsLinearLayout = dialog.findViewById(R.id.phoneset_layout);
            emailLinearLayout = dialog.findViewById(R.id.emailset_layout);

            TextView titleTextView = dialog.findViewById(R.id.title);
            adPushTextView = dialog.findViewById(R.id.push_set_text);
            nightPushTextView = dialog.findViewById(R.id.night_push_set_text);
            TextView smsTextView = dialog.findViewById(R.id.phone_set_text);
            TextView emailTextView = dialog.findViewById(R.id.email_set_text);

            RelativeLayout backButton = dialog.findViewById(R.id.backBtn);
            RelativeLayout closeButton = dialog.findViewById(R.id.closeBtn);

            // Only the close button is offered; backButton is hidden, so closing always goes
            // through swallowClickListener and onBackPressed.
            backButton.setVisibility(View.GONE);

            // The option's strings override the localized default labels row by row; a null or
            // empty entry falls back to the locale manager's resource.
            NXPPushMenuOption option = getArguments().getParcelable(KEY_OPTIONS);

            String title = option.getTitle();
            String pushLabel = option.getPushLabelName();
            String smsLabel = option.getSmsLabelName();
            String nightPushLabel = option.getNightPushName();
            String emailLabel = option.getEmailName();

            // Same pattern on each row: a non-null custom label wins, otherwise the localized
            // default string is shown.
            if( NXStringUtil.isNotNull(title) ) { titleTextView.setText(title); }
            else { titleTextView.setText(localeManager.getString(R.string.npres_advertisement_receiption_setting_title)); }

            if( NXStringUtil.isNotNull(pushLabel) ) { adPushTextView.setText(pushLabel); }
            else { adPushTextView.setText(localeManager.getString(R.string.npres_push_receive_on_off_setting)); }

            if( NXStringUtil.isNotNull(nightPushLabel) ) { nightPushTextView.setText(nightPushLabel); }
            else { nightPushTextView.setText(localeManager.getString(R.string.npres_night_push_receive_on_off_setting_title)); }

            if( NXStringUtil.isNotNull(smsLabel) ) { smsTextView.setText(smsLabel); }
            else { smsTextView.setText(localeManager.getString(R.string.npres_phone_collect_on_off_setting)); }

            if( NXStringUtil.isNotNull(emailLabel) ) { emailTextView.setText(emailLabel); }
            else { emailTextView.setText(localeManager.getString(R.string.npres_email_receive_on_off_setting_title)); }

            // All toggles and the close button share one listener that dispatches on view id, so
            // every click passes through the requestingCount bookkeeping.
            adPushImageView.setOnClickListener(swallowClickListener);
            nightPushImageView.setOnClickListener(swallowClickListener);
            smsImageView.setOnClickListener(swallowClickListener);
            emailImageView.setOnClickListener(swallowClickListener);

            closeButton.setOnClickListener(swallowClickListener);

            // 최신 푸시 정책 정보를 받아옴
            policyManager.getPushPolicy(activity, new NPListener() {
                @Override
                public void onResult(final NXToyResult result) {
                    // On failure the alert's confirm and cancel both dismiss the loader and call
                    // onBackPressed, so the dialog closes instead of showing rows that have no
                    // data.
                    if(result.errorCode != 0){
                        // 정책 정보 받아오기 실패
                        String resultMsg = localeManager.getString(R.string.npres_request_failed);
                        showAlertDialog(resultMsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // requestingCount is still zero at this point, so this
                                // onBackPressed call does close the dialog.
                                NXPAdInformationDialog.this.progressDialog.dismiss();
                                NXPAdInformationDialog.this.onBackPressed();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                NXPAdInformationDialog.this.progressDialog.dismiss();
                                NXPAdInformationDialog.this.onBackPressed();
                            }
                        });
                    } else {
                        // 정책 정보 받아오기 성공
                        pushPolicies =  ((NXToyGetPushPolicyResult) result).result.policies;

                        // 기본 세팅
                        // 광고정보 푸시 상태 설정
                        if(pushPolicies.getAdPolicy().isEnabled()){
                            // Only the ON image is set here; a disabled policy leaves the image
                            // the layout supplied.
                            adPushImageView.setImageResource(RES_IMAGE_CHECK_ON);
                        }

                        // 야간 푸시 상태 설정
                        if(pushPolicies.getNightPolicy().isEnabled()){
                            nightPushImageView.setImageResource(RES_IMAGE_CHECK_ON);
                        }

                        // The policy-list request is started only after pushPolicies is stored,
                        // because its handling of types 4 and 5 reads pushPolicies.
                        displayedAdInformationPolicies();
                    }
                }
            });
        }

        return dialog;
    }

    /**
     * While any request is pending (requestingCount above zero) back presses are ignored;
     * otherwise the listener gets a success result tagged ShowPushMenu before the dialog closes.
     */
    @Override
    public void onBackPressed() {
        if( requestingCount <= 0 ) {
            if ( resultListener != null ) {
                resultListener.onResult(new NXToyResult(0, "", "", NXToyRequestTag.ShowPushMenu.getValue()));
            }
            super.onBackPressed();
        }
    }

    /**
     * ResultListener 설정
     * @param resultListener 다이얼로그 결과 전달
     */
    public void setResultListener(NPListener resultListener) {
        // Store the listener before the user can close the dialog; a close with no listener set
        // sends no result.
        this.resultListener = resultListener;
    }

    /**
     * 정책에 따라 푸시허용, 야간푸시허용, SMS수집, 이메일수집중에 사용할 수 있는 정책들을 레이아웃을 보여준다.
     */
    private void displayedAdInformationPolicies() {
        // Second stage of loading: the policy list decides which rows appear and which check
        // images start on.
        policyManager.getPolicyListV2(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // A failed list request dismisses the loader and closes the dialog through
                // onBackPressed, which goes through because no click has been counted yet.
                if (result.errorCode != 0) {
                    // Policy error
                    progressDialog.dismiss();
                    onBackPressed();    // 강제로 창닫기
                } else {
                    // 광고정보 수신 항목은 항상 뿌려져야 하므로!
                    setLayoutVisibleStatus(adPushLinearLayout, true);

                    // A null or empty list leaves only the ad push row visible and just hides the
                    // loader.
                    List<NXPPolicy> policyList = ((NXToyGetPolicyListResult) result).result.policyList;
                    if( policyList != null && !policyList.isEmpty() ) {
                        // Policy list
                        for (NXPPolicy policy : policyList) {
                            // 1:SMS, 2:EMAIL, 4:Ad info PUSH, 5:Ad info night PUSH
                            int type = policy.getType();
                            // Status 1 means collected or agreed; any other value leaves the check
                            // image unchanged.
                            int status = policy.getStatus();

                            // A row is made visible only when the server sends a policy of that
                            // type, so SMS, email and night rows can all stay hidden.
                            if (type == 1) {
                                phoneNumberPolicy = policy;
                                setLayoutVisibleStatus(smsLinearLayout, true);

                                // 전화번호 수집 여부
                                if( status == 1 ) {
                                    smsImageView.setImageResource(RES_IMAGE_CHECK_ON);
                                }
                            } else if (type == 2) {
                                emailPolicy = policy;
                                setLayoutVisibleStatus(emailLinearLayout, true);

                                // email 수집여부
                                if( policy.getStatus() == 1 ) {
                                    emailImageView.setImageResource(RES_IMAGE_CHECK_ON);
                                }
                            } else if (type == 4) {
                                // The ad push row is already visible, so only the stored policy
                                // status is synced from pushPolicies: enabled gives 1, disabled
                                // gives 2.
                                adPushPolicy = policy;
                                // 광고 PUSH 값 갱신
                                adPushPolicy.setStatus((pushPolicies.getAdPolicy().isEnabled()) ? 1 : 2);
                            } else if (type == 5) {
                                // The night policy status is synced from pushPolicies the same way
                                // as the ad policy, with 1 for enabled and 2 for disabled.
                                nightPushPolicy = policy;
                                // 광고 야간 PUSH 값 갱신
                                nightPushPolicy.setStatus((pushPolicies.getNightPolicy().isEnabled()) ? 1 : 2);
                                setLayoutVisibleStatus(nightPushLinearLayout, true);
                            }
                        }

                        // Night push depends on ad push: with ad push off, the night toggle is
                        // shown as OFF, disabled and drawn in dark gray whatever its own flag
                        // says.
                        if (!pushPolicies.getAdPolicy().isEnabled()) {  // 푸시 OFF 상태일 때
                            nightPushImageView.setImageResource(RES_IMAGE_CHECK_OFF);
                            setEnabled(nightPushImageView, false);          // 야간 푸시 수신 버튼을 비 활성화
                            setTextViewColor(nightPushTextView, Color.DKGRAY);
                        }

                        // The loader is dismissed only once the list has been processed, so it
                        // covers both loading stages.
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    // Layout 객체를 UI 스레드에서 처리
    private void setLayoutVisibleStatus(final LinearLayout layout, boolean status) {
        // Only makes a layout visible; passing false does nothing, so rows are never hidden here.
        if( status ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Toggles ad push: makes sure the terms tied to the ad policy are agreed, flips the flag,
     * sends the full pushPolicies and updates the UI from the reply.
     */
    private void onClickAdPushButton(View view) {
        // 약관 처리 (푸시 정책을 처리할 때 필요한 약관이 동의가 되어 있지 않을때)
        if( adPushPolicy != null ) {
            // termsStatus 1 means all terms the policy needs are agreed; any other value makes the
            // handler agree the missing terms without waiting for a callback (null listener).
            List<NXToyTerm> termsList = termsManager.getLoginTermsList();
            int termsStatus = policyManager.didAgreeAllTermsFormPolicy(termsList, adPushPolicy.getTermsList());
            if( termsStatus != 1 ) {
                // 약관이 다 동의가 되어있지 않으면
                List<NXToyTerm> newTermsList = termsManager.changeTermsAgreementStatus( termsList, adPushPolicy.getTermsList() );
                termsManager.agreeTermsWithoutUpdateToyToken(newTermsList, null);
            }
        }

        // Snapshot taken before any change, so a failed request can rebuild pushPolicies exactly
        // as it was before this click.
        String prevPushPoliciesJsonStr = pushPolicies.toString();
        final NXPPushPolicy nxpAdPushPolicy = pushPolicies.getAdPolicy();

        if (nxpAdPushPolicy == null) {
            NXLog.debug("ad push Policy is null!!");
        } else {
            final boolean prevAdPushEnabled = nxpAdPushPolicy.isEnabled();
            // The flag is flipped before sending, so the request carries the new state: enabled
            // true is sent as false and the reverse.
            nxpAdPushPolicy.setEnabled(!prevAdPushEnabled);

            // When ad push goes from off to on, night push is sent as off, so turning ads on never
            // also turns on night messages.
            if(!prevAdPushEnabled){                 // 푸시 ON 상태에서 야간푸시는 OFF상태로 되게 한다.
                pushPolicies.setEnableNightPolicy(false);
            }
            // The button stays disabled until the reply arrives; the success path and
            // showToastWithPolicyEnabledError both enable it again.
            setEnabled(adPushImageView, false);     // 푸시 수신 버튼을 비 활성화
            policyManager.setPushPolicy(activity, pushPolicies, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    NXLog.debug("agree push result : " + result.toString());

                    int errorCode = result.errorCode;
                    if (errorCode != 0) {
                        // 실패한 경우(이전 푸시 설정 정보로 변경)
                        pushPolicies = NXJsonUtil.fromObject(prevPushPoliciesJsonStr, NXPPushPolicies.class);

                        // 실패 토스트 메세지
                        showToastWithPolicyEnabledError(adPushImageView, result.errorText);
                    } else {
                        // A successful reply ends this click's pending request; the failure path
                        // decrements inside showToastWithPolicyEnabledError instead.
                        requestingCount--;
                        String alertMsg;
                        // nxpAdPushPolicy now holds the new state, so enabled here means the user
                        // just turned ad push on.
                        if (nxpAdPushPolicy.isEnabled()) {           // 동의 [전송시 반대로]
                            alertMsg = getStringResource(R.string.npres_push_receive_on);
                            setImageViewWithAgreementStatus(adPushImageView.getId(), true);

                            // Turning ad push on re-enables the night toggle and copies the ad
                            // label's colour states back onto the grayed night label.
                            setEnabled(nightPushImageView, true);                        // push ON 상태에서 night push 버튼 활성화
                            setTextViewColor(nightPushTextView, adPushTextView.getTextColors()); // 글자 컬러 변경
                        } else {                                                            // 미동의 [전송시 반대로]
                            alertMsg = getStringResource(R.string.npres_push_receive_off);
                            setImageViewWithAgreementStatus(adPushImageView.getId(), false);

                            // Turning ad push off also shows night push as OFF and disables its
                            // toggle, matching what the load step does.
                            setImageViewWithAgreementStatus(nightPushImageView.getId(), false);
                            setEnabled(nightPushImageView, false);                 // 야간 푸시 수신 버튼을 비 활성화
                            setTextViewColor(nightPushTextView, Color.DKGRAY);
                        }

                        // Keeps the NXPPolicy status in step with the push flag (1 on, 2 off), so
                        // the terms check on a later click sees the current value.
                        if( adPushPolicy != null ) {
                            // 광고 PUSH 값 갱신
                            adPushPolicy.setStatus((nxpAdPushPolicy.isEnabled()) ? 1 : 2);
                        }

                        // An empty date makes makeResultText use today's date for Korean locales;
                        // the other locales show just the message.
                        String message = makeResultText(errorCode, alertMsg, "");
                        showAlertDialog(message, null, null);

                        setEnabled(adPushImageView, true);
                    }
                }
            });
        }
    }

    /**
     * Toggles night push alone; the request reuses the full pushPolicies object, while the ad flag
     * and the gating are handled by the ad handler.
     */
    private void onClickNightPushButton(View view) {
        // Terms needed by the night policy are auto-agreed in the same way as for ad push before
        // the change is sent.
        if( nightPushPolicy != null ) {
            // 야간 PUSH 정책에 필요한 약관 체크
            List<NXToyTerm> termsList = termsManager.getLoginTermsList();
            int termsStatus = policyManager.didAgreeAllTermsFormPolicy(termsList, nightPushPolicy.getTermsList());
            if( termsStatus != 1 ) {
                // 약관이 다 동의가 되어있지 않으면
                List<NXToyTerm> newTermsList = termsManager.changeTermsAgreementStatus( termsList, nightPushPolicy.getTermsList() );
                termsManager.agreeTermsWithoutUpdateToyToken(newTermsList, null);
            }
        }

        final NXPPushPolicy nxpNightPushPolicy = pushPolicies.getNightPolicy();

        if (nxpNightPushPolicy == null) {
            NXLog.debug("night push Policy is null!!");
        } else {
            final boolean prevNightPushEnabled = nxpNightPushPolicy.isEnabled();
            // The flag is flipped in place before sending, so pushPolicies already carries the
            // requested state.
            nxpNightPushPolicy.setEnabled(!prevNightPushEnabled);

            setEnabled(nightPushImageView, false);     // 야간 푸시 수신 버튼을 비 활성화
            policyManager.setPushPolicy(activity, pushPolicies, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    NXLog.debug("agree night push result : " + result.toString());
                    int errorCode = result.errorCode;

                    if ( errorCode != 0)
                    {
                        // Failure reverts only the night flag, using the value captured before the
                        // flip.
                        pushPolicies.getNightPolicy().setEnabled(prevNightPushEnabled);
                        // 실패 토스트 메세지
                        showToastWithPolicyEnabledError(nightPushImageView, result.errorText);
                    }
                    else    // 업데이트 UI
                    {
                        // Success ends this click's pending request, so the dialog can close once
                        // no other request is pending.
                        requestingCount--;
                        String alertMsg;
                        // Turning night push on also restores the normal label colour in case an
                        // earlier ad push off grayed it.
                        if (nxpNightPushPolicy.isEnabled()) {                                            // 야간푸시 동의
                            alertMsg = getStringResource(R.string.npres_night_push_receive_on);
                            setTextViewColor(nightPushTextView, adPushTextView.getTextColors()); // 글자 컬러 변경
                            setImageViewWithAgreementStatus(nightPushImageView.getId(), true);
                        } else {                                                                        // 야간푸시 미동의
                            alertMsg = getStringResource(R.string.npres_night_push_receive_off);
                            setImageViewWithAgreementStatus(nightPushImageView.getId(), false);
                        }

                        // Keeps the type 5 policy status at 1 or 2 to match the push flag.
                        if( nightPushPolicy != null ) {
                            // 광고 야간 PUSH 값 갱신
                            nightPushPolicy.setStatus( (nxpNightPushPolicy.isEnabled()) ? 1 : 2 );
                        }

                        String message = makeResultText(errorCode, alertMsg, "");
                        showAlertDialog(message, null, null);
                        // Re-enabling happens only on success; on failure
                        // showToastWithPolicyEnabledError does it.
                        setEnabled(nightPushImageView, true);  // 버튼을 비활성화 상태를 풀어줌
                    }
                }
            });
        }
    }

    /**
     * Phone-number collection can need terms agreement, a permission prompt and a server lookup
     * before the put or delete; every path ends in showToastWithPolicyEnabledError or
     * phoneNumberCollectionListener, which close the loader and update the button.
     */
    private void onClickSmsButton(View view) {
        // 등록된 동의된 약관 정보
        List<NXToyTerm> termsList = termsManager.getLoginTermsList();
        // termStatus: 0 means the policy's terms are not used by this service, 2 means agreement
        // is needed, and other values go on to the permission check.
        final int termStatus = policyManager.didAgreeAllTermsFormPolicy(termsList, phoneNumberPolicy.getTermsList());

        // SMS 수집 상태 체크
        smsImageView.setEnabled(false);     // 전화번호 비활성화

        // The loader is shown only if it is not already up, so repeated clicks do not stack
        // loaders.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        final NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();

        // 전화번호 수집에서 필요한 전화번호 권한이 있는지 체크 한다. 있으면 true, 없으면 false
        boolean havePermissionByNumber = permissionManager.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);

        // 권한이 있는 경우 서버에 전화번호를 가져오도록 요청
        final NPListener permissionListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if(result.errorCode != 0){
                    showToastWithPolicyEnabledError(smsImageView, result.errorText);
                } else {
                    NXToyPhoneNumberResult phoneNumberByServer = (NXToyPhoneNumberResult)result;
                    policyManager.putPhoneNumberPolicy(phoneNumberByServer.result.phoneNumber, phoneNumberCollectionListener);
                }
            }
        };

        // 권한 확인 창 요청
        final NPListener confirmListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // 폰번호 툴 권한 요청 얼럿
                policyManager.setPhoneNumberPolicyFromTerms(activity, permissionListener);
            }
        };

        // Order of checks: terms unused, then terms needing agreement, then missing permission,
        // and only then a direct toggle using the device's number.
        if(termStatus == 0) {
            // 다른 서비스 약관을 사용하고 있는 경우 (약관 미사용)
            showToastWithPolicyEnabledError(smsImageView, localeManager.getString(R.string.npres_policy_terms_not_using_msg));
        } else if( termStatus == 2 ){
            // 약관 동의 필요 할때
            termsManager.showTermsAgreementFromPolicyDialog(activity, phoneNumberPolicy.getTermsList(), termsList, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // FAILED_GET_PHONE_NUMBER gets its own localized message instead of the server
                    // text, and the other errors show result.errorText.
                    if (result.errorCode == NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode()){
                        // 전화번호 등록하지 않은 계정, 에러 코드별 개별 처리
                        showToastWithPolicyEnabledError(smsImageView, localeManager.getString(R.string.npres_phone_number_not_using_msg));
                    }  else if( result.errorCode != 0 ) {
                        showToastWithPolicyEnabledError(smsImageView, result.errorText);
                    } else {
                        policyManager.showPhonePermissionConfirmationDialog(activity, confirmListener);
                    }
                }
            });
        } else if ( !havePermissionByNumber ) {
            policyManager.showPhonePermissionConfirmationDialog(activity, confirmListener);
        } else {
            // 권한이 있는 경우
            String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
            if( NXStringUtil.isNull(phoneNumber) ) {
                // 번호가 없다. 핸드폰에 sim 카드가 없는 경우인듯.. 알림..
                showToastWithPolicyEnabledError(smsImageView, localeManager.getString(R.string.npres_phone_number_not_using_msg));
            } else {
                // Current status 1 (collected) means the click turns collection off through a
                // delete; any other status registers the number.
                if( phoneNumberPolicy.getStatus() == 1 ) {
                    policyManager.deletePhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), phoneNumberCollectionListener);
                } else {
                    policyManager.putPhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), phoneNumberCollectionListener);
                }
            }
        }
    }

    /**
     * Email collection follows the SMS pattern without the permission step, using the session's
     * email id as the address to collect.
     */
    private void onClickEmailButton(View view) {
        List<NXToyTerm> termsList = termsManager.getLoginTermsList();
        int termStatus = policyManager.didAgreeAllTermsFormPolicy(termsList, emailPolicy.getTermsList());

        // 이메일 수집 상태 체크
        emailImageView.setEnabled(false);     // 이메일 버튼 비활성화
        // The loader is shown on every click, and every branch below ends by dismissing it through
        // a listener or the error helper.
        progressDialog.show();

        // With no session the email id stays empty, which sends the click to the "cannot activate"
        // toast.
        NXToySession nexonAccount = NXToySessionManager.getInstance().getSession();
        String emailId = "";
        if( nexonAccount != null ) {
            emailId = nexonAccount.getEmailId();
        }

        // Checks run in order: terms unused, no email address, terms needing agreement, and then a
        // toggle based on the current status.
        if( termStatus == 0 ) {
            // 다른 서비스 약관을 사용하고 있는 경우 (약관 미사용)
            showToastWithPolicyEnabledError(emailImageView, localeManager.getString(R.string.npres_policy_terms_not_using_msg));
        } else if( NXStringUtil.isNull(emailId) ) {
            // 이메일 없음.
            NXLog.debug("No email to collect.");
            // A missing email id is reported before any terms dialog opens, so the user is not
            // asked to agree to terms that cannot be used.
            showToastWithPolicyEnabledError(emailImageView, localeManager.getString(R.string.npres_email_can_not_activated_reception));
        } else if( termStatus == 2 ) {
            // 약관 동의 필요 할때
            final String emailToCollect = emailId;
            termsManager.showTermsAgreementFromPolicyDialog(activity, emailPolicy.getTermsList(), termsList, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    if( result.errorCode != 0 ) {
                        // A null message shows no toast; the helper still closes the loader,
                        // decrements the count and re-enables the button.
                        showToastWithPolicyEnabledError(emailImageView, null);
                    } else {
                        // 약관 동의 성공 후 email 수집방법
                        policyManager.putEmailPolicy(emailToCollect, emailCollectionListener);
                    }
                }
            });
        } else if( emailPolicy.getStatus() == 1 ) {
            // 클릭한 버튼 (수신)
            policyManager.deleteEmailPolicy(emailId, emailCollectionListener);
        } else {
            // 클릭한 버튼 (미수신)
            policyManager.putEmailPolicy(emailId, emailCollectionListener);
        }
    }

    /**
     * Shared by the put and delete phone-number requests, and by permissionListener's put; the
     * state shown comes from the server's isSubscription, not from what was asked for.
     */
    private NPListener phoneNumberCollectionListener = new NPListener() {
        @Override
        public void onResult(NXToyResult result) {
            NXLog.debug("validate policy result : " + result.toString());

            // Errors go through the helper, which also decrements the pending count, hides the
            // loader and re-enables the button.
            if (result.errorCode != 0) {
                // 실패 토스트 메세지
                showToastWithPolicyEnabledError(smsImageView, result.errorText);
            } else {
                requestingCount--;
                smsImageView.setEnabled(true);

                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult)result;
                // isSubscription 1 means collected; it is stored as the policy status, so the next
                // click's put or delete choice follows the server.
                int agreeStatus = phoneNumberPolicyResult.result.isSubscription;
                phoneNumberPolicy.setStatus(agreeStatus);

                String alertMsg;
                if (agreeStatus == 1) {           // 동의 [전송시 반대로]
                    alertMsg = getStringResource(R.string.npres_phone_collect_on_success);
                } else {                         // 미동의 [전송시 반대로]
                    alertMsg = getStringResource(R.string.npres_phone_collect_off_success);
                }

                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // The check image follows the server result: 1 shows ON and any other value shows
                // OFF.
                setImageViewWithAgreementStatus(smsImageView.getId(), agreeStatus == 1);

                String message = makeResultText(result.errorCode, alertMsg, "");
                showAlertDialog(message, null, null);
            }
        }
    };

    /**
     * Shared by the put and delete email requests; like the phone listener it trusts the server's
     * isSubscription for both the stored status and the image.
     */
    private NPListener emailCollectionListener = new NPListener() {
        @Override
        public void onResult(NXToyResult result) {
            NXLog.debug("validate policy result : " + result.toString());
            if (result.errorCode != 0) {
                // 실패 (email)
                showToastWithPolicyEnabledError(emailImageView, result.errorText);
            } else {
                requestingCount--;
                emailImageView.setEnabled(true);

                NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult)result;
                int agreeStatus = emailPolicyResult.result.isSubscription;
                // Storing the server status makes the next click choose delete when the value is 1
                // and put otherwise.
                emailPolicy.setStatus(agreeStatus);

                String alertMsg = "";
                if (agreeStatus == 1) {           // 동의 [전송시 반대로]
                    alertMsg = getStringResource(R.string.npres_email_receive_on);
                } else {                        // 미동의 [전송시 반대로]
                    alertMsg = getStringResource(R.string.npres_email_receive_off);
                }

                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                setImageViewWithAgreementStatus(emailImageView.getId(), agreeStatus == 1);

                String message = makeResultText(result.errorCode, alertMsg, "");
                showAlertDialog(message, null, null);
            }
        }
    };

    /**
     * Language version 별로 string을 가져온다. - KO-KR, EN-US
     * @param resId 언어별로 적용되는 string id
     * @return 해당 언어의 문자열
     */
    private String getStringResource(int resId) {
        // Only two languages are used: Korea gets KO_KR strings and every other country falls back
        // to EN_US.
        return (localeManager.getCountry() == NXLocale.COUNTRY.Korea) ?
                localeManager.getString(resId, NXLocale.LOCALE.KO_KR.getLocaleCode()) :
                localeManager.getString(resId, NXLocale.LOCALE.EN_US.getLocaleCode());
    }

    /**
     * 보여줄 문자열
     * @param errorCode 에러코드
     * @param pushStatusMsg 결과 값
     * @param date 정책 변경 시간
     * @return 나타낼 텍스트
     */
    private String makeResultText(int errorCode, String pushStatusMsg, String date) {
        // Builds the alert text: on Korean locales the message gets a header line with a fixed
        // label and a date, other locales show the message alone, and a non-zero errorCode gives
        // the generic error text.
        String alertMsg = "";
        if( errorCode == 0 ) {
            NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
            pref.getServiceTitle();

            // 한국어 일때만 ~
            if( localeManager.getCountry() == NXLocale.COUNTRY.Korea ) {
                // date를 yyyyMMddHHmmss 기준으로 변환
                if( NXStringUtil.isNull(date) ) {
                    // Every caller here passes an empty date, so the header shows today's date in
                    // yyyy-MM-dd.
                    date = NXDateUtil.getTodayDateString(DATE_FORMAT);
                } else {
                    // A date given in yyyyMMddHHmmss would go through changeHour with 9, then be
                    // reformatted to yyyy-MM-dd.
                    String prevDate = NXDateUtil.changeHour(date, "yyyyMMddHHmmss", 9);
                    date = NXDateUtil.formattedDate(prevDate, "yyyyMMddHHmmss", DATE_FORMAT);
                }

                // Result has the form "[label] <date>" followed by a newline and the status
                // message.
                alertMsg = String.format("[%s] %s\n%s", "\uc608\uc2dc\ud68c\uc0ac", date, pushStatusMsg);
            } else {
                alertMsg = pushStatusMsg;
            }
        } else {
            // Callers reach here only after a successful reply, so in practice errorCode is 0.
            alertMsg = localeManager.getString(R.string.npres_push_sms_error);
        }
        return alertMsg;
    }

    private void showAlertDialog(final String resultMsg,
                                 final DialogInterface.OnClickListener positiveClickListener,
                                 final DialogInterface.OnCancelListener onCancelListener){
        // Runs on the UI thread because callers are network callbacks; a null positive listener
        // makes the confirm button just dismiss, and a null cancel listener is skipped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dlg = new AlertDialog.Builder(activity);

                dlg.setView( NXUIUtil.makeTextView(activity, resultMsg, 0) )
                        .setCancelable(true)
                        .setPositiveButton(getStringResource(R.string.confirm), positiveClickListener);

                if(onCancelListener != null){
                    dlg.setOnCancelListener(onCancelListener);
                }

                dlg.create();

                AlertDialog alertDlg = dlg.show();
                // Touching outside also cancels the alert, which runs the cancel listener when one
                // was set.
                alertDlg.setCanceledOnTouchOutside(true);
            }
        });
    }

    /**
     * 에러벤트 처리 (모달디스미스,토스트메세지,버튼 enable true)
     * @param imgView 클릭된 이미지 뷰 (버튼)
     * @param errorMessage 출력할 메시지 (없을 수 있음)
     */
    private void showToastWithPolicyEnabledError(final ImageView imgView, final String errorMessage) {
        // Common failure path: ends one pending request, hides the loader, shows a toast only for
        // a non-empty message and re-enables the clicked button.
        requestingCount--;

        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(NXStringUtil.isNotNull(errorMessage)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // imgView.setEnabled runs on the calling thread here, unlike the runOnUiThread helpers.
        imgView.setEnabled(true);
    }

    /**
     * 이미지 설정
     * @param imageViewType 설정할 ImageView 타입
     * @param agreeStatus 이미지를 변경할 상태값 (동의, 미동의)
     */
    private void setImageViewWithAgreementStatus(final int imageViewType, final boolean agreeStatus) {
        // The target view is found by comparing ids with the four toggles; an id that matches none
        // of them changes nothing.
        final int imgRes = agreeStatus ? RES_IMAGE_CHECK_ON : RES_IMAGE_CHECK_OFF;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(imageViewType == adPushImageView.getId()) {
                    adPushImageView.setImageResource(imgRes);
                } else if(imageViewType == nightPushImageView.getId()) {
                    nightPushImageView.setImageResource(imgRes);
                } else if(imageViewType == smsImageView.getId()){
                    smsImageView.setImageResource(imgRes);
                } else if(imageViewType == emailImageView.getId()){
                    emailImageView.setImageResource(imgRes);
                }
            }
        });
    }


    /**
     * UI 스레드에서 동작요소를 변경한다.
     * @param view 변경하고자 하는 view 객체
     * @param enabled 활성, 비활성 설정
     */
    private void setEnabled(final View view, final boolean enabled) {
        // Null views are ignored; otherwise the change is posted to the UI thread so callbacks can
        // call it from any thread.
        if(view != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(enabled);
                }
            });
        }
    }

    /**
     * The int overload sets a single colour, used for the dark gray of the disabled night label.
     */
    private void setTextViewColor(final TextView textView, final int color) {
        if(textView != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setTextColor(color);
                }
            });
        }
    }

    /**
     * The ColorStateList overload copies another label's full colour states, used to return the
     * night label to the ad label's look.
     */
    private void setTextViewColor(final TextView textView, final ColorStateList color) {
        if(textView != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setTextColor(color);
                }
            });
        }
    }

    // 진행 중인 요청 수 (0 이하일 때만 창을 닫을 수 있다)
    private int requestingCount = 0;
    /**
     * Every click adds one pending request before dispatch, and the handler's success or error
     * path removes it. The close button removes its own at once, so only other requests can block
     * closing. Example: ad push clicked (count 1), then close (1+1-1 = 1), so the close is ignored
     * until the reply brings the count to 0.
     */
    private View.OnClickListener swallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            requestingCount++;  // 버튼 클릭시 무조건 처리 한다.
            int id = v.getId();
            if( id == R.id.push_set_on_off ) {
                onClickAdPushButton(v);
            } else if( id == R.id.night_push_set_on_off ) {
                onClickNightPushButton(v);
            } else if( id == R.id.phone_set_on_off ) {
                onClickSmsButton(v);
            } else if( id == R.id.email_set_on_off ) {
                onClickEmailButton(v);
            } else if( id == R.id.closeBtn ) {
                requestingCount--;
                onBackPressed();
            }
        }
    };
}
