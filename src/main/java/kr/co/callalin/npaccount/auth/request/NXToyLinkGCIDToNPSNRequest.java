/*
 * Builds a POST request for /sdk/linkGCID2NPSN.nx that sends one gcId under NPSN crypto in both
 * directions, with NXToyLinkGCIDToNPSNResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLinkGCIDToNPSNResult;

public class NXToyLinkGCIDToNPSNRequest extends NXToyBoltRequest {

    public NXToyLinkGCIDToNPSNRequest(String gcId){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/linkGCID2NPSN.nx");

        // The single-key gcId body matches NXToyIsNewGCIDRequest's, but that request uses COMMON
        // crypto while this one uses NPSN.
        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String,Object> map = new HashMap<>();

        map.put("gcId", gcId);

        super.setMessageBody(map);

        super.setResultClass(NXToyLinkGCIDToNPSNResult.class);
    }
}
