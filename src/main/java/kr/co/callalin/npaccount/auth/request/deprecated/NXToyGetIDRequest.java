/*
 * Builds a POST request to the getID endpoint that has no message body, uses the COMMON crypto
 * type in both directions and maps the reply onto NXToyClientIDResult.
 */
package kr.co.callalin.npaccount.auth.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyClientIDResult;

public class NXToyGetIDRequest extends NXToyBoltRequest {
    public NXToyGetIDRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getID.nx");
        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        // setMessageBody is never called, so only the method, path and header define what is sent.
        super.setResultClass(NXToyClientIDResult.class);
    }
}
