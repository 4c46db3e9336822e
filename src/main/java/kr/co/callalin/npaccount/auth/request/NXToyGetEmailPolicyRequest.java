/*
 * Builds a body-less POST to /sdk/getEmailPolicy.nx with NPSN encryption both ways. The reply is
 * parsed as NXToyEmailPolicyResult, the type the delete request also uses.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

public class NXToyGetEmailPolicyRequest extends NXToyBoltRequest {
    public NXToyGetEmailPolicyRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/getEmailPolicy.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();

        this.setResultClass(NXToyEmailPolicyResult.class);
    }
}
