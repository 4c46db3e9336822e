/*
 * Builds a POST to /sdk/encryptForJoinNXKWithGPlus.nx that sends an email and a name. The reply is
 * parsed as NXToyNXKEncryptResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

public class NXToyEncryptForJoinNXKWithGPlusRequest extends NXToyBoltRequest {
    public NXToyEncryptForJoinNXKWithGPlusRequest(final String email, final String nexonName) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/encryptForJoinNXKWithGPlus.nx");

        // Uses COMMON rather than NPSN crypto in both directions, unlike most requests here.
        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        this.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("email", email);
        // The name goes under the body key nexonName.
        bodyArguments.put("nexonName", nexonName);

        this.setMessageBody(bodyArguments);
        this.setResultClass(NXToyNXKEncryptResult.class);
    }
}
