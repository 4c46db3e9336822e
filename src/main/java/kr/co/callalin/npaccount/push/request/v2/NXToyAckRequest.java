/*
 * Builds the POST to /sdk/push/ack carrying svcId, pushId, messageId and udid, with the reply read
 * as a plain NXToyResult.
 */
package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyAckRequest extends NXToyPushRequest {


    public NXToyAckRequest(String svcId, String pushId, String messageId, String udid) {
        // set common
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/push/ack");

        // set body

        Map<String, Object> bodyArguments = new HashMap<String, Object>();
        // The keys are svcId and pushId here but svcID and pushID in the click request, so each
        // must stay as spelled.
        bodyArguments.put("svcId", svcId);
        bodyArguments.put("pushId", pushId);
        bodyArguments.put("messageId", messageId);
        bodyArguments.put("udid", udid);

        super.setMessageBody(bodyArguments);

        // set result
        super.setResultClass(NXToyResult.class);
    }
}
