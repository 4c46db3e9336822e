/*
 * Builds a POST request to the consume endpoint with a stamp id and a consume type. It attaches
 * the ticket header and names NXToyConsumeResult as the response type, in the same shape as the
 * cancel request but without a description.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyConsumeResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyConsumeRequest extends NXToyStoreRequest {

    public NXToyConsumeRequest(String stampId, String type) {

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/v1/consume");

        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("stamp_id", stampId);
        messageBody.put("consume_type", type);
        super.setMessageBody(messageBody);

        Map<String, Object> headerMap = new ArrayMap<>();
        // As in the other billing requests, the ticket is taken when the request is constructed,
        // not when it is sent.
        headerMap.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headerMap);

        super.setResultClass(NXToyConsumeResult.class);

    }
}
