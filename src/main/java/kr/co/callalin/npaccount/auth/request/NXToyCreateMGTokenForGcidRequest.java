/*
 * Builds a POST to /sdk/createMGTokenForGcid.nx, NPSN-encrypted both ways, whose reply is parsed
 * as NXToyCreateMGTokenForGcidResult. No message body is set here, so the request relies on the
 * base headers from setRequestHeader.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenForGcidResult;

public class NXToyCreateMGTokenForGcidRequest extends NXToyBoltRequest {
    public NXToyCreateMGTokenForGcidRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/createMGTokenForGcid.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();
        this.setResultClass(NXToyCreateMGTokenForGcidResult.class);
    }
}
