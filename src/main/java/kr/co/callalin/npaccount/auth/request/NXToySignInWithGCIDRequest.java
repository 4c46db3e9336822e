/*
 * Builds a GCID-based sign-in POST to /sdk/signInWithGCID.nx and reads the reply as
 * NXToyLoginWithGCIDResult. Like the password sign-in, it puts npsn in the message header and the
 * device ids in the body. It identifies the account by gcId and carries no user ID or password.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToyRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginWithGCIDResult;

public class NXToySignInWithGCIDRequest extends NXToyBoltRequest {
    public NXToySignInWithGCIDRequest( final String npsn, final String gcId, final String uuid, final String uuid2, final int loginType, final int termsApiVer, final NXToyRequestOptionalBody optionalMessageBody ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/signInWithGCID.nx");
        encryptType = NXToyCryptoType.COMMON;
        decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();
        HashMap<String, Object> headerArguments = new HashMap<>();
        headerArguments.put( "npsn", npsn );
        super.putMessageHeader( headerArguments );
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put( "gcId", gcId );
        bodyArguments.put( "uuid", uuid );
        bodyArguments.put( "uuid2", uuid2 );
        // The loginType parameter is sent under the body key "memType".
        bodyArguments.put( "memType", loginType );
        bodyArguments.put( "termsApiVer", termsApiVer );
        HashMap<String, String> optionalInfo = new HashMap<>();
        // optionalMessageBody must be non-null because its getters are read directly.
        optionalInfo.put( "device", optionalMessageBody.getDeviceModelName() );
        optionalInfo.put( "name", optionalMessageBody.getDeviceName() );
        // The email entry is always an empty string here rather than a value taken from
        // optionalMessageBody, and no fbBizToken entry is added.
        optionalInfo.put( "email", "" );
        String mapClientMetadata = optionalMessageBody.getMapClientMetadata();
        // Metadata is included only when it is non-null and its length is above zero.
        if ( mapClientMetadata != null && mapClientMetadata.length() > 0 ) {
            optionalInfo.put( "mapClientMetadata", mapClientMetadata );
        }
        bodyArguments.put( "optional", optionalInfo );
        super.setMessageBody( bodyArguments );
        super.setResultClass( NXToyLoginWithGCIDResult.class );
    }
}
