/*
 * Builds the POST to /sdk/push/policy that sends svcID, npToken, udid and a fixed platform of "1",
 * plus optional push and kind maps, with the reply read as a plain NXToyResult.
 */
package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyPostPolicyRequest extends NXToyPushRequest {

    public NXToyPostPolicyRequest(String svcID, String npToken, String udid, Map push, Map kind){

        // set common
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/push/policy");

        // set body
        Map<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("svcID", svcID);
        bodyArguments.put("npToken", npToken);
        bodyArguments.put("udid", udid);
        bodyArguments.put("platform", "1");

        // A null push or kind map leaves its key out of the body entirely instead of sending it
        // with a null value.
        if(push != null){
            bodyArguments.put("push", push);
        }
        if(kind != null){
            bodyArguments.put("kind", kind);
        }

        super.setMessageBody(bodyArguments);

        // set result
        super.setResultClass(NXToyResult.class);
    }

}
