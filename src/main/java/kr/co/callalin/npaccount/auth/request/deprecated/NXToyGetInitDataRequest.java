/*
 * Builds a POST request to the getInitData endpoint that has no body and maps the reply onto
 * NXToyEnterResult.
 */
package kr.co.callalin.npaccount.auth.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyEnterResult;

public class NXToyGetInitDataRequest extends NXToyBoltRequest {
    public NXToyGetInitDataRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getInitData.nx");
        super.encryptType = NXToyCryptoType.COMMON;
        // Unlike its neighbours, this request encrypts the outgoing side with COMMON but reads the
        // reply with NONE, so no decryption is applied.
        super.decryptType = NXToyCryptoType.NONE;
        super.setRequestHeader();

        super.setResultClass(NXToyEnterResult.class);
    }
}
