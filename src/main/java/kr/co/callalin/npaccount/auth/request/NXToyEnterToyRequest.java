/*
 * Builds the POST to /sdk/enterToy.nx that sends the network codes and the terms and policy API
 * versions. The reply is parsed as NXToyEnterResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEnterResult;

public class NXToyEnterToyRequest extends NXToyBoltRequest {
    public NXToyEnterToyRequest(final int mnc, final int mcc, final int termsApiVer, final int policyApiVer) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/enterToy.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        // The body is encrypted with COMMON, but the reply is not decrypted at all (NONE); the
        // result class must read it as plain data.
        this.decryptType = NXToyCryptoType.NONE;

        this.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // All four ints go into the body under their parameter names; note that the parameter
        // order here is mnc then mcc.
        bodyArguments.put("mnc", mnc);
        bodyArguments.put("mcc", mcc);
        bodyArguments.put("termsApiVer", termsApiVer);
        bodyArguments.put("policyApiVer", policyApiVer);

        this.setMessageBody(bodyArguments);
        this.setResultClass(NXToyEnterResult.class);
    }
}
