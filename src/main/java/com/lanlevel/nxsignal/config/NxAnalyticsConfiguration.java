package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics configuration settings.
 */
public class NxAnalyticsConfiguration {

    /**
     * Used for logging/filtering.
     */
    private static final String TAG = "NxAnalyticsConfiguration";

    /**
     * Map holding all the keys and values of the analytics configuration.
     */
    private Map<String, Object> config = new HashMap<String,Object>();

    /**
     * List of all the configuration errors.
     */
    private List<String> configErrors = new ArrayList<String>();

    /**
     * Map of API server URLs to be used.(api_server_url)
     */
    private Map<String, Object> apiServerURLs;


    /**
     * Creates a NxAnalyticsConfiguration
     *
     * @param jsonObject A JSONObject containing analytics configuration settings.
     */
    public NxAnalyticsConfiguration(JSONObject jsonObject) {
        // Fields are read in order and the first missing or mistyped key stops the rest, so later
        // keys never reach config and isValid() returns false.
        try {
            // Getting the URL value from the JSONObject and saving it as a Map.
            apiServerURLs = NxUtils.convertJSONObjectToMap(jsonObject.getJSONObject("api_server_url"));
            // The URL map is stored both in apiServerURLs and under "api_server_url" in config, so
            // the URLs can be read either way.
            config.put("api_server_url", apiServerURLs);

            config.put("max_log_size", jsonObject.getInt("max_log_size"));
            config.put("remote_logging", jsonObject.getBoolean("remote_logging"));
            config.put("partner_id", jsonObject.getString("partner_id"));
            config.put("app_id", jsonObject.getString("app_id"));
            // The JSON key "config_version" is stored under the different name
            // "sdk_version_config".
            config.put("sdk_version_config", jsonObject.getString("config_version"));
            config.put("error_event_channel_enabled", jsonObject.getBoolean("error_event_channel_enabled"));
        }
        // If there is an error in JSON parsing the catch is here.
        catch (JSONException e) {
            configErrors.add(e.getMessage());
            //This will be called to error log only.
            NxLogger.error(TAG, "[NxAnalyticsConfiguration] " + e.getMessage());
        }
        // Any other error while parsing is added to the configErrors list.
        catch (Exception e) {
            configErrors.add(e.getMessage());
            //This will be called to error log only.
            NxLogger.error(TAG, "[NxAnalyticsConfiguration] " + e.getMessage());
        }
    }


    /**
     * Check if the configuration is valid or not.
     *
     * @return Returns true if the configuration is valid otherwise false.
     */
    public boolean isValid() {
        return configErrors.isEmpty();
    }

    /**
     * Getting the Object from the config configuration object.
     * Returns the value stored under the given key.
     */
    public Object getConfigValue(String key) {
        // Returns null for keys that were never stored, including every key after a parse failure.
        return config.get(key);
    }


    /**
     * Returns the API server URL for the specified environment.
     *
     * @param env The environment (prod or dev) for the API server URL.
     * @return The URL string for the specified environment.
     */
    public String getApiServerUrl(String env) {

        //Converting the value from apiServerURLs based on the string.
        return apiServerURLs.get(env).toString();
    }


    /**
     * Returns the Application ID.
     *
     * @return reference to the appId
     */
    public String getAppId() {

        // Null if parsing stopped before app_id was read.
        return (String)config.get("app_id");
    }

}
