// Part of the stand-in for the game's servers (see ToyStubServer): one request as a route sees it.
package com.callalin.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * The request, already decoded: Bolt bodies and npparams decrypted, JSON bodies parsed, form
 * bodies and the query split into params.
 */
public final class Call {

    /** The npsn header of a Bolt request (0 when absent). */
    public final long npsn;
    /** The decrypted npparams header of a Bolt request (svcID, npToken, os, sdkVer, appVersionNumber); empty otherwise. */
    public final JsonObject npparams;
    /** The JSON body (decrypted for Bolt); empty when the body is not a JSON object. */
    public final JsonObject json;
    /** Query and form parameters. */
    public final Map<String, String> params;
    /** The body as it arrived (still encrypted for Bolt). */
    public final byte[] body;
    public final ToyStubState state;
    private final Map<String, List<String>> headers;

    Call(long npsn, JsonObject npparams, JsonObject json, Map<String, String> params,
         byte[] body, Map<String, List<String>> headers, ToyStubState state) {
        this.npsn = npsn;
        this.npparams = npparams;
        this.json = json;
        this.params = params;
        this.body = body;
        this.headers = headers;
        this.state = state;
    }

    /** A header value (names are case-insensitive), or null. */
    public String header(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    /** A value from the JSON body (as text) or else from the params; null when absent. */
    public String param(String name) {
        JsonElement element = json.get(name);
        if (element != null && !element.isJsonNull()) {
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        return params.get(name);
    }

    public int intParam(String name, int defaultValue) {
        String value = param(name);
        return value == null || value.isEmpty() ? defaultValue : (int) Double.parseDouble(value);
    }

    /** The npToken of the npparams header, or null. */
    public String npToken() {
        JsonElement element = npparams.get("npToken");
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
