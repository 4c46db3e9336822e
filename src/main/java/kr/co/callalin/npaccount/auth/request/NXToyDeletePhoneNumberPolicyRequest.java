/*
 * Builds an NPSN-encrypted POST to /sdk/deletePhoneNumberPolicy.nx that names one phone number.
 * The reply is parsed as NXToyPhoneNumberPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

public class NXToyDeletePhoneNumberPolicyRequest extends NXToyBoltRequest {
    public NXToyDeletePhoneNumberPolicyRequest(final String phoneNumber) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/deletePhoneNumberPolicy.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The number is sent under the key phoneNumber exactly as passed, with no normalising or
        // check for null or empty values.
        bodyArguments.put("phoneNumber", phoneNumber);

        this.setMessageBody(bodyArguments);
        this.setResultClass(NXToyPhoneNumberPolicyResult.class);
    }
}
