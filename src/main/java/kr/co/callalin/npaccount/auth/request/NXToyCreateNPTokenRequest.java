/*
 * Builds a body-less, NPSN-encrypted POST to /sdk/createNPToken.nx. The reply is parsed with
 * NXToyCreateTokenResult from the core result package, not a class from this module.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;

public class NXToyCreateNPTokenRequest extends NXToyBoltRequest {
    public NXToyCreateNPTokenRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/createNPToken.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();
        this.setResultClass(NXToyCreateTokenResult.class);
    }
}
