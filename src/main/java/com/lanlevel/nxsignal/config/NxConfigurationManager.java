package com.lanlevel.nxsignal.config;

import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the holder and constructor class for the configuration.
 * The configuration is created programmatically during setup.
 * This shall be a singleton.
 */
public class NxConfigurationManager {
    /**
     * Default configuration version.
     */
    private static final String CONFIG_VERSION = "0.0.0.0";

    /**
     * Singleton instance of this class.
     */
    private static NxConfigurationManager sharedInstance = null;

    /**
     * Present loaded configuration for the analytics.
     */
    private NxConfiguration configuration = null;

    /**
     * Boolean state setting to verify if the analytics is ready or not.
     */
    private boolean isReady = false;

    /**
     * Used for logging/filtering purposes.
     */
    private static final String TAG = "NxConfigurationManager";

    /**
     * Create a new instance of the NxConfigurationManager.
     * this shall not be allowed initiating directly from the outside of the class.
     */
    private NxConfigurationManager(){
        //Make sure the configuration is null at the start.
        configuration = null;
    }

    /**
     * Create this as a singleton.
     * This returns a synchronized instance of the NxConfigurationManager.
     *
     * @return Returns a singleton instance of the NxConfigurationManager.
     */
    public static synchronized NxConfigurationManager getInstance() {
        // The method is synchronized, so concurrent first calls create only one instance.
        if(sharedInstance == null) {
            sharedInstance = new NxConfigurationManager();
        }

        return sharedInstance;
    }

    /**
     * Builds the configuration that will be used.
     * The game ID and partner ID are taken from the passed-in config if present,
     * otherwise from the signal options; the configuration is then created programmatically.
     *
     * @param signalOptions Signal options passed in during initialization of the
     * analytics.
     */
    public void setup(NxSignalOptions signalOptions) {

        //Get the config out of the signal options first and save it.
        String configString = signalOptions.getConfig();
        // Both IDs start null, and only app_id and partner_id are taken from a passed-in config;
        // everything else in it is discarded because configJson is rebuilt below.
        String gameId = null;
        String partnerId = null;
        JSONObject configJson;

        //If the the string was null or if it is empty.
        if (NxUtils.isNullOrEmptyString(configString)) {
            NxLogger.info(TAG,"[setup] no config passed-in. Config will be created programmatically");
        }
        else {
            NxLogger.info(TAG, "[setup] use the passed-in config");

            try {
                //Pass the string to be translated to JSONObject.
                configJson = new JSONObject(configString);
                JSONObject analyticsConfiguration = configJson.getJSONObject("analytics_configuration");
                // A non-string app_id or partner_id throws ClassCastException, which the
                // JSONException catch does not handle, so it propagates out of setup.
                gameId = (String)analyticsConfiguration.get("app_id");
                partnerId = (String)analyticsConfiguration.get("partner_id");

            } catch(JSONException e) {
                //This will be called to error log only.
                NxLogger.error(TAG, "[setup] Failed to convert passed-in config to JSONObject. %s", e.getMessage());
            }
        }

        // If the game Id was null, check NxSignalOptions for game_id.
        if (NxUtils.isNullOrEmptyString(gameId) && !NxUtils.isNullOrEmptyString(signalOptions.getGame_id())) {
            // Options are consulted only when the passed-in config gave no game ID, so the config
            // value takes precedence.
            gameId = signalOptions.getGame_id();
        }

        // If gameID was available, then configuration continues.
        if (!NxUtils.isNullOrEmptyString(gameId)) {
            // If the partner ID was null, then get partner from the signalOption.
            if (NxUtils.isNullOrEmptyString(partnerId) && !NxUtils.isNullOrEmptyString(signalOptions.getPartner_id())) {
                // Partner ID precedence is passed-in config, then options, then a value derived
                // from the game ID.
                partnerId = signalOptions.getPartner_id();
            }
            // Again if partner ID is null, create a partner ID for it using the gameID.
            if (NxUtils.isNullOrEmptyString(partnerId)) {
                partnerId = NxUtils.createPartnerIdForAppId(gameId);
            }
            try {
                // Create a new default config.
                configJson = new JSONObject();

                // Creating keys and adding them to the outer JSONObject.
                JSONObject analyticsConfigurationJson = new JSONObject();
                analyticsConfigurationJson.put("partner_id", partnerId);
                analyticsConfigurationJson.put("app_id", gameId);
                analyticsConfigurationJson.put("error_event_channel_enabled", true);
                // These defaults must satisfy every key NxAnalyticsConfiguration requires, or the
                // configuration is marked invalid.
                analyticsConfigurationJson.put("max_log_size", 10240);
                analyticsConfigurationJson.put("remote_logging", false);
                analyticsConfigurationJson.put("config_version", CONFIG_VERSION);
                //Adding the analytics configuration to the JSONObject.
                configJson.put("analytics_configuration", analyticsConfigurationJson);

                JSONObject apiServerUrls = new JSONObject();
                apiServerUrls.put("prod", NXToyServerURL.redirect("https://api.analytics.vendor.example/"));
                apiServerUrls.put("dev", NXToyServerURL.redirect("https://api-dev.analytics.vendor.example/"));
                //Adding the url values to the analytics configuration.
                analyticsConfigurationJson.put("api_server_url", apiServerUrls);

                //Storing the signal adapter JSON.
                JSONObject nxSignalAdapterJSON = new JSONObject();
                // Adapter JSON needs adapter_identifier, enabled and logging_level, because
                // NxAdapterConfiguration reads all three as required fields.
                nxSignalAdapterJSON.put("adapter_identifier", "nxsignal");
                nxSignalAdapterJSON.put("enabled", true);
                nxSignalAdapterJSON.put("logging_level", "debug");

                //Storing Data in to the signal adapter JSONObject.
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("high_priority_threshold", 10);
                dataJSON.put("batch_compression_level", -1);
                dataJSON.put("batch_compression_enabled", false);
                dataJSON.put("high_priority_events_droppable", true);
                // Read as an Integer by getMaxEventsPerBatchSend, whose default is the same 30.
                dataJSON.put("max_events_per_batch_send", 30);
                dataJSON.put("event_storage_limit", 10240);

                JSONObject eventProcessingTriggersJSON = new JSONObject();
                //Store these values in the eventProcessingTriggersJSON.
                eventProcessingTriggersJSON.put("send_cooldown", 1);
                // The values 1, 20 and 60 match the fallback defaults in the
                // NxAdapterConfiguration getters.
                eventProcessingTriggersJSON.put("number_of_events_in_queue_flush_threshold", 20);
                eventProcessingTriggersJSON.put("max_acceptable_queue_size", 100);
                eventProcessingTriggersJSON.put("time_till_batch_sending_to_server", 60);

                JSONArray triggerEventsJSON = new JSONArray();
                //adding data to the JSONArray.
                triggerEventsJSON.put("launch_f");
                triggerEventsJSON.put("purchase_f");
                //adding the trigger events to the eventProcessing.
                eventProcessingTriggersJSON.put("trigger_events", triggerEventsJSON);
                // Nested under data so it lands in configurationData under
                // "event_processing_triggers", where the trigger getters look it up.
                dataJSON.put("event_processing_triggers", eventProcessingTriggersJSON);
                //Event Processing Trigger added to the data JSON.

                //adding dataJSON to the signal adapter. (this finishes generating the signal adapter initialization)
                nxSignalAdapterJSON.put("data", dataJSON);

                //Add the adapter initialization to the configJson.
                JSONArray adapters = new JSONArray();
                adapters.put(nxSignalAdapterJSON);
                configJson.put("adapters", adapters);

                //Creating and adding new configuration to the manager.
                NxConfiguration newConfiguration = new NxConfiguration(configJson);

                //If the configuration was not parsed correctly. Set it to null.
                if (!newConfiguration.isValid()) {
                    // An invalid configuration clears any earlier one, so calling setup again can
                    // turn a ready manager not ready.
                    NxLogger.error(TAG, "[setup] Config is not valid");

                    //If configuration was not valid, log the list of errors.
                    List<String> errors = newConfiguration.getErrors();
                    //Log all the parse errors during NxConfiguration creation.
                    for (int i=0; i < errors.size(); i++){
                        NxLogger.verbose(TAG, errors.get(i));
                    }
                    //Clear up the configuration object and make it null.
                    configuration = null;
                }
                else {
                    //Configuration is now ready and usable.
                    configuration = newConfiguration;
                    NxLogger.info(TAG, "[setup] Config loaded.");
                }
            }
            // To handle error during the configuration creation.
            catch (JSONException e) {
                // On an exception, configuration keeps its previous value, so isReady may still
                // become true from an earlier setup.
                NxLogger.error(TAG, "[setup] Error creating config JSONObject. %s", e.getMessage());
            }
            catch (NullPointerException e){
                NxLogger.error(TAG, "[setup] Config is null. %s", e.getMessage());
            }
        }
        else {
            // Without a game ID no configuration is built and configuration is left unchanged.
            NxLogger.fatal(TAG, "[setup] Cannot retrieve gameId anywhere!");
        }

        // isReady mirrors whether configuration is non-null after this call.
        if (configuration != null) {
            //Configuration is ready and usable.
            this.isReady = true;
            NxLogger.info(TAG,"[setup] NxConfigurationManager setup finished. Manager is ready and configuration is valid.");
        }
        else {
            //Configuration is not valid
            this.isReady = false;
            NxLogger.fatal(TAG,"[setup] NxConfigurationManager is NOT ready. Configuration is null.");
        }
    }

    /**
     * Returns the configuration object.
     *
     * @return this configuration
     */
    public NxConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns whether the configuration manager is ready.
     *
     * @return true if ready otherwise false.
     */
    public boolean isReady() {
        return isReady;
    }

}
