/*
 * Adapts the version-1 calls of NXPPolicyManager to the funds-settlement interface: getPolicy
 * reads the purchase policy list and putPolicy validates a birth month. Each callback wraps the
 * manager's answer in a new result that carries the same error code, text and detail, fills in a
 * policy only on success, and passes it to the caller's listener.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Policy API version 1 has no funds-settlement paths: the purchase policies of getPolicy tell the
 * state (CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS: the birth month is not known yet; UNDER_AGE /
 * OVER_AGE: it is), and the birth month goes through validatePolicy with the YEARS code, whose
 * answer is UNDER_AGE or OVER_AGE. Both are answered as NXToyFundsSettlementPolicyResult, with
 * isSubscription 2 for a minor and 1 for an adult.
 */
public class NXPFundsSettlementPolicyImplV1 implements NXPFundsSettlementPolicy {

    /**
     * The pattern text itself is the map key; the birth string goes under it exactly as the caller
     * gave it, unchecked here.
     */
    private static final String KEY_BIRTH = "yyyyMM";

    @Override
    public void getPolicy(Activity activity, final NPListener listener) {
        // Asks for the purchase-type policy list; everything below runs later, in the manager's
        // callback.
        NXPPolicyManager.getInstance().getPolicyListV1(activity, NXPPolicyManager.TYPE_POLICY_PURCHASE, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The error fields are copied whatever the outcome, so a failure reaches the
                // listener with the manager's error and no policy set here.
                NXToyFundsSettlementPolicyResult policyResult = new NXToyFundsSettlementPolicyResult(result.errorCode, result.errorText, result.errorDetail);
                // The cast to NXToyPolicyResult is made only on code 0; on any error, policies
                // stays null and the loop is skipped.
                List<NXToyPolicy> policies = result.errorCode == 0 ? ((NXToyPolicyResult) result).result.policy : null;
                if (policies != null) {
                    // Each matching entry overwrites policy, so the last match decides it;
                    // isSubscription is set only by an UNDER_AGE or OVER_AGE entry and otherwise
                    // keeps the result's default.
                    for (NXToyPolicy policy : policies) {
                        if (policy.code == NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS) {
                            // YEARS means no birth month has been given yet, so the policy is
                            // reported as not agreed, with that entry's terms.
                            policyResult.result.policy = fundsSettlementPolicy(NXPPolicyManager.POLICY_DISAGREE, policy.terms);
                        } else if (policy.code == NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_UNDER_AGE
                                || policy.code == NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_OVER_AGE) {
                            policyResult.result.policy = fundsSettlementPolicy(NXPPolicyManager.POLICY_AGREE, policy.terms);
                            // For example, an OVER_AGE entry gives status POLICY_AGREE and
                            // isSubscription 1.
                            policyResult.result.isSubscription = isSubscription(policy.code);
                        }
                    }
                }
                // With a null listener the answer is dropped.
                if (listener != null) {
                    listener.onResult(policyResult);
                }
            }
        });
    }

    @Override
    public void putPolicy(Context applicationContext, String birth, final NPListener listener) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(KEY_BIRTH, birth);
        NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS, data, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXToyFundsSettlementPolicyResult policyResult = new NXToyFundsSettlementPolicyResult(result.errorCode, result.errorText, result.errorDetail);
                // Retagged so callers can tell this answer from getPolicy's, which keeps whatever
                // tag the result's constructor gives.
                policyResult.requestTag = NXToyRequestTag.PutFundsSettlementPolicy.getValue();
                if (result.errorCode == 0) {
                    // A successful validation counts as agreed; no terms are passed, so the built
                    // policy has a null termsList.
                    policyResult.result.policy = fundsSettlementPolicy(NXPPolicyManager.POLICY_AGREE, null);
                    // Safe to cast only here, on code 0; the validated code decides adult or
                    // minor.
                    policyResult.result.isSubscription = isSubscription(((NXToyValidatePolicyResult) result).result.code);
                }
                if (listener != null) {
                    listener.onResult(policyResult);
                }
            }
        });
    }

    /**
     * OVER_AGE gives 1, UNDER_AGE gives 2, and any other code, YEARS included, gives 0.
     */
    private static int isSubscription(int code) {
        if (code == NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_OVER_AGE) {
            return 1;
        }
        return code == NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_UNDER_AGE ? 2 : 0;
    }

    /** NXPPolicy is a Gson model with no setter for its terms, so it is read from its JSON form. */
    private static NXPPolicy fundsSettlementPolicy(int status, List<NXToyTerm> terms) {
        // The map is shaped like the JSON NXPPolicy reads, serialised and parsed back; a null
        // terms list goes in as a null map value.
        Map<String, Object> policy = new HashMap<String, Object>();
        policy.put("type", NXPPolicyManager.CODE_POLICY_TYPE_FUNDS_SETTLEMTNT);
        policy.put("status", status);
        policy.put("termsList", terms);
        return NXJsonUtil.fromObject(NXJsonUtil.toJsonString(policy), NXPPolicy.class);
    }
}
