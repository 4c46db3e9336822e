/*
 * Builds a body-less POST to /sdk/encryptForNXKRealNameAuthentication.nx. The reply is parsed as
 * NXToyNXKEncryptResult, the same type as the GPlus join request.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

public class NXToyEncryptForNXKRealNameAuthenticationRequest extends NXToyBoltRequest {
    public NXToyEncryptForNXKRealNameAuthenticationRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/encryptForNXKRealNameAuthentication.nx");

        // Unlike the GPlus join request, which uses COMMON, this one uses NPSN crypto both ways.
        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();

        this.setResultClass(NXToyNXKEncryptResult.class);
    }
}
