/*
 * Builds a POST request for /sdk/putFundsSettlementPolicy.nx that sends mcc, mnc and a birth
 * string under NPSN crypto in both directions, with NXToyFundsSettlementPolicyResult as its result
 * class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

public class NXToyPutFundsSettlementPolicyRequest extends NXToyBoltRequest {

    public NXToyPutFundsSettlementPolicyRequest(int mcc, int mnc, String birth){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/putFundsSettlementPolicy.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String,Object> map = new HashMap<>();

        map.put("mcc", mcc);
        map.put("mnc", mnc);
        // birth is sent as the caller's string with no format or null check, so its layout is
        // whatever the caller supplies. As in NXToyGetPolicyRequest, mcc and mnc are boxed to
        // Integer.
        map.put("birth", birth);

        super.setMessageBody(map);

        super.setResultClass(NXToyFundsSettlementPolicyResult.class);
    }
}
