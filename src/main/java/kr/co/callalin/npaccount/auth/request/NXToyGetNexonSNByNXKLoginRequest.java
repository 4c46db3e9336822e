/*
 * Builds a POST request for /sdk/getNexonSNByNXKLogin.nx that carries a user ID, a password and an
 * advertising ID under COMMON crypto in both directions. When the user ID contains "@", the
 * password is transformed before it goes into the body.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

public class NXToyGetNexonSNByNXKLoginRequest extends NXToyBoltRequest {

    public NXToyGetNexonSNByNXKLoginRequest(String userID, String passwd, String advertisingID){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getNexonSNByNXKLogin.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();


        HashMap<String,Object> map = new HashMap<>();

        if(userID.contains("@")){
            try {
                passwd = NXCrypto.encodeHmacSha256ToHexString("NexonUser", passwd);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        map.put("passwd", passwd);
        map.put("userID", userID);
        // advertisingID is sent under the key "uuid", not under its own name.
        map.put("uuid", advertisingID);

        super.setMessageBody(map);

        super.setResultClass(NXToyNexonSNResult.class);
    }
}
