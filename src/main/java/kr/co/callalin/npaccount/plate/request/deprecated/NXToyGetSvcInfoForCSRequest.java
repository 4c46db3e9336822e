package kr.co.callalin.npaccount.plate.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyCustomerServiceInfoResult;

/**
 * Builds a POST to /sdk/getSvcInfoForCS.nx with COMMON crypto both ways and no message body; the
 * answer is the game's customer-service information.
 */
public class NXToyGetSvcInfoForCSRequest extends NXToyBoltRequest {

    /**
     * Takes no arguments: the request carries only its path, method and crypto types.
     */
    public NXToyGetSvcInfoForCSRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getSvcInfoForCS.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();

        // The reply is read into this class, so callers cast the result to
        // NXToyCustomerServiceInfoResult.
        super.setResultClass(NXToyCustomerServiceInfoResult.class);
    }
}
