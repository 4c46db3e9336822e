/*
 * Builds a POST request for /sdk/isNewGCID.nx that sends one gcId under COMMON crypto in both
 * directions and registers NXToyIsNewGCIDResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyIsNewGCIDResult;

public class NXToyIsNewGCIDRequest extends NXToyBoltRequest {

    public NXToyIsNewGCIDRequest(String gcId){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/isNewGCID.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();


        HashMap<String,Object> map = new HashMap<>();


        // gcId is stored without a null check. Because HashMap accepts null values, a null
        // argument becomes a key with a null value, not a missing key.
        map.put("gcId", gcId);

        super.setMessageBody(map);

        super.setResultClass(NXToyIsNewGCIDResult.class);
    }
}
