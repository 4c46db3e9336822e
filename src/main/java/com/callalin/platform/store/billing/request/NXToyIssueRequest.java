/*
 * Builds the POST request that issues a stamp for a product. User, product and client ids and an
 * issue type go in the body with fixed user and market types, and three JSON objects are sent as
 * base64 strings. The ticket header is added, and NXToyIssueResult names the response type.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.internal.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NXToyIssueRequest extends NXToyStoreRequest {

    public NXToyIssueRequest(String userId, String itemId, String clientId, JSONObject gameMetaData,
                             JSONObject stampMetaData, JSONObject stampPayloadData, String issueType){
        super.setMethod(NXToyRequestMethod.POST);

        super.addPathToURI("/sdk/v1/issue");

        // Each JSON object is serialised with toString and then base64-encoded by Utility, so none
        // of the three may be null. stampMetaData ends up under the service_payload key, not under
        // a stamp key.
        String encodedGameMetaData= Utility.base64EncodeStr(gameMetaData.toString());
        String encodedContentsInformation= Utility.base64EncodeStr(stampMetaData.toString());
        String encodedStampPayloadData= Utility.base64EncodeStr(stampPayloadData.toString());

        Map<String, Object> messageBodyMap = new HashMap<>();
        messageBodyMap.put("user_id", userId);
        // user_type and market_type are constants here, and the restore request sets the same two
        // values.
        messageBodyMap.put("user_type","toy");
        messageBodyMap.put("market_type", "gps");
        messageBodyMap.put("product_id", itemId);
        messageBodyMap.put("client_id", clientId);
        messageBodyMap.put("issue_type", issueType);
        messageBodyMap.put("game_meta", encodedGameMetaData);   // JSON base64encoding 으로
        messageBodyMap.put("service_payload", encodedContentsInformation);
        messageBodyMap.put("stamp_payload", encodedStampPayloadData);

        super.setMessageBody(messageBodyMap);

        Map<String, Object> headerMap = new ArrayMap<>();
        headerMap.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(headerMap);

        super.setResultClass(NXToyIssueResult.class);
    }
}
