/*
 * Builds a GET request to the enter endpoint that carries the client id in the query string
 * instead of a body. It adds the ticket header and names NXToyEnterResult as the response type.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyEnterResult;

import java.util.Map;

public class NXToyEnterRequest extends NXToyStoreRequest {

    public NXToyEnterRequest(String clientId){
        super.setMethod(NXToyRequestMethod.GET);

        // No message body is set. market_type is fixed, and client_id is concatenated directly
        // into the path string.
        super.addPathToURI("/sdk/v1/enter?market_type=gps&client_id=" + clientId);

        Map<String, Object> headerMap = new ArrayMap<>();
        headerMap.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headerMap);

        super.setResultClass(NXToyEnterResult.class);
    }
}
