/*
 * Builds a POST to /sdk/createMGToken.nx with NPSN encryption both ways and no message body. The
 * reply is parsed as NXToyCreateMGTokenResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult;

public class NXToyCreateMGTokenRequest extends NXToyBoltRequest {
    public NXToyCreateMGTokenRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/createMGToken.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();
        this.setResultClass(NXToyCreateMGTokenResult.class);
    }
}
