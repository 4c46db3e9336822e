/*
 * Builds a POST request to the purchase endpoint that pairs a stamp id with purchase data passed
 * in by the caller. It adds the ticket header and names NXToyPurchaseResult as the response type.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyPurchaseRequest extends NXToyStoreRequest {

    public NXToyPurchaseRequest(String stampId, String purchaseData) {

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/v1/purchase");

        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("stamp_id", stampId);
        // purchaseData goes into the body as a plain string; unlike the issue request's JSON
        // fields, it is not base64-encoded here.
        messageBody.put("purchase_data", purchaseData);
        super.setMessageBody(messageBody);

        Map<String, Object> headerMap = new ArrayMap<>();
        headerMap.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headerMap);

        super.setResultClass(NXToyPurchaseResult.class);
    }
}
