/*
 * Shows a full-screen settings dialog where the user turns advertising push, night push and
 * advertising SMS (phone-number collection) consent on or off, each toggle backed by a server
 * request. onCreateDialog builds the views, loads the push policies through NPAccount and then, in
 * the Korea region on devices reporting carrier codes, loads the phone-number collection term and
 * its state before dismissLoadingDialog reveals the rows. Clicks go through one click listener
 * that dispatches by view id to handlers that change local state, call the server and react in
 * listeners that redraw check images and show an alert or toast. The shared requestingCount rises
 * before each request or permission prompt and falls in its callback, and onBackPressed will not
 * close while it is above zero. UI work from callbacks is posted with runOnUiThread.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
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
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Dialog built on NPDialogBase; create it with newInstance so the options bundle is present, and
 * call setResultListener before showing it to hear when it closes.
 */
public class NXPPushSettingDialog extends NPDialogBase
{
    public static final String TAG = "NXPPushSettingDialog";
    /**
     * Bundle key under which newInstance stores the NXPPushMenuOption that onCreateDialog reads
     * back.
     */
    public static final String KEY_OPTIONS = "nxp_push_option";

    /**
     * Check images for the on and off states; setImageViewWithAgreementStatus picks between them
     * from a boolean.
     */
    private static final int RES_IMAGE_CHECK_ON = R.drawable.check_t;
    private static final int RES_IMAGE_CHECK_OFF = R.drawable.check_n;
    /**
     * Values sent as the "method" parameter of the phone-number collection validatePolicy request:
     * get reads the current state, put turns collection on, delete turns it off.
     */
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";
    /**
     * The collection code identifies the phone-number term in the terms list and is the policy id
     * for validatePolicy; in a GET validation result it means collection is off, while
     * CODE_POLICY_NONE_TARGET_USER means it is on.
     */
    private static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;
    private static final int CODE_POLICY_NONE_TARGET_USER = 2501;

    /**
     * Format A is the pattern given to NXDateUtil when shifting and parsing the time in
     * getAdPushAgreementResultText; format B is the year-month-day form shown in result alerts.
     */
    private static final String DATE_FORMAT_TYPE_A = "yyyyMMddHHmmss";
    private static final String DATE_FORMAT_TYPE_B = "yyyy-MM-dd";
    private static final int DATE_HOUR_OF_DAY = 24;
    /**
     * Hour offset passed to NXDateUtil.changeHour for Korea-region push messages.
     */
    private static final int UTC_KOREA = 9;

    /**
     * Values of privacyConsignedStatus as read from the term's isTermsAgree or set by the
     * consignment dialog buttons.
     */
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_NONE = 0;
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_AGREE = 1;
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE = 2;

    /**
     * Number of server requests and permission prompts still pending; each increment has a
     * matching decrement in its callback, and onBackPressed does nothing while this is not zero,
     * so back and close are ignored until every reply has arrived.
     */
    private int requestingCount = 0;

    /**
     * Starts at -1, which matches none of the consignment codes until the terms request finds the
     * collection term.
     */
    private int privacyConsignedStatus = -1;
    /**
     * Term id and title of the collection term, filled during loading and used by the consignment
     * dialog for its title and for the term page URL.
     */
    private int personalInfoConsignmentId = -1;
    /**
     * Local copy of the server's collection state; set by the GET validation and inverted after
     * each successful put or delete, and it decides which of the two the SMS toggle sends next.
     */
    private boolean isPhoneNumberCollection = false;
    private String personalInfoConsignmentTitle = "";

    /**
     * The toggle images; their view ids also serve as the selector passed to
     * setImageViewWithAgreementStatus.
     */
    private ImageView setPushImageView;
    private ImageView setSmsImageView;
    private ImageView setEmailImageView;
    private ImageView setNightPushImageView;

    private RelativeLayout closeButton;
    /**
     * Rows made visible only by dismissLoadingDialog once loading finishes.
     */
    private LinearLayout pushLinearLayout;
    private LinearLayout nightPushLayout;
    private LinearLayout smsLinearLayout;

    private LinearLayout emailLayout;

    private NXToyLocaleManager localeManager;
    private NXToyCommonPreferenceController commonPrefCtl;
    private NPAccount account;
    /**
     * Loaded by getPushPolicy in onCreateDialog; the toggle handlers change the ad or night policy
     * in place and send the whole object back with NXPPush.setPolicy.
     */
    private NXPPushPolicies pushPolicies;
    /**
     * Told when the dialog closes through onBackPressed, or handed the result when an auth crash
     * error ends the screen.
     */
    private NPListener resultListener;

    /**
     * Callback for the advertising push request. The handler flipped the ad policy before sending,
     * so on success the new value is shown: enabled false becomes true, the image turns to check_t
     * and the alert carries the push-on text. On failure the flip is undone so the local policy
     * again matches the server, and the image is left as it was.
     */
    private NPListener adPushAgreementListener = new NPListener()
    {
        @Override
        public void onResult(NXToyResult result)
        {
            // Balances the increment in onClickAdPushButton.
            requestingCount--;

            NXLog.debug("agree push result : " + result.toString());

            int errorCode = result.errorCode;
            if (errorCode == 0)
            {
                String resultText;

                NXPPushPolicy policy = pushPolicies.getAdPolicy();
                if (policy.isEnabled())
                {
                    resultText = getStringResource(R.string.npres_push_receive_on);
                    setImageViewWithAgreementStatus(setPushImageView.getId(), true);
                }
                else
                {
                    resultText = getStringResource(R.string.npres_push_receive_off);
                    setImageViewWithAgreementStatus(setPushImageView.getId(), false);
                }

                // Builds the service-title-prefixed alert text; in the Korea region it also
                // carries a date line.
                String alertDialogResultText = getAdPushAgreementResultText(errorCode, resultText, "");
                showAlertDialog(alertDialogResultText, null, null);
            }
            else
            {
                pushPolicies.getAdPolicy().setEnabled(!pushPolicies.getAdPolicy().isEnabled());
                showToast(result.errorText, Toast.LENGTH_LONG);
            }

            // Re-enables the toggle disabled in onClickAdPushButton on both outcomes, so a second
            // tap cannot start a request before this reply arrives.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setPushImageView.setEnabled(true);
                }
            });
        }
    };

    /**
     * Callback shared by every put and delete of phone-number collection. A success means the
     * server took the opposite of the current state, so isPhoneNumberCollection is inverted and
     * the SMS image redrawn; true after a delete becomes false and the off-success text is shown.
     * A failure leaves the state unchanged and shows a short toast.
     */
    private NPListener phoneNumberCollectionListener = new NPListener()
    {
        @Override
        public void onResult(NXToyResult result)
        {
            // Balances the increment in validatePhoneNumberCollectionPolicy.
            requestingCount--;

            NXLog.debug("validate policy result : " + result.toString());
            if(result.errorCode == 0)
            {
                String resultAlertDialogMsg;
                // Unlike the push alerts, this date comes from the device clock in format B and is
                // shown in every region.
                String currentTimeStr = NXDateUtil.getCurrentTimeFormat(DATE_FORMAT_TYPE_B);
                String resultText;

                if(isPhoneNumberCollection)
                {
                    // 수집동의 해제
                    isPhoneNumberCollection = false;
                    resultText = getStringResource(R.string.npres_phone_collect_off_success);
                    resultAlertDialogMsg = String.format("[%s] %s\n%s", commonPrefCtl.getServiceTitle(), currentTimeStr, resultText);
                }
                else
                {
                    // 수집동의
                    isPhoneNumberCollection = true;
                    resultText = getStringResource(R.string.npres_phone_collect_on_success);
                    resultAlertDialogMsg = String.format("[%s] %s\n%s", commonPrefCtl.getServiceTitle(), currentTimeStr, resultText);
                }
                setImageViewWithAgreementStatus(setSmsImageView.getId(), isPhoneNumberCollection);

                showAlertDialog(resultAlertDialogMsg, null, null);
            }
            else
            {
                showToast(result.errorText, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Same flow as adPushAgreementListener, applied to the night policy and its image.
     */
    private NPListener nightPushAgreementListener = new NPListener()
    {
        @Override
        public void onResult(NXToyResult result)
        {
            requestingCount--;

            NXLog.debug("agree night push result : " + result.toString());

            int errorCode = result.errorCode;
            if (errorCode == 0)
            {
                String resultText;

                NXPPushPolicy policy = pushPolicies.getNightPolicy();
                if (policy.isEnabled())
                {
                    resultText = getStringResource(R.string.npres_night_push_receive_on);
                    setImageViewWithAgreementStatus(setNightPushImageView.getId(), true);
                }
                else
                {
                    resultText = getStringResource(R.string.npres_night_push_receive_off);
                    setImageViewWithAgreementStatus(setNightPushImageView.getId(), false);
                }

                String alertDialogResultText = getAdPushAgreementResultText(errorCode, resultText, "");
                showAlertDialog(alertDialogResultText, null, null);
            }
            else
            {
                // Undoes the flip made in onClickNightPushButton so the local policy matches the
                // server again.
                pushPolicies.getNightPolicy().setEnabled(!pushPolicies.getNightPolicy().isEnabled());
                showToast(result.errorText, Toast.LENGTH_LONG);
            }

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setNightPushImageView.setEnabled(true);
                }
            });
        }
    };

    /**
     * Single click listener for the three toggles and the close button, dispatching on view id;
     * the email image gets no listener, so it does not react to taps.
     */
    private View.OnClickListener swallowClickListener = new NXClickListener()
    {
        @Override
        protected void onSwallowClick(View v)
        {
            int viewId = v.getId();

            if(viewId == R.id.push_set_on_off)
            {
                onClickAdPushButton(v);//광고성 push Button 클릭 event callback
            }
            else if(viewId == R.id.phone_set_on_off)
            {
                onClickSmsButton(v);//광고성 sms Button 클릭 event callback
            }
            else if(viewId == R.id.night_push_set_on_off)
            {
                onClickNightPushButton(v);//oo시 이후 광고성 push Button 클릭 event callback
            }
            else if(viewId == R.id.closeBtn)
            {
                // Close follows the back path, so it too is ignored while requests are pending.
                onBackPressed();
            }
        }
    };

    /**
     * 광고성 push(en : advertisement push) button 클릭 event callback 처리.
     */
    private void onClickAdPushButton(View view)
    {
        // Disabling first blocks repeat taps until adPushAgreementListener re-enables the view.
        // The policy is flipped before the request because setPolicy sends the whole policies
        // object, and the listener reverts it on failure.
        setPushImageView.setEnabled(false);

        pushPolicies.getAdPolicy().setEnabled(!pushPolicies.getAdPolicy().isEnabled());

        // Paired with the decrement in adPushAgreementListener.
        requestingCount++;
        NXPPush.setPolicy(activity, pushPolicies, this.adPushAgreementListener);
    }

    /**
     * 광고성 sms(en : advertisement sms) button 클릭 event callback 처리.
     */
    private void onClickSmsButton(View view)
    {
        // Without a recorded consent (NONE or DISAGREE) the consignment dialog comes first; any
        // other status value goes straight to reading the phone number.
        if(privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_NONE ||
           privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE)
        {
            //개인정보 수집 위탁동의 알림 다이얼로그 표시
            showPersonalInformationConsignmentDialog();
        }
        else
        {
            // After the number is read, delete is sent when collection is on and put when it is
            // off; a failed read or a denied permission ends here without a request.
            getPhoneNumber(new NPListener()
            {
                @Override
                public void onResult(NXToyResult result)
                {
                    if (result.errorCode == 0)
                    {
                        if (isPhoneNumberCollection)
                        {
                            validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_DELETE, phoneNumberCollectionListener);
                        }
                        else
                        {
                            validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, phoneNumberCollectionListener);
                        }
                    }
                }
            });
        }
    }


    /**
     * oo시 이후 광고성 push(en : night advertisement push) button 클릭 event callback 처리.
     */
    private void onClickNightPushButton(View view) {
        // Same disable, flip and send order as onClickAdPushButton, for the night policy.
        setNightPushImageView.setEnabled(false);

        pushPolicies.getNightPolicy().setEnabled(!pushPolicies.getNightPolicy().isEnabled());

        requestingCount++;
        NXPPush.setPolicy(activity, pushPolicies, this.nightPushAgreementListener);
    }

    /**
     * 광고성 push dialog(en : advertisement push dialog InstantiateINTerface)
     */
    public static NXPPushSettingDialog newInstance(Activity activity, NXPPushMenuOption option)
    {
        // Precondition: option must not be null, since onCreateDialog calls its getters without a
        // check.
        NXPPushSettingDialog dialog = new NXPPushSettingDialog();

        Bundle bundle = new Bundle();
        // Stores the default theme under android:theme in the arguments alongside the options.
        bundle.putInt("android:theme", NXPPushSettingDialog.getToyDefaultTheme(activity));
        bundle.putParcelable(KEY_OPTIONS, option);

        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * 서버 통신 완료 후(서버 통신 결과, 광고성 push 설정 status) setImage Bitmap 처리<br/>
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Creates the views, fills the labels, wires the clicks and starts loading; the loading
        // dialog stays up until dismissLoadingDialog or a failure path closes it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        account = NPAccount.getInstance(activity);
        localeManager = NXToyLocaleManager.getInstance();
        commonPrefCtl = NXToyCommonPreferenceController.getInstance();
        // Shown before any data arrives and dismissed from the async callbacks below.
        progressDialog = new NPLoadingDialog(activity);
        dialog.setContentView(R.layout.push_sms_setting);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        progressDialog.show();

        setPushImageView = (ImageView)dialog.findViewById(R.id.push_set_on_off);
        setSmsImageView = (ImageView)dialog.findViewById(R.id.phone_set_on_off);
        setNightPushImageView = (ImageView)dialog.findViewById(R.id.night_push_set_on_off);
        setEmailImageView = (ImageView)dialog.findViewById(R.id.email_set_on_off);

        pushLinearLayout = (LinearLayout)dialog.findViewById(R.id.pushset_layout);
        smsLinearLayout = (LinearLayout)dialog.findViewById(R.id.phoneset_layout);
        nightPushLayout = (LinearLayout)dialog.findViewById(R.id.night_pushset_layout);
        emailLayout = (LinearLayout)dialog.findViewById(R.id.emailset_layout);

        TextView tittleTextView = (TextView)dialog.findViewById(R.id.title);
        TextView pushTextView = (TextView)dialog.findViewById(R.id.push_set_text);
        TextView smsTextView = (TextView)dialog.findViewById(R.id.phone_set_text);
        TextView nightPushTextView = (TextView)dialog.findViewById(R.id.night_push_set_text);
        RelativeLayout backButton = (RelativeLayout)dialog.findViewById(R.id.backBtn);
        closeButton = (RelativeLayout)dialog.findViewById(R.id.closeBtn);

        backButton.setVisibility(View.GONE);

        // Each label below falls back to a localized default when NXStringUtil.isNotNull rejects
        // the option value.
        NXPPushMenuOption option = (NXPPushMenuOption)this.getArguments().getParcelable(KEY_OPTIONS);
        String title = option.getTitle();
        String pushLabel = option.getPushLabelName();
        String eventLabel = option.getSmsLabelName();
        String nightPushLabel = option.getNightPushName();

        if(NXStringUtil.isNotNull(title))
        {
            tittleTextView.setText(title);
        }
        else
        {
            tittleTextView.setText(localeManager.getString(R.string.npres_advertisement_receiption_setting_title));
        }

        if(NXStringUtil.isNotNull(pushLabel))
        {
            pushTextView.setText(pushLabel);
        }
        else
        {
            pushTextView.setText(localeManager.getString(R.string.npres_push_receive_on_off_setting));
        }

        if(NXStringUtil.isNotNull(eventLabel))
        {
            smsTextView.setText(eventLabel);
        }
        else
        {
            smsTextView.setText(localeManager.getString(R.string.npres_phone_collect_on_off_setting));
        }

        if(NXStringUtil.isNotNull(nightPushLabel))
        {
            nightPushTextView.setText(nightPushLabel);
        }
        else
        {
            nightPushTextView.setText(localeManager.getString(R.string.npres_night_push_receive_on_off_setting_title));
        }

        // The toggles are live from here on, while their rows are only made visible later by
        // dismissLoadingDialog.
        setPushImageView.setOnClickListener(swallowClickListener);
        setNightPushImageView.setOnClickListener(swallowClickListener);
        setSmsImageView.setOnClickListener(swallowClickListener);
        closeButton.setOnClickListener(swallowClickListener);

        // First loading step: ad and night push state. On success it hands over to
        // displayPhoneNumberCollectionStatus, which ends the loading.
        account.getPushPolicy(new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                int errorCode = result.errorCode;
                // Without policies the screen cannot work, so both confirming and cancelling the
                // alert dismiss the loading dialog and close the screen through onBackPressed.
                if (errorCode != 0)
                {
                    String resultText = localeManager.getString(R.string.npres_request_failed);
                    showAlertDialog(resultText, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            progressDialog.dismiss();
                            onBackPressed();
                        }
                    }, new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            progressDialog.dismiss();
                            onBackPressed();
                        }
                    });
                }
                else
                {
                    pushPolicies = ((NXToyGetPushPolicyResult) result).result.policies;
                    // Only the on state is drawn here; an off policy keeps the image set in the
                    // layout.
                    if (pushPolicies.getAdPolicy().isEnabled())
                    {
                        setPushImageView.setImageResource(R.drawable.check_t);
                    }

                    if (pushPolicies.getNightPolicy().isEnabled())
                    {
                        setNightPushImageView.setImageResource(R.drawable.check_t);
                    }

                    // Continues loading with the SMS row state; it runs only after pushPolicies is
                    // set.
                    displayPhoneNumberCollectionStatus();
                }
            }
        });

        return dialog;
    }

    /**
     * push setting dialog back button callback 처리
     */
    @Override
    public void onBackPressed()
    {
        // Pending requests block closing; with none, the listener gets a success result tagged
        // ShowPushMenu before the dialog closes.
        if(requestingCount == 0)
        {
            if(this.resultListener != null)
            {
                this.resultListener.onResult(new NXToyResult(0, "", "", NXToyRequestTag.ShowPushMenu.getValue()));
            }
            super.onBackPressed();
        }
    }

    /**
     * Set this before showing so close and auth-error results reach the caller.
     */
    public void setResultListener(NPListener listener)
    {
        this.resultListener = listener;
    }

    /**
     * 휴대전화번호가 수집동의 status 보여주기(광고성 문자 수신 관련 설정)
     */
    private void displayPhoneNumberCollectionStatus()
    {
        // Decides whether the SMS row can appear. When both MNC and MCC are missing, loading ends
        // without revealing the SMS row; if only one is missing the check still goes on.
        String deviceMnc = NXTelephonyUtil.getMnc(activity.getApplicationContext());
        String deviceMcc = NXTelephonyUtil.getMcc(activity.getApplicationContext());

        if (NXStringUtil.isNull(deviceMnc) && NXStringUtil.isNull(deviceMcc))
        {
            dismissLoadingDialog(false);
        }
        else
        {
            if (localeManager.getCountry() != NXLocale.COUNTRY.Korea)
            {
                // 한국 지역이 아닌 경우 [광고성 sms 수신동의]는 노출하지 않는다.
                dismissLoadingDialog(false);
                return ;
            }

            // Paired with the decrement at the start of the terms callback.
            requestingCount++;

            // Fetches the terms list and looks for the collection term; its first terms entry
            // supplies the id and title used by the consignment dialog, and isTermsAgree becomes
            // privacyConsignedStatus. With duplicate matches the first one wins.
            account.getPolicy("terms", new NPListener()
            {
                @Override
                public void onResult(NXToyResult policyResult)
                {
                    requestingCount--;

                    if (policyResult.errorCode == 0)
                    {
                        List<NXToyPolicy> policyList = ((NXToyPolicyResult) policyResult).result.policy;
                        if (policyList != null && policyList.size() != 0)
                        {
                            for(NXToyPolicy term : policyList)
                            {
                                if(term.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER)
                                {
                                    personalInfoConsignmentId = term.terms.get(0).termID;
                                    personalInfoConsignmentTitle = term.terms.get(0).title;
                                    privacyConsignedStatus = term.isTermsAgree;

                                    break;
                                }
                            }
                        }
                    }

                    // NONE or DISAGREE reveals the SMS row at once with its default image; AGREE
                    // goes on to read the phone number and ask the server with GET; any other
                    // value, such as the initial -1 when the term was not found or the request
                    // failed, ends loading without revealing the SMS row.
                    if(privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_NONE ||
                       privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE)
                    {
                        dismissLoadingDialog(true);
                    }
                    else if(privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_AGREE)
                    {
                        // getPhoneNumber may prompt for READ_PHONE_STATE during loading; if it
                        // fails, the row is still revealed without a state lookup.
                        getPhoneNumber(new NPListener()
                        {
                            @Override
                            public void onResult(NXToyResult result)
                            {
                                if (result.errorCode == 0)
                                {
                                    // GET asks the server for the current state; the policy code
                                    // inside a successful result, not the errorCode, carries on or
                                    // off.
                                    validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_GET, new NPListener()
                                    {
                                        @Override
                                        public void onResult(NXToyResult result)
                                        {
                                            // Balances the increment in
                                            // validatePhoneNumberCollectionPolicy.
                                            requestingCount--;

                                            NXLog.debug("get collection phone number Policy result : " + result.toString());

                                            NXToyValidatePolicyResult validatePolicyResult = (NXToyValidatePolicyResult) result;
                                            if (validatePolicyResult.errorCode == 0)
                                            {
                                                int policyCode = validatePolicyResult.result.code;

                                                // Any other policy code leaves
                                                // isPhoneNumberCollection at its current value,
                                                // which is false on first load.
                                                if (policyCode == CODE_POLICY_NONE_TARGET_USER)
                                                {
                                                    //수집동의하고 있는 상태.
                                                    isPhoneNumberCollection = true;
                                                }
                                                else if (policyCode == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER)
                                                {
                                                    //수집동의 해제하고 있는 상태.
                                                    isPhoneNumberCollection = false;
                                                }

                                                setImageViewWithAgreementStatus(setSmsImageView.getId(), isPhoneNumberCollection);
                                                dismissLoadingDialog(true);
                                            }
                                            else
                                            {
                                                // An auth crash error is passed to resultListener as
                                                // it is and both the loading dialog and this screen
                                                // close, skipping onBackPressed; other errors only
                                                // show a toast.
                                                if (account.isAuthCrashError(validatePolicyResult.errorCode))
                                                {
                                                    resultListener.onResult(validatePolicyResult);

                                                    progressDialog.dismiss();
                                                    NXPPushSettingDialog.this.dismiss();
                                                }
                                                else
                                                {
                                                    showToast(localeManager.getString(R.string.npres_push_sms_error), Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    dismissLoadingDialog(true);
                                }
                            }
                        });
                    }
                    else
                    {
                        dismissLoadingDialog(false);
                    }
                }
            });
        }
    }

    /**
     * 개인정보 수집 위탁동의 알림 다이얼로그 표시
     */
    private void showPersonalInformationConsignmentDialog()
    {
        // Built on the UI thread and modal: setCancelable(false) leaves only agree or disagree as
        // ways out.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // init Personal Information Consignment Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                View personalInformationConsignmentInnerView = activity.getLayoutInflater().inflate(R.layout.personal_info_consignment_alert_dialog, null);
                final TextView personalInformationConsignmentTitleTextview = (TextView) personalInformationConsignmentInnerView.findViewById(R.id.personal_info_consignment_title);
                Button personalInformationConsignmentAgreeButton = (Button) personalInformationConsignmentInnerView.findViewById(R.id.personal_info_consignment_agree);
                Button personalInformationConsignmentDisagreeButton = (Button) personalInformationConsignmentInnerView.findViewById(R.id.personal_info_consignment_disagree);
                TextView personalInformationConsignmentContentsTextView = (TextView) personalInformationConsignmentInnerView.findViewById(R.id.personal_info_consignment_contents);

                // The title comes from the collection term found during loading.
                personalInformationConsignmentTitleTextview.setText(personalInfoConsignmentTitle);

                String underlineText = activity.getResources().getString(R.string.npres_privacy_information_consigment_contents_view_btn);
                SpannableString contents = new SpannableString(underlineText);
                // Underlines the whole view-contents label so it reads as a link.
                contents.setSpan(new UnderlineSpan(), 0, underlineText.length(), 0);
                personalInformationConsignmentContentsTextView.setText(contents);

                builder.setView(personalInformationConsignmentInnerView)
                        .setCancelable(false)
                        .create();

                final AlertDialog  alertDialog = builder.show();

                // start Personal Information Consignment Dialog
                personalInformationConsignmentAgreeButton.setOnClickListener(new NXClickListener()
                {
                    @Override
                    protected void onSwallowClick(View v)
                    {
                        // Either choice is stored locally first and then sent; disagree leaves the
                        // status at DISAGREE, so the next SMS tap shows this dialog again.
                        privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_AGREE;
                        setPersonalInformationConsignmentStatus();
                        alertDialog.dismiss();
                    }
                });

                personalInformationConsignmentDisagreeButton.setOnClickListener(new NXClickListener()
                {
                    @Override
                    protected void onSwallowClick(View v)
                    {
                        privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE;
                        setPersonalInformationConsignmentStatus();
                        alertDialog.dismiss();
                    }
                });

                // 개인정보 수집 위탁동의 Term Contents View
                personalInformationConsignmentContentsTextView.setOnClickListener(new NXClickListener()
                {
                    @Override
                    protected void onSwallowClick(View v)
                    {
                        // Opens the term text page for personalInfoConsignmentId under the page
                        // server URL in a web dialog titled with the term title.
                        String contentsUrl = NXToyServerURL.getPageServerURL() + "/term/text/" + personalInfoConsignmentId;

                        NPWebDialogTitleBar webDialogTitleBar = NPWebDialogTitleBar.newInstance(activity, personalInfoConsignmentTitle, contentsUrl);
                        webDialogTitleBar.showDialog(activity, "NPWebDialogTitleBar");
                    }
                });
            }
        });
    }

    /**
     * 개인정보 수집/위탁동의 결과 전송 서버노출
     */
    private void setPersonalInformationConsignmentStatus()
    {
        // Sends the consent choice as a put together with isTermsAgree under the collection policy
        // code.
        Map<String,Object> params = new HashMap<>();
        params.put("phone", "");
        params.put("method", CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
        params.put("isTermsAgree", privacyConsignedStatus);

        requestingCount++;

        account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, params, new NPListener()
        {
            @Override
            public void onResult(NXToyResult validatePolicyResult)
            {
                // The confirm dialog follows only an agree choice, and the reply's errorCode does
                // not change that; disagree ends the flow here.
                requestingCount--;

                if(privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_AGREE)
                {
                    showPhoneNumberCollectionConfirmDialog();
                }
            }
        });
    }

    /**
     * 휴대전화번호 수집/위탁 confirm 다이얼로그 표시
     */
    private void showPhoneNumberCollectionConfirmDialog()
    {
        // Confirm step after consent: one button that reads the phone number and turns collection
        // on.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // init Phone Number Collection Confirm Dialog
                AlertDialog.Builder confirmDialogbuilder = new AlertDialog.Builder(activity);

                View confirmInnerView = activity.getLayoutInflater().inflate(R.layout.phone_number_collection_alert_dialog, null);
                Button confirmBtn = (Button) confirmInnerView.findViewById(R.id.phone_number_collection_policy_confirm);

                confirmDialogbuilder.setView(confirmInnerView)
                        .setCancelable(false)
                        .create();

                final AlertDialog  alertDialog = confirmDialogbuilder.show();

                // start Phone Number Collection Confirm Dialog
                confirmBtn.setOnClickListener(new NXClickListener()
                {
                    @Override
                    protected void onSwallowClick(View v)
                    {
                        getPhoneNumber(new NPListener()
                        {
                            @Override
                            public void onResult(NXToyResult result)
                            {
                                if(result.errorCode == 0)
                                {
                                    // Always put here, since this path follows a fresh agree;
                                    // phoneNumberCollectionListener then inverts
                                    // isPhoneNumberCollection, turning false into true.
                                    validatePhoneNumberCollectionPolicy(NXPPushSettingDialog.CODE_VALIDATE_POLICY_DATA_METHOD_PUT, phoneNumberCollectionListener);
                                }
                                else
                                {
                                    NXLog.debug("Disagree collection phone number or not found phone number.");
                                }

                                // The confirm dialog closes whether or not the number was read.
                                alertDialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 전화 권한 요청 후 휴대전화 번호 획득
     * @param listener - 휴대전화 번호 결과 listener
     */
    private void getPhoneNumber(final NPListener listener)
    {
        // Asks for READ_PHONE_STATE through NXRuntimePermissionManager with a localized
        // explanation, then reads the number. The listener gets one result: errorCode 0 with the
        // number, FAILED_GET_PHONE_NUMBER when no number is found, or PERMISSION_DENIED after the
        // denial alert is confirmed.
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        int requestCode = 100001;

        final NXRuntimePermissionManager manager = NXRuntimePermissionManager.getInstance();
        String descriptionMsg = String.format(localeManager.getString(R.string.npres_runtime_permission_message_before), localeManager.getString(R.string.npres_runtime_permission_group_phone));

        // Counts the permission prompt as pending so the screen cannot close while it is up.
        requestingCount++;
        manager.requestPermissions(activity, permissions, requestCode, descriptionMsg, new NXRuntimePermissionListener()
        {
            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults)
            {
                requestingCount--;

                // An empty grantResults array counts as denied.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);

                    if(NXStringUtil.isNotNull(phoneNumber))
                    {
                        NXToyPhoneNumberResult result = new NXToyPhoneNumberResult(0, "success", "");
                        result.result.phoneNumber = phoneNumber;

                        if(listener != null)
                        {
                            listener.onResult(result);
                        }
                    }
                    else
                    {
                        NXLog.debug("Not found phone number");

                        if(listener != null)
                        {
                            listener.onResult(new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "Not found phone number", ""));
                        }
                    }
                }
                else
                {
                    // The denial alert is also counted as pending until its button is pressed.
                    requestingCount++;
                    manager.showPermissionAlert(activity, localeManager.getString(R.string.npres_runtime_permission_message_after), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            requestingCount--;

                            NXToyResult result = new NXToyResult();
                            result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                            // Both errorText and errorDetail carry the same localized denial
                            // message.
                            result.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                            result.errorDetail = localeManager.getString(R.string.npres_runtime_permission_denied_msg);

                            NXLog.debug(result.toString());

                            if(listener != null)
                            {
                                listener.onResult(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 휴대전화번호 수집동의 Term validate policy server request
     * @param validateMethod - 요청 조작타입(get, put, delete)
     * @param validatePolicyListener - validate policy 결과 listener
     */
    private void validatePhoneNumberCollectionPolicy(final String validateMethod, final NPListener validatePolicyListener)
    {
        // Reads the number again from NXTelephonyUtil rather than from getPhoneNumber's result.
        // The counter is raised here, so every listener passed in must lower it once;
        // phoneNumberCollectionListener and the GET listener in displayPhoneNumberCollectionStatus
        // both do.
        HashMap<String,Object> params = new HashMap<>();
        params.put("phone", NXTelephonyUtil.getPhoneNumber(activity));
        params.put("method", validateMethod);

        requestingCount++;

        account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, params, validatePolicyListener);
    }

    /**
     * 한국 지역이면 한국어 문자열, 그 외에는 현재 locale 문자열 반환
     * @param stringId - values pck string Resource id
     */
    private String getStringResource(int stringId)
    {
        // In the Korea region strings come from the ko-KR resources whatever the device language;
        // elsewhere the current locale is used.
        return localeManager.getCountry() == NXLocale.COUNTRY.Korea ? localeManager.getString(stringId, NXLocale.LOCALE.KO_KR.getLocaleCode()) : localeManager.getString(stringId);
    }

    /**
     * 광고성 push 결과 메시지 반환
     * @param errorCode - 서버 통신 error code 값
     * @param pushStatusMsg - push 설정 결과 메시지
     * @param currentTime - push 설정 결과 시간
     */
    private String getAdPushAgreementResultText(int errorCode, String pushStatusMsg, String currentTime)
    {
        // Builds the push alert text. With errorCode 0 in the Korea region the first line is the
        // service title in brackets plus the given time shifted by UTC_KOREA hours and reformatted
        // from format A to format B, and the second line is the status message; other regions omit
        // the date. Any nonzero errorCode gives the generic push and SMS error string.
        String resultText;

        if (errorCode == 0)
        {
            String serviceTitleName = commonPrefCtl.getServiceTitle();

            if (localeManager.getCountry() == NXLocale.COUNTRY.Korea)
            {
                String modifyTime = NXDateUtil.changeHour(currentTime, DATE_FORMAT_TYPE_A, UTC_KOREA);
                String date = NXDateUtil.formattedDate(modifyTime, DATE_FORMAT_TYPE_A, DATE_FORMAT_TYPE_B);
                resultText = String.format("[%s] %s\n%s", serviceTitleName, date, pushStatusMsg);
            }
            else
            {
                resultText = String.format("[%s]\n%s", serviceTitleName, pushStatusMsg);
            }
        }
        else
        {
            resultText = localeManager.getString(R.string.npres_push_sms_error);
        }
        return resultText;
    }

    /**
     * Loading Progress 제거, push, 야간 push, SMS Layout 표시
     * @param hasPhoneNumberCollectionPolicy
     */
    private void dismissLoadingDialog(boolean hasPhoneNumberCollectionPolicy)
    {
        // Ends loading on the UI thread and reveals the rows; the push row always appears, and the
        // flag decides the SMS row.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressDialog.dismiss();

                //광고성 push는 노출시킨다.
                pushLinearLayout.setVisibility(View.VISIBLE);

                //oo시 이후 광고성 push는 한국지역만 노출시킨다.
                if(localeManager.getCountry() == NXLocale.COUNTRY.Korea)
                {
                    nightPushLayout.setVisibility(View.VISIBLE);
                }

                // 광고성 sms는 국내통신사인 경우에만 노출시킨다.
                if (hasPhoneNumberCollectionPolicy)
                {
                    smsLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * alertDialog 제작, 표시
     * @param resultMsg
     * @param onClickListener - alertDialog 확인 button click시 사용되는 listener
     * @param onCancelListener - alertDialog cancel 시 사용되는 listener
     */
    private void showAlertDialog(final String resultMsg, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener)
    {
        // Callers on any thread may use it, since the dialog is built on the UI thread. The
        // confirm button is added even with a null click listener, a null cancel listener adds no
        // cancel action, and both back and a touch outside cancel the alert.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(NXUIUtil.makeTextView(activity, resultMsg, 0))
                        .setCancelable(true)
                        .setPositiveButton(getStringResource(R.string.confirm), onClickListener);

                if (onCancelListener != null)
                {
                    builder.setOnCancelListener(onCancelListener);
                }

                builder.create();
                AlertDialog alertDialog = builder.show();
                alertDialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    /**
     * Toast 표시
     * @param message
     * @param toastTime
     */
    private void showToast(final String message, final int toastTime)
    {
        // Posted to the UI thread because callers include network and permission callbacks.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, message, toastTime).show();
            }
        });
    }

    /**
     * setImageView Bitmap Resource 교체
     * @param setImageViewType
     * @param agreeStatus
     */
    private void setImageViewWithAgreementStatus(final int setImageViewType, boolean agreeStatus)
    {
        // Picks the image from the flag before posting, then matches the given view id against the
        // three toggles; an id that matches none changes nothing.
        final int imageRes = agreeStatus ? RES_IMAGE_CHECK_ON : RES_IMAGE_CHECK_OFF;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (setImageViewType == setPushImageView.getId())
                {
                    setPushImageView.setImageResource(imageRes);
                } else if (setImageViewType == setNightPushImageView.getId()) {
                    setNightPushImageView.setImageResource(imageRes);
                } else if (setImageViewType == setSmsImageView.getId()) {
                    setSmsImageView.setImageResource(imageRes);
                }
            }
        });
    }
}
