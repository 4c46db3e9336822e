/*
 * Builds a POST request to /sdk/putPhoneNumberPolicy.nx that carries one phone number and reads
 * the reply into NXToyPhoneNumberPolicyResult. Both directions use the NPSN crypto type, which is
 * assigned before setRequestHeader is called.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

public class NXToyPutPhoneNumberPolicyRequest extends NXToyBoltRequest {
    public NXToyPutPhoneNumberPolicyRequest( String phoneNumber ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/putPhoneNumberPolicy.nx");
        encryptType = NXToyCryptoType.NPSN;
        decryptType = NXToyCryptoType.NPSN;
        super.setRequestHeader();
        HashMap< String, Object > bodyArguments = new HashMap<>();
        // The phone number goes into the body as passed in, under the key "phoneNumber".
        bodyArguments.put( "phoneNumber", phoneNumber );
        super.setMessageBody( bodyArguments );
        super.setResultClass( NXToyPhoneNumberPolicyResult.class );
    }
}
