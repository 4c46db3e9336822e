/*
 * Builds a POST request to the restore endpoint for one user. It sends only the user id, with the
 * same fixed market and user types as the issue request, plus the ticket header. The response is
 * read as NXToyRestoreResult.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyRestoreRequest extends NXToyStoreRequest {

    public NXToyRestoreRequest(String userId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/v1/restore");

        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("user_id", userId);
        // The issue request's body sets the same two constant values.
        messageBody.put("market_type", "gps");
        messageBody.put("user_type", "toy");
        super.setMessageBody(messageBody);

        Map<String, Object> headerMap = new ArrayMap<>();
        headerMap.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headerMap);

        super.setResultClass(NXToyRestoreResult.class);
    }
}
