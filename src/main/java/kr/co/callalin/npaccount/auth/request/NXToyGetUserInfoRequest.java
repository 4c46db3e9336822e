/*
 * Builds a POST request for /sdk/getUserInfo.nx that sends an optional memToken and an adid under
 * NPSN crypto in both directions, with NXToyUserInfoResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;

public class NXToyGetUserInfoRequest extends NXToyBoltRequest {

    public NXToyGetUserInfoRequest(String memToken, String adid){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getUserInfo.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();


        HashMap<String,Object> map = new HashMap<>();

        // A null adid becomes the empty string, so the adid key is always present in the body.
        if (adid == null)
            adid = "";

        // A null memToken is left out of the map rather than sent as null. For example, (null,
        // null) yields only adid "", while ("t1", "x") yields memToken "t1" and adid "x".
        if (memToken != null)
            map.put("memToken", memToken);

        map.put("adid", adid);

        super.setMessageBody(map);

        super.setResultClass(NXToyUserInfoResult.class);
    }
}
