/*
 * Builds a POST to /auth/me.nx that authenticates with an NP token in a bearer header. The reply
 * is parsed as NXToyEmailUserInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

public class NXToyGetEmailUserInfoRequest extends NXToyBoltRequest {
    public NXToyGetEmailUserInfoRequest(final String npToken) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/auth/me.nx");

        // No crypto in either direction, unlike the /sdk/ requests here.
        this.encryptType = NXToyCryptoType.NONE;
        this.decryptType = NXToyCryptoType.NONE;

        this.setRequestHeader();

        HashMap<String, Object> headerArguments = new HashMap<>();
        // The token is appended after "Bearer " as passed; a null npToken would send the literal
        // text "Bearer null". This header is added after setRequestHeader has set up the base
        // headers.
        headerArguments.put("Authorization", "Bearer " + npToken);

        this.putMessageHeader(headerArguments);
        this.setResultClass(NXToyEmailUserInfoResult.class);
    }
}
