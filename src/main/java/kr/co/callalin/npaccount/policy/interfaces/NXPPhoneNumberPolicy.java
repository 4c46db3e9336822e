package kr.co.callalin.npaccount.policy.interfaces;

import android.app.Activity;

import kr.co.callalin.toy.listener.NPListener;

/**
 * One version of the phone-number collection policy; each call answers an
 * NXToyPhoneNumberPolicyResult (isSubscription 1 while the number is collected).
 */
public interface NXPPhoneNumberPolicy {

    /**
     * NXPPhoneNumberPolicyImplV1 sends phoneNumberIdx; NXPPhoneNumberPolicyImplV2 sends nothing
     * for it.
     */
    void getPolicy(Activity activity, String phoneNumberIdx, NPListener listener);

    void putPolicy(String phoneNumber, NPListener listener);

    void deletePolicy(String phoneNumberIdx, NPListener listener);
}
