/*
 * Builds store requests that send form-urlencoded data. The constructor picks the base URI by
 * server environment and sets the form Content-Type header. setMessageBody turns the argument map
 * into key=value pairs only for non-GET methods, so setMethod must be called before it.
 */
package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyServerURL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NXToyStoreRequest extends NXToyRequest {

    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/x-www-form-urlencoded";
    public static final String X_TOY_TICKET_HEADER_FIELD_NAME = "X-Toy-Ticket";
    private static final String CHARSET_HEADER_FIELD_VALUE = "UTF-8";

    public static final String LIVE_URL_WITHOUT_PATH = "https://stamp.example";
    public static final String ALPHA_URL_WITHOUT_PATH = "http://alpha-stamp.example";
    public static final String DEV_URL_WITHOUT_PATH = "";

    public NXToyStoreRequest() {
        super();

        switch (NXToyServerURL.getServerEnvironments()) {
            case Live:
                super.setURIWithoutPath(LIVE_URL_WITHOUT_PATH);
                break;
            case Alpha:
                super.setURIWithoutPath(ALPHA_URL_WITHOUT_PATH);
                break;
            case Development:
                super.setURIWithoutPath(DEV_URL_WITHOUT_PATH);
                break;
        }

        Map<String, Object> headers = new ArrayMap<>();
        headers.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        super.putMessageHeader(headers);
    }

    /**
     * Returns without touching the body for GET or for a null map, which leaves any earlier body
     * in place.
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        if (getMethod() == NXToyRequestMethod.GET) {
            return;
        }
        if (bodyArguments == null) {
            return;
        }
        byte[] messageBody = null;

        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Each key and value is URL-encoded as UTF-8 and followed by '&'. For example, a map
            // with a→"x y" and b→"1", iterated in that order, gives "a=x+y&b=1&". Values must be
            // Strings because of the cast.
            for(Map.Entry<String, Object> entry : bodyArguments.entrySet())
            {
                stringBuilder.append(URLEncoder.encode(entry.getKey(), CHARSET_HEADER_FIELD_VALUE));
                stringBuilder.append('=');
                stringBuilder.append(URLEncoder.encode((String)entry.getValue(), CHARSET_HEADER_FIELD_VALUE));
                stringBuilder.append('&');
            }
            messageBody = stringBuilder.toString().getBytes();
        } catch (UnsupportedEncodingException ex) { }

        super.setMessageBody(messageBody);
    }
}
