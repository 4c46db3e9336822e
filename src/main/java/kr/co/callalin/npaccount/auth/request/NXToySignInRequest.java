/*
 * Builds the sign-in POST to /sdk/signIn.nx and reads the reply as NXToyLoginResult. The npsn
 * travels in the message header. Credentials, both device ids, memType and termsApiVer go in the
 * body. The password is hashed to an HMAC-SHA256 hex string only for the NXCom login type with a
 * valid e-mail ID. An "optional" sub-map carries device and client details from
 * optionalMessageBody.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToyRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToySignInRequest extends NXToyBoltRequest
{

    public NXToySignInRequest( final String npsn, final String userID, final String passwd, final String uuid, final String uuid2, final int memType, final int termsApiVer, final NXToyRequestOptionalBody optionalMessageBody ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI( "/sdk/signIn.nx" );
        encryptType = NXToyCryptoType.COMMON;
        decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader(  );
        // The npsn goes into the message header, not the body, and putMessageHeader is called only
        // after setRequestHeader.
        HashMap<String, Object> headerArguments = new HashMap<>();
        headerArguments.put( "npsn", npsn );
        super.putMessageHeader( headerArguments );
        HashMap<String, Object> bodyArguments = new HashMap<>();
        // For the guest login type the userID key is absent, rather than present with a null
        // value.
        if(memType != NXToyLoginType.LoginTypeGuest.getValue())
        {
            bodyArguments.put( "userID", userID );
        }

        String encodedPassword = passwd;
        if( memType == NXToyLoginType.LoginTypeNXCom.getValue() && NXStringUtil.isValidEmail( userID ) )
        {
            try {
                encodedPassword = NXCrypto.encodeHmacSha256ToHexString( "NexonUser", encodedPassword);
            } catch ( Exception e ) {
                e.printStackTrace();
            }

        }

        bodyArguments.put( "passwd", encodedPassword );
        bodyArguments.put( "uuid", uuid );
        bodyArguments.put( "uuid2", uuid2 );
        bodyArguments.put( "memType", memType );
        bodyArguments.put( "termsApiVer", termsApiVer );

        // optionalMessageBody must be non-null because each of its getters is called. A getter
        // that returns null stores a null value, which HashMap allows.
        HashMap<String, String> optionalInfo = new HashMap<>();
        optionalInfo.put( "device", optionalMessageBody.getDeviceModelName() );
        optionalInfo.put( "name", optionalMessageBody.getDeviceName() );
        optionalInfo.put( "email", optionalMessageBody.getEmailId() );
        optionalInfo.put("fbBizToken", optionalMessageBody.getFbBizToken());

        String mapClientMetadata = optionalMessageBody.getMapClientMetadata();
        // The mapClientMetadata key is added only when the string is non-null and non-empty, so an
        // empty string leaves the key out.
        if ( mapClientMetadata != null && mapClientMetadata.length() > 0 ) {
            optionalInfo.put( "mapClientMetadata", mapClientMetadata );
        }

        bodyArguments.put( "optional", optionalInfo );
        super.setMessageBody( bodyArguments );        
        super.setResultClass( NXToyLoginResult.class );
    }
}
