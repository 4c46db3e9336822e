/*
 * Builds a POST to /sdk/unlinkMemIDtoNPSN.nx whose body holds only memType, and reads the reply as
 * NXToyUnlinkMemIDtoNPSNResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyUnlinkMemIDtoNPSNResult;

public class NXToyUnlinkMemIDtoNPSNRequest extends NXToyBoltRequest {
    public NXToyUnlinkMemIDtoNPSNRequest( final int memType ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/unlinkMemIDtoNPSN.nx");
        // NPSN crypto is used in both directions, as in the phone-number policy,
        // unregister-service and validate-policy requests.
        encryptType = NXToyCryptoType.NPSN;
        decryptType = NXToyCryptoType.NPSN;
        super.setRequestHeader();
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put( "memType", memType );
        super.setMessageBody( bodyArguments );
        super.setResultClass( NXToyUnlinkMemIDtoNPSNResult.class );
    }
}
