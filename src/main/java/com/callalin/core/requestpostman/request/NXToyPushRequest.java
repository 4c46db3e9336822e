/*
 * Builds push-server requests whose body is plain JSON. The constructor picks the base URI from
 * the server environment and adds a JSON Content-Type header, and setMessageBody serializes the
 * argument map to JSON bytes without encryption.
 */
package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

public class NXToyPushRequest  extends NXToyRequest {
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/json";

    private static final String LIVE_URL_WITHOUT_PATH = "https://push.example";
    private static final String ALPHA_URL_WITHOUT_PATH = "http://203.0.113.10:8080";
    private static final String QA_URL_WITHOUT_PATH = "http://qa-push.example";

    public NXToyPushRequest() {
        super();

        // Development maps to the QA host; an environment with no case here leaves the URI as the
        // base constructor set it.
        switch (NXToyServerURL.getServerEnvironments()) {
            case Live:
                super.setURIWithoutPath(LIVE_URL_WITHOUT_PATH);
                break;
            case Alpha:
                super.setURIWithoutPath(ALPHA_URL_WITHOUT_PATH);
                break;
            case Development:
                super.setURIWithoutPath(QA_URL_WITHOUT_PATH);
                break;
        }

        Map<String, Object> headers = new ArrayMap<>();
        headers.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        super.putMessageHeader(headers);
    }

    /**
     * Overloads the base byte[] setter. bodyArguments must not be null, since its toString is
     * called for the log before serialization.
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        NXLog.debug("BodyArguments : \n " + bodyArguments.toString());
        NXJsonUtil jsonUtil = new NXJsonUtil();
        byte[] messageBody = jsonUtil.toJsonString(bodyArguments).getBytes();

        super.setMessageBody(messageBody);
    }
}
