package com.lanlevel.nxsignal.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One parameter of an event in an adapter's "events_supported" list.
 */
public class NxAdapterColumnSpec {

    private String parameterName;

    public NxAdapterColumnSpec(JSONObject parameterJson) throws JSONException {
        // getString throws JSONException when "name" is missing, so the spec is not built.
        parameterName = parameterJson.getString("name");
    }

    public String getParameterName() {
        return parameterName;
    }
}
