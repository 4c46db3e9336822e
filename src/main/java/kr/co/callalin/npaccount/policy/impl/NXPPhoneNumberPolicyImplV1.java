/*
 * Maps the phone-number policy calls onto one validatePolicy call of NXPPolicyManager, differing
 * only in the method string and the request tag. The callback turns the validated code into a new
 * NXToyPhoneNumberPolicyResult that keeps the manager's error code, text and detail.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Policy API version 1 has no phone-number policy paths: the number goes through validatePolicy
 * with the Korean phone-number collection code and a method (get, put, delete), and the answer
 * CODE_POLICY_NONE_TARGET_USER (the number is collected) becomes isSubscription 1.
 */
public class NXPPhoneNumberPolicyImplV1 implements NXPPhoneNumberPolicy {

    @Override
    public void getPolicy(Activity activity, String phoneNumberIdx, NPListener listener) {
        // The index goes under the same phone key that putPolicy uses for a number; the activity
        // is not used.
        validate(phoneNumberIdx, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_GET, NXToyRequestTag.GetPhoneNumberPolicy, listener);
    }

    @Override
    public void putPolicy(String phoneNumber, NPListener listener) {
        validate(phoneNumber, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_PUT, NXToyRequestTag.PutPhoneNumberPolicy, listener);
    }

    @Override
    public void deletePolicy(String phoneNumberIdx, NPListener listener) {
        validate(phoneNumberIdx, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_DELETE, NXToyRequestTag.DeletePhoneNumberPolicy, listener);
    }

    /**
     * The method value in data is what tells the server whether to read, store or remove.
     */
    private static void validate(String phoneNumber, String method, final NXToyRequestTag tag, final NPListener listener) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_PHONE, phoneNumber);
        data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD, method);

        NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, data, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The error fields are copied whatever the outcome, so a failure reaches the
                // listener with isSubscription left at the result's default.
                NXToyPhoneNumberPolicyResult policyResult = new NXToyPhoneNumberPolicyResult(result.errorCode, result.errorText, result.errorDetail);
                policyResult.requestTag = tag.getValue();
                // The cast to NXToyValidatePolicyResult is made only on code 0.
                if (result.errorCode == 0) {
                    int code = ((NXToyValidatePolicyResult) result).result.code;
                    // Only NONE_TARGET_USER gives 1; every other validated code gives 0.
                    policyResult.result.isSubscription = code == NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER ? 1 : 0;
                }
                // With a null listener the answer is dropped.
                if (listener != null) {
                    listener.onResult(policyResult);
                }
            }
        });
    }
}
