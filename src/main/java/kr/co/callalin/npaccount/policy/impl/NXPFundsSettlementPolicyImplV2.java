/*
 * Sends the funds-settlement calls straight to their own server requests through
 * NXToyRequestPostman. The postman's result reaches the listener unchanged except for its request
 * tag. getPolicy needs no input, while putPolicy first reads the network codes through the
 * telephony utility and then posts them with the birth month.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.auth.request.NXToyGetFundsSettlementPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutFundsSettlementPolicyRequest;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Policy API version 2: the funds-settlement policy paths of the server. The birth month goes with
 * the network's mcc and mnc (both 0 when either is not a number, as in NXPPolicyManager).
 */
public class NXPFundsSettlementPolicyImplV2 implements NXPFundsSettlementPolicy {

    @Override
    public void getPolicy(Activity activity, NPListener listener) {
        // The activity is not used by this version.
        post(new NXToyGetFundsSettlementPolicyRequest(), NXToyRequestTag.GetFundsSettlementPolicy, listener);
    }

    @Override
    public void putPolicy(Context applicationContext, String birth, NPListener listener) {
        // Zero is what gets sent when a code cannot be read.
        int mcc = 0;
        int mnc = 0;
        try {
            String mccText = NXTelephonyUtil.getMcc(applicationContext);
            String mncText = NXTelephonyUtil.getMnc(applicationContext);
            // A null text gives 0 for that code alone, unlike non-numeric text; for example, mcc
            // "450" with a null mnc sends 450 and 0.
            mcc = mccText == null ? 0 : Integer.parseInt(mccText);
            mnc = mncText == null ? 0 : Integer.parseInt(mncText);
        } catch (NumberFormatException e) {
            mcc = 0;
            mnc = 0;
        }
        // The birth string is passed on as given, with no format check here.
        post(new NXToyPutFundsSettlementPolicyRequest(mcc, mnc, birth), NXToyRequestTag.PutFundsSettlementPolicy, listener);
    }

    private static void post(NXToyRequest request, final NXToyRequestTag tag, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The tag is set on the postman's result before the listener sees it; with a null
                // listener the answer is dropped.
                result.requestTag = tag.getValue();
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
