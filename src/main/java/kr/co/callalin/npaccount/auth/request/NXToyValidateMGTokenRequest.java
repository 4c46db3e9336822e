/*
 * Builds a POST to /sdk/validateMGToken.nx that sends one token under the key "mgToken", and reads
 * the reply as NXToyValidateMGTokenResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyValidateMGTokenResult;

public class NXToyValidateMGTokenRequest extends NXToyBoltRequest {

    public NXToyValidateMGTokenRequest( String mgToken ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/validateMGToken.nx");
        // COMMON crypto applies to both the request and the reply. mgToken goes into the body as
        // passed in, with no null check.
        encryptType = NXToyCryptoType.COMMON;
        decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put( "mgToken", mgToken );
        super.setMessageBody( bodyArguments );
        super.setResultClass( NXToyValidateMGTokenResult.class );

    }
}
