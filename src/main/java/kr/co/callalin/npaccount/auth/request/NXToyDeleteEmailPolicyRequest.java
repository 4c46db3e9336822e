/*
 * Builds an NPSN-encrypted POST to /sdk/deleteEmailPolicy.nx for one email address. The reply is
 * parsed as NXToyEmailPolicyResult, the same type the get-email-policy request uses.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

public class NXToyDeleteEmailPolicyRequest extends NXToyBoltRequest {
    public NXToyDeleteEmailPolicyRequest(final String email) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/deleteEmailPolicy.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The email is put in the body as given; this request adds nothing else to the body.
        bodyArguments.put("email", email);

        this.setMessageBody(bodyArguments);
        this.setResultClass(NXToyEmailPolicyResult.class);
    }
}
