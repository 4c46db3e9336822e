/*
 * Builds the POST request that switches push on for one push key. It targets /sdk/onPush.nx and
 * uses NPSN crypto for both the request and the response. It sets the common header, sends the key
 * as the only body field, and names NXToyOnPushResult as the type the reply is read into.
 */
package kr.co.callalin.npaccount.push.request.v1;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;

public class NXToyOnPushRequest extends NXToyBoltRequest {

    public NXToyOnPushRequest(String pushKey){

        // set common
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/onPush.nx");

        // crypto
        encryptType = NXToyCryptoType.NPSN;
        decryptType = NXToyCryptoType.NPSN;

        // set header
        super.setRequestHeader();

        // set body
        HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("pushKey", pushKey);
        super.setMessageBody(bodyArguments);

        // set result
        super.setResultClass(NXToyOnPushResult.class);
    }
}
