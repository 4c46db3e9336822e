package kr.co.callalin.npaccount.policy.interfaces;

import android.app.Activity;
import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * One version of the funds-settlement (purchase age) policy; each call answers an
 * NXToyFundsSettlementPolicyResult.
 */
public interface NXPFundsSettlementPolicy {

    /** result.policy: the policy (null when the user has none), its status and terms. */
    void getPolicy(Activity activity, NPListener listener);

    /** Gives the birth month (yyyyMM); result.isSubscription 1 for an adult, 0 or 2 otherwise. */
    void putPolicy(Context applicationContext, String birth, NPListener listener);
}
