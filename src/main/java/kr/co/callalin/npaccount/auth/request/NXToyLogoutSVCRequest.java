/*
 * Builds a POST request for /sdk/logoutSVC.nx with no body, using NPSN crypto in both directions
 * and NXToyLogoutSVCResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyLogoutSVCResult;

public class NXToyLogoutSVCRequest extends NXToyBoltRequest {

    public NXToyLogoutSVCRequest(){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/logoutSVC.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        // No message body is set, so the request carries only its path, its crypto types and what
        // setRequestHeader adds.
        super.setRequestHeader();


        super.setResultClass(NXToyLogoutSVCResult.class);
    }
}
