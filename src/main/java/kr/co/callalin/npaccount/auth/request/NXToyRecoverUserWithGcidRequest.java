/*
 * Builds a POST request to /sdk/recoverUserWithGcid.nx that identifies the account by gcId and
 * uuid instead of a user ID and password. It uses COMMON crypto both ways and reads the reply as
 * an NXToyLoginResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToyRecoverUserWithGcidRequest extends NXToyBoltRequest {
    public NXToyRecoverUserWithGcidRequest( final String gcId, final String uuid, final int memType, final int termsApiVer ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/recoverUserWithGcid.nx");
        encryptType = NXToyCryptoType.COMMON;
        decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put( "gcId", gcId );
        bodyArguments.put( "uuid", uuid );
        // Every field, memType included, is sent unconditionally. Unlike the password-based
        // recovery request, there is no guest case that drops a key.
        bodyArguments.put( "memType", memType );
        bodyArguments.put( "termsApiVer", termsApiVer );
        super.setMessageBody( bodyArguments );
        super.setResultClass( NXToyLoginResult.class );
    }
}
