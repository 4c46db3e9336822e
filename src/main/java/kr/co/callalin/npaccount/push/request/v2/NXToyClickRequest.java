/*
 * Builds the POST to /sdk/push/click carrying svcID, pushID, udid and messageId, with the reply
 * read as a plain NXToyResult.
 */
package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyClickRequest extends NXToyPushRequest{

    /**
     * The argument order puts udid before messageId, the reverse of the ack request, so callers
     * must pass them in this order.
     */
    public NXToyClickRequest(String svcID, String pushID, String udid, String messageId) {

        // set common
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/push/click");

        // set body
        Map<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("svcID", svcID);
        bodyArguments.put("pushID", pushID);
        bodyArguments.put("udid", udid);
        bodyArguments.put("messageId", messageId);

        super.setMessageBody(bodyArguments);

        // set result
        super.setResultClass(NXToyResult.class);
    }
}
