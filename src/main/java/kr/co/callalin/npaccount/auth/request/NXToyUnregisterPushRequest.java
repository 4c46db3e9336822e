/*
 * Builds a POST to /sdk/unregisterPush.nx that carries one push key, and reads the reply as
 * NXToyUnregisterPushResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyUnregisterPushResult;

public class NXToyUnregisterPushRequest extends NXToyBoltRequest {
    public NXToyUnregisterPushRequest( String pushKey ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/unregisterPush.nx");
        encryptType = NXToyCryptoType.COMMON;
        // The request is encrypted with COMMON, but decryptType is NONE. This is the only request
        // in this set whose reply has no decrypt type.
        decryptType = NXToyCryptoType.NONE;
        super.setRequestHeader();
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put( "pushKey", pushKey );
        super.setMessageBody( bodyArguments );
        super.setResultClass( NXToyUnregisterPushResult.class );
    }
}
