/*
 * Builds a POST request to the cancel endpoint that sends a stamp id, a cancel type and a
 * free-text description. It attaches the ticket as a header and names NXToyCancleResult as the
 * type the response is read into.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyCancleResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyCancelRequest extends NXToyStoreRequest {
    public NXToyCancelRequest(String stampId, String type, String description) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/v1/cancel");

        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("stamp_id", stampId);
        messageBody.put("cancel_type", type);
        messageBody.put("description", description);
        super.setMessageBody(messageBody);

        Map<String, Object> headerMap = new ArrayMap<>();
        // The ticket is read once, when this object is constructed. A request built before the
        // ticket changes still sends the old value.
        headerMap.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headerMap);

        super.setResultClass(NXToyCancleResult.class);
    }
}
