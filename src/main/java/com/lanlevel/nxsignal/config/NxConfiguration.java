/*
 * Parses the analytics part first, then each adapter in array order, recording a message for each
 * part that fails instead of throwing. A missing or wrongly typed key raises JSONException, which
 * stops parsing there and adds its message as the last error.
 */
package com.lanlevel.nxsignal.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole configuration: {"analytics_configuration":{...},"adapters":[{...},...]}. It is valid
 * only when every part parsed; the adapter configurations are keyed by adapter_identifier.
 */
public class NxConfiguration {

    private NxAnalyticsConfiguration analyticsConfiguration = null;
    private Map<String, NxAdapterConfiguration> adapterConfigurations = new HashMap<String, NxAdapterConfiguration>();
    private List<String> errors = new ArrayList<String>();

    public NxConfiguration(JSONObject configJson) {
        try {
            analyticsConfiguration = new NxAnalyticsConfiguration(configJson.getJSONObject("analytics_configuration"));
            if (!analyticsConfiguration.isValid()) {
                errors.add("analytics_configuration is not valid");
            }

            JSONArray adapters = configJson.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                NxAdapterConfiguration adapterConfiguration = new NxAdapterConfiguration(adapters.getJSONObject(i));
                if (!adapterConfiguration.isValid()) {
                    // The index is zero-based, so the third entry reports as 2; an invalid adapter
                    // is kept out of the map.
                    errors.add("adapter configuration " + i + " is not valid");
                } else {
                    // put replaces an earlier entry with the same identifier, so the last one in
                    // the array wins.
                    adapterConfigurations.put(adapterConfiguration.getAdapterIdentifier(), adapterConfiguration);
                }
            }
        } catch (JSONException e) {
            // Adapters parsed before the exception stay in the map even though isValid() is now
            // false.
            errors.add(e.getMessage());
        }
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        // The list itself, not a copy; adding to it makes isValid() false.
        return errors;
    }

    public NxAnalyticsConfiguration getAnalyticsConfiguration() {
        return analyticsConfiguration;
    }

    public Map<String, NxAdapterConfiguration> getAdapterConfigurations() {
        return adapterConfigurations;
    }

    public NxAdapterConfiguration getAdapterConfiguration(String adapterName) {
        return adapterConfigurations.get(adapterName);
    }
}
