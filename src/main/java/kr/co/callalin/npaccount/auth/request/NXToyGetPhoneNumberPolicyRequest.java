/*
 * Builds a POST request for /sdk/getPhoneNumberPolicy.nx with no body, using NPSN crypto in both
 * directions and NXToyPhoneNumberPolicyResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

public class NXToyGetPhoneNumberPolicyRequest extends NXToyBoltRequest {

    public NXToyGetPhoneNumberPolicyRequest(){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getPhoneNumberPolicy.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        // The constructor takes no arguments and never calls setMessageBody, so only the result
        // class follows the header.
        super.setRequestHeader();

        super.setResultClass(NXToyPhoneNumberPolicyResult.class);
    }
}
