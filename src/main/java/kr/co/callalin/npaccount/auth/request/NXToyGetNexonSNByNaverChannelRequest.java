/*
 * Builds a POST request for /sdk/getNexonSNByNaverCh.nx under COMMON crypto in both directions.
 * Its body pairs a fixed userID constant with the caller's passwd, and its result class is
 * NXToyGetNexonSNByNaverChannelResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByNaverChannelResult;

public class NXToyGetNexonSNByNaverChannelRequest extends NXToyBoltRequest {

    public NXToyGetNexonSNByNaverChannelRequest(String passwd){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getNexonSNByNaverCh.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();


        HashMap<String,Object> map = new HashMap<>();

        // userID is a literal, so instances of this request differ only in passwd, and a caller
        // has no way to supply a different ID.
        map.put("userID", "NAVER_CHANNEL_LOGIN");
        map.put("passwd", passwd);

        super.setMessageBody(map);

        super.setResultClass(NXToyGetNexonSNByNaverChannelResult.class);
    }
}
