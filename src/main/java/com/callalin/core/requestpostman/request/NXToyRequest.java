/*
 * Holds the parts of one outgoing request: method, URI, header map, body bytes and a result class.
 * Subclasses set the base URI in their constructors, and callers then append a path with
 * addPathToURI. Headers accumulate through putMessageHeader rather than being replaced.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyRequest {
    private NXToyRequestMethod method;
    private String requestURI;
    private Map<String, Object> messageHeader;
    private byte[] messageBody;
    private Class<? extends NXToyResult> resultClass;

    /**
     * Starts with an empty header map and GET, so a request stays a GET unless setMethod is
     * called.
     */
    public NXToyRequest() {
        messageHeader = new HashMap<>();
        method = NXToyRequestMethod.GET;
    }

    public NXToyRequestMethod getMethod() {
        return method;
    }

    public void setMethod(NXToyRequestMethod method) {
        NXLog.debug("Set Request Method : " + method);
        this.method = method;
    }

    public String getRequestURI() {
        return requestURI;
    }

    /**
     * Stores whatever NXToyServerURL.redirect returns for the given base, replacing any earlier
     * URI along with any path appended to it.
     */
    public void setURIWithoutPath(String URIWithoutPath) {
        this.requestURI = NXToyServerURL.redirect(URIWithoutPath);
    }

    public void addPathToURI(String path) {
        this.requestURI += path;
        NXLog.debug("Request URI : " + this.requestURI);
    }

    public byte[] getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(byte[] bodyParameters) {
        this.messageBody = bodyParameters;
    }

    public Map<String, Object> getMessageHeader() {
        return messageHeader;
    }

    /**
     * Merges entry by entry into the existing map, so a later call overwrites only the keys it
     * repeats; a null or empty map is ignored.
     */
    public void putMessageHeader(Map<String, Object> messageHeader) {
        if (messageHeader != null && messageHeader.size() != 0) {
            NXLog.debug("MessageHeader : \n" + messageHeader.toString());
            for (String key : messageHeader.keySet()) {
                this.messageHeader.put(key, messageHeader.get(key));
            }
        }
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    public void setResultClass(Class<? extends NXToyResult> resultClass) {
        NXLog.debug("Target result class : \n" + resultClass);
        this.resultClass = resultClass;
    }
}
