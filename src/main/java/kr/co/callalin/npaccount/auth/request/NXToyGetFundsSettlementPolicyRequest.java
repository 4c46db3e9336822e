/*
 * Builds a body-less POST with NPSN encryption both ways to the path given below. The path is
 * spelled exactly as the server expects, so keep it as it stands. The reply is parsed as
 * NXToyFundsSettlementPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

public class NXToyGetFundsSettlementPolicyRequest extends NXToyBoltRequest {
    public NXToyGetFundsSettlementPolicyRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/getFudnsSettlementPolicy.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();

        this.setResultClass(NXToyFundsSettlementPolicyResult.class);
    }
}
