/*
 * Builds a POST request for /sdk/linkMemIDtoNPSN.nx that sends a memID and a memType under NPSN
 * crypto in both directions, with NXToyLinkMemIDtoNPSNResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLinkMemIDtoNPSNResult;

public class NXToyLinkMemIDtoNPSNRequest extends NXToyBoltRequest {

    public NXToyLinkMemIDtoNPSNRequest(String memID, int memType){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/linkMemIDtoNPSN.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        // The parameter order here is (memID, memType), the reverse of NXToyGetNPSNsRequest, which
        // takes memType first. memType is boxed to Integer in the body.
        HashMap<String,Object> map = new HashMap<>();
        map.put("memID", memID);
        map.put("memType", memType);

        super.setMessageBody(map);

        super.setResultClass(NXToyLinkMemIDtoNPSNResult.class);
    }
}
