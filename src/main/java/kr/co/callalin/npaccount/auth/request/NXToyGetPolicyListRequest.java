/*
 * Builds a POST request for /sdk/getPolicyList.nx that sends the mcc and mnc values under NPSN
 * crypto in both directions, with NXToyGetPolicyListResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;

public class NXToyGetPolicyListRequest extends NXToyBoltRequest {

    private int mcc;
    private int mnc;

    public NXToyGetPolicyListRequest(int mcc, int mnc){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getPolicyList.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        // Both ints are boxed to Integer and sent under keys named after the parameters.
        // NXToyGetPolicyRequest and NXToyPutFundsSettlementPolicyRequest send the same mcc/mnc
        // pair in the same way.
        HashMap<String,Object> map = new HashMap<>();
        map.put("mcc", mcc);
        map.put("mnc", mnc);

        super.setMessageBody(map);

        super.setResultClass(NXToyGetPolicyListResult.class);
    }
}
