/*
 * Builds a POST request for /sdk/getSvcInfo.nx with no body, using COMMON crypto in both
 * directions and NXToyServiceInfoResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;

public class NXToyGetSvcInfoRequest extends NXToyBoltRequest {

    public NXToyGetSvcInfoRequest(){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getSvcInfo.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        // No message body is ever set. Unlike the body-less NXToyLogoutSVCRequest and
        // NXToyGetPhoneNumberPolicyRequest, which use NPSN, this request uses COMMON crypto.
        super.setRequestHeader();

        super.setResultClass(NXToyServiceInfoResult.class);
    }
}
