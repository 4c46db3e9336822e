/*
 * Builds a POST request to /sdk/requestResetPasswordNPAA.nx that carries only the user ID, with
 * COMMON crypto in both directions.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEnterResult;

public class NXToyRequestResetPasswordNPAARequest extends NXToyBoltRequest {
    public NXToyRequestResetPasswordNPAARequest( final String userID ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/requestResetPasswordNPAA.nx");
        encryptType = NXToyCryptoType.COMMON;
        decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put( "userID", userID );
        super.setMessageBody( bodyArguments );
        // The reply is read into NXToyEnterResult, not into the login result type used by the
        // sign-in and recovery requests.
        super.setResultClass( NXToyEnterResult.class );
    }
}
