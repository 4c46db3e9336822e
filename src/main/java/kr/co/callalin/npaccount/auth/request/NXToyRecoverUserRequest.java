/*
 * Builds a POST recovery request to /sdk/recoverUser.nx and reads the reply as an
 * NXToyLoginResult. The body is built from the credentials. The user ID is left out for memType
 * 9999. The password becomes an HMAC-SHA256 hex digest when memType is 1 and the ID contains an @.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToyRecoverUserRequest extends NXToyBoltRequest {
    public NXToyRecoverUserRequest( final String userID, final String passwd, final int memType, final String uuid, final int termsApiVer ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/recoverUser.nx");
        encryptType = NXToyCryptoType.COMMON;
        decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();
        HashMap<String, Object> bodyArguments = new HashMap<>();
        // 9999: guest login, sent without a user ID
        if( memType != 9999 )
        {
            bodyArguments.put( "userID", userID );
        }

        String encodedPassword = passwd;
        // 1: Nexon account login; e-mail IDs get a hashed password
        if( (memType == 1) && userID.contains( "@" ) )
        {
            try
            {
                encodedPassword = NXCrypto.encodeHmacSha256ToHexString( "NexonUser", encodedPassword );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }

        bodyArguments.put( "passwd", encodedPassword );
        bodyArguments.put( "uuid", uuid );
        bodyArguments.put( "memType", memType );
        bodyArguments.put( "termsApiVer", termsApiVer );
        super.setMessageBody( bodyArguments );
        super.setResultClass( NXToyLoginResult.class );
    }
}
