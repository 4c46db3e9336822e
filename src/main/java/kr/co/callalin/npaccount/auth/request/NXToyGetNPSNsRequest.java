/*
 * Builds a POST request for /sdk/getNPSNs.nx that sends a service ID, a member type and a list of
 * member IDs, uses NPSN crypto in both directions, and registers NXToyNPSNsResult as its result
 * class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;

public class NXToyGetNPSNsRequest extends NXToyBoltRequest {

    public NXToyGetNPSNsRequest(int memType, List<String> memIDs, int svcID){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getNPSNs.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();


        // The two ints are autoboxed to Integer because the map holds Object values, and the list
        // goes in as one value under "memIDs". Since it is a HashMap, the iteration order of the
        // three keys is not fixed.
        HashMap<String,Object> map = new HashMap<>();
        map.put("svcID", svcID);
        map.put("memType", memType);
        map.put("memIDs", memIDs);

        super.setMessageBody(map);

        super.setResultClass(NXToyNPSNsResult.class);
    }
}
