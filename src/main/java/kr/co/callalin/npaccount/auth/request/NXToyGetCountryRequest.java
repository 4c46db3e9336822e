/*
 * Builds a COMMON-encrypted POST to /sdk/getCountry.nx from the network codes. The reply is parsed
 * as NXToyCountryResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyCountryResult;

public class NXToyGetCountryRequest extends NXToyBoltRequest {
    /**
     * The parameter order is mcc then mnc, the reverse of NXToyEnterToyRequest, so check the order
     * at each call site.
     */
    public NXToyGetCountryRequest(final int mcc, final int mnc) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/getCountry.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        this.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("mnc", mnc);
        bodyArguments.put("mcc", mcc);

        this.setMessageBody(bodyArguments);
        this.setResultClass(NXToyCountryResult.class);
    }
}
