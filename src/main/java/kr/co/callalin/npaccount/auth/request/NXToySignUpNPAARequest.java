/*
 * Builds the sign-up POST to /sdk/signUpNPAA.nx and reads the reply as NXToyLoginResult. The body
 * holds the new account's user ID and password, the two device ids, termsApiVer and an "optional"
 * map of device details. COMMON crypto is used both ways.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToyRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToySignUpNPAARequest extends NXToyBoltRequest {
    public NXToySignUpNPAARequest( final String userID, final String passwd, final String uuid, final String uuid2, final int termsApiVer, final NXToyRequestOptionalBody optionalMessageBody ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/signUpNPAA.nx");
        encryptType = NXToyCryptoType.COMMON;
        decryptType = NXToyCryptoType.COMMON;
        // Unlike the sign-in requests, no npsn message header is added and no memType is sent.
        super.setRequestHeader();
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put( "userID", userID );
        // passwd goes into the body as passed in, and this constructor applies no HMAC step to it.
        bodyArguments.put( "passwd", passwd );
        bodyArguments.put( "uuid", uuid );
        bodyArguments.put( "uuid2", uuid2 );
        bodyArguments.put( "termsApiVer", termsApiVer );

        HashMap<String, String> optionalInfo = new HashMap<>();
        optionalInfo.put( "device", optionalMessageBody.getDeviceModelName() );
        optionalInfo.put( "name", optionalMessageBody.getDeviceName() );
        optionalInfo.put( "email", optionalMessageBody.getEmailId() );

        String mapClientMetadata = optionalMessageBody.getMapClientMetadata();
        // The metadata key is left out when the string is null or empty. optionalMessageBody
        // itself must be non-null.
        if ( mapClientMetadata != null && mapClientMetadata.length() > 0 ) {
            optionalInfo.put( "mapClientMetadata", mapClientMetadata );
        }

        bodyArguments.put( "optional", optionalInfo );

        super.setMessageBody( bodyArguments );
        super.setResultClass( NXToyLoginResult.class );
    }

}
