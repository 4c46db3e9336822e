/*
 * Builds a POST request for /sdk/putEmailPolicy.nx that sends one email string under NPSN crypto
 * in both directions, with NXToyEmailPolicyResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

public class NXToyPutEmailPolicyRequest extends NXToyBoltRequest {

    public NXToyPutEmailPolicyRequest(String email){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/putEmailPolicy.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String,Object> map = new HashMap<>();

        // The address is stored without validation. No "@" check is made here, unlike the userID
        // branch in NXToyGetNexonSNByNXKLoginRequest, and null goes in as a null value.
        map.put("email", email);

        super.setMessageBody(map);

        super.setResultClass(NXToyEmailPolicyResult.class);
    }
}
