/*
 * Builds a POST request for /sdk/isRegisteredNPAA.nx that sends a single userID under COMMON
 * crypto in both directions and registers NXToyCheckEmailAccountRegisteredResult as its result
 * class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyCheckEmailAccountRegisteredResult;

public class NXToyIsRegisteredNPAARequest extends NXToyBoltRequest {

    public NXToyIsRegisteredNPAARequest(String userID){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/isRegisteredNPAA.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();


        HashMap<String,Object> map = new HashMap<>();

        // Unlike NXToyGetNexonSNByNXKLoginRequest, this request applies no "@" check or
        // transformation. userID is sent as passed, and a null value is stored as a null map
        // entry.
        map.put("userID", userID);

        super.setMessageBody(map);

        super.setResultClass(NXToyCheckEmailAccountRegisteredResult.class);
    }
}
