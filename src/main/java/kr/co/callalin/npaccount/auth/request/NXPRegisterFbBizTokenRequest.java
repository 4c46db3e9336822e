/*
 * Builds an NPSN-encrypted POST to /sdk/registerFbBizToken.nx that carries a Facebook ID and
 * business token, and sets NXPRegisterFbBizTokenResult as the reply type.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPRegisterFbBizTokenResult;

public class NXPRegisterFbBizTokenRequest extends NXToyBoltRequest {
    public NXPRegisterFbBizTokenRequest(final String fbId, final String fbBizToken) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/registerFbBizToken.nx");
        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The body keys differ from the parameter names: fbId is sent as facebookId, while
        // fbBizToken keeps its name.
        bodyArguments.put("facebookId", fbId);
        bodyArguments.put("fbBizToken", fbBizToken);

        this.setMessageBody(bodyArguments);

        this.setResultClass(NXPRegisterFbBizTokenResult.class);
    }
}
