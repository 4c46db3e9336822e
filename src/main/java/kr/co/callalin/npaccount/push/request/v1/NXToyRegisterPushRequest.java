/*
 * Builds the POST request that registers a push key with /sdk/registerPush.nx, sending the key as
 * the only body field and reading the reply as NXToyRegisterPushResult.
 */
package kr.co.callalin.npaccount.push.request.v1;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.push.result.v1.NXToyRegisterPushResult;

public class NXToyRegisterPushRequest extends NXToyBoltRequest {

    public NXToyRegisterPushRequest(String pushKey){

        // set common
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/registerPush.nx");

        // crypto
        encryptType = NXToyCryptoType.COMMON;
        // COMMON crypto is set for both directions here, whereas the on and off push requests use
        // NPSN.
        decryptType = NXToyCryptoType.COMMON;

        // set header
        super.setRequestHeader();

        // set body
        HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("pushKey", pushKey);
        super.setMessageBody(bodyArguments);

        // set result
        super.setResultClass(NXToyRegisterPushResult.class);
    }
}
