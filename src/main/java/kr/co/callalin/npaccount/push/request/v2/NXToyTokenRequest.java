/*
 * Builds the POST to /sdk/push/token that sends the push token together with svcID, npToken, udid,
 * ldid, country and loc, plus a fixed platform of "1". The reply is read as a plain NXToyResult.
 */
package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyTokenRequest extends NXToyPushRequest{

    public NXToyTokenRequest(String serviceID, String npToken, String udid, String ldid, String pushToken, String country, String loc){

        // set common
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/push/token");

        // set body
        Map<String, Object> bodyArguments = new HashMap<String, Object>();
        // The serviceID parameter is sent under the key svcID, while the other arguments keep
        // their own names and may be null.
        bodyArguments.put("svcID", serviceID);
        bodyArguments.put("npToken", npToken);
        bodyArguments.put("udid", udid);
        bodyArguments.put("ldid", ldid);
        bodyArguments.put("pushToken", pushToken);
        bodyArguments.put("country", country);
        bodyArguments.put("loc", loc);
        bodyArguments.put("platform", "1");

        super.setMessageBody(bodyArguments);

        // set result
        super.setResultClass(NXToyResult.class);
    }
}
