package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration settings for an adapter.
 */
public class NxAdapterConfiguration {

    /**
     * Used for logging / filtering.
     */
    private static final String TAG = "NxAdapterConfiguration";

    /**
     * Stores any errors encountered during the parsing of the configuration.
     */
    private ArrayList configErrors = new ArrayList<String>();

    /**
     * Unique identifier for the adapter.
     */
    private String adapterIdentifier;

    /**
     * If this adapter is enabled or not.
     */
    private boolean enabled;

    /**
     * Logging verbosity level.
     */
    private String loggingLevel;

    /**
     * Adapter specific configuration data that can be accessed with a key.
     */
    private Map<String,Object> configurationData = new HashMap<String,Object>();

    /**
     * The supported events, event keys, and column specifications.
     */
    private Map<String, Map<String, NxAdapterColumnSpec>> supportedEvents = new HashMap<String, Map<String,NxAdapterColumnSpec>>();


    /**
     * Creates a NxAdapterConfiguration object.
     *
     * @param adapterConfigJson A JSONObject containing adapter configuration settings.
     */
    public NxAdapterConfiguration(JSONObject adapterConfigJson) {
        // One try block wraps all parsing, so the first failure stops it and leaves later fields
        // unset; isValid() then reports false because the message was added to configErrors.
        try {
            adapterIdentifier = adapterConfigJson.getString("adapter_identifier");
            enabled = adapterConfigJson.getBoolean("enabled");
            loggingLevel = adapterConfigJson.getString("logging_level");

            // "data" is optional; without it configurationData stays empty and the getters below
            // fall back to their defaults.
            if (adapterConfigJson.has("data")) {
                JSONObject dataJson = adapterConfigJson.getJSONObject("data");
                Iterator<String> adapterConfigItr = dataJson.keys();
                while (adapterConfigItr.hasNext()) {
                    String dataName = adapterConfigItr.next();
                    // Skip over ios specific data.
                    if (dataName.equalsIgnoreCase("ios_data")) {
                        continue;
                    }
                    if (!dataName.equalsIgnoreCase("android_data")) {
                        Object value = dataJson.get(dataName);
                        configurationData.put(dataName, value);
                    }
                    // If Android data(android_data JSONObject), put everything in the android_data
                    else {
                        // Keys inside android_data are flattened into the same map as top-level
                        // data keys, so a duplicate name keeps whichever value is put last in
                        // iteration order, and JSONObject key order is not fixed.
                        JSONObject androidAdapterData = dataJson.getJSONObject("android_data");
                        Iterator<String> androidDataItr = androidAdapterData.keys();
                        while (androidDataItr.hasNext()) {
                            String androidAdapterDataName = androidDataItr.next();
                            Object value = androidAdapterData.get(androidAdapterDataName);
                            configurationData.put(androidAdapterDataName,value);

                            //If android_package(adapter package class name) is available, load class here.
                            if (androidAdapterDataName.equalsIgnoreCase("android_package")
                                && value != null) {
                                // A non-string android_package value throws ClassCastException
                                // here, which the outer generic catch records as a config error.
                                String androidPackageName = (String)value;
                                try{
                                    // Only checks that the class can be loaded; a missing class is
                                    // logged as a warning and does not make the configuration
                                    // invalid.
                                    Class.forName(androidPackageName);
                                }
                                catch(ClassNotFoundException e) {
                                    NxLogger.warn(TAG,"[NxAdapterConfiguration] Adapter Class Not Found" + e.getMessage());
                                }
                            }
                        }
                    }
                }
            }

            if (adapterConfigJson.has("events_supported")) {
                JSONObject eventsJson = adapterConfigJson.getJSONObject("events_supported");
                Iterator<String> eventNameItr = eventsJson.keys();
                while (eventNameItr.hasNext()) {
                    String eventName = eventNameItr.next();
                    // Every event entry must be an object with a "parameters" array, or parsing
                    // stops with a JSONException.
                    JSONObject parameterJson = eventsJson.getJSONObject(eventName);
                    JSONArray parametersJsonArray = parameterJson.getJSONArray("parameters");

                    HashMap<String, NxAdapterColumnSpec> eventParametersMap = new HashMap<String,NxAdapterColumnSpec>();
                    // For all the parameters of each event in the JSONObject, save them in the eventParametersMap (Map <parameterName as key, NxAdapterColumnSpec Object>)
                    for (int parameterIndex=0; parameterIndex < parametersJsonArray.length(); parameterIndex++) {
                        NxAdapterColumnSpec adapterColumnSpec = new NxAdapterColumnSpec(parametersJsonArray.getJSONObject(parameterIndex));
                        // Two parameters with the same name overwrite each other, so the later
                        // array entry wins.
                        eventParametersMap.put(adapterColumnSpec.getParameterName(), adapterColumnSpec);
                    }
                    // Save the eventParametersMap under the event name as the key of the supportedEvents Map.
                    supportedEvents.put(eventName, eventParametersMap);
                }
            }
        }
        // If there is an error in JSON parsing, the catch is here.
        catch (JSONException e) {
            // JSONException is caught before Exception, so both paths record the message and log
            // the same way.
            configErrors.add(e.getMessage());
            //This will be called to error log only.
            NxLogger.error(TAG, "[NxAdapterConfiguration] " + e.getMessage());
        }
        // Any other error while parsing is added to the configErrors list.
        catch (Exception e) {
            configErrors.add(e.getMessage());
            //This will be called to error log only.
            NxLogger.error(TAG, "[NxAdapterConfiguration] " + e.getMessage());
        }
    }


    /**
     * Is the configuration valid or not.
     *
     * @return true if the configuration is valid otherwise false.
     */
    public boolean isValid(){
        return configErrors.isEmpty();
    }

    /**
     * Returns the adapter identifier.
     *
     * @return adapter identifier
     */
    public String getAdapterIdentifier(){
        return adapterIdentifier;
    }

    /**
     * Is the adapter enabled.
     *
     * @return true if the adapter is enabled otherwise false.
     */
    public boolean isEnabled(){
        return enabled;
    }

    /**
     * Returns the logging level setting value.
     *
     * @return logging level setting
     */
    public String getLoggingLevel(){
        return loggingLevel;
    }

    /**
     * Returns the configuration data for the adapter.
     *
     * @return configuration data.
     */
    public Map<String, Object> getConfigurationData() {
        return this.configurationData;
    }

    /**
     * Returns the supported events for the adapter.
     *
     * @return supported events.
     */
    public Map<String, Map<String, NxAdapterColumnSpec>> getSupportedEvents() {
        return supportedEvents;
    }

    /**
     * Returns the max number of events in queue flush
     * threshold trigger.
     *
     * @return max flush queue size.
     */
    public int getFlushMaxQueue() {

        // Stored as a JSONObject because the data values are kept as parsed; if the key is absent
        // this is null and the default below is kept.
        JSONObject eventProcessingTriggerJson = (JSONObject)configurationData.get("event_processing_triggers");
        // Default used when the trigger object or the key is missing, or the value is not an
        // int.
        int numberOfEventsInQueueFlushThreshold = 20;

        try {
            // Getting the specific key value from the JSONObject.
            if (eventProcessingTriggerJson != null) {
                numberOfEventsInQueueFlushThreshold = eventProcessingTriggerJson.getInt("number_of_events_in_queue_flush_threshold");
            }
        }
        catch (JSONException e) {
            //This will be called to error log only.
            NxLogger.error(TAG,"[getFlushMaxQueue] Error obtaining %s due to %s. Using default value %d", "number_of_events_in_queue_flush_threshold", e.getMessage(), numberOfEventsInQueueFlushThreshold);
        }

        return numberOfEventsInQueueFlushThreshold;
    }


    /**
     * Returns whether the event type is one of the flush trigger events.
     *
     * @param eventType The event type key.
     *
     * @return true if the event type is a trigger event otherwise false.
     */
    public boolean isFlushTrigger(String eventType) {

        JSONObject eventProcessingTriggerJson = (JSONObject)configurationData.get("event_processing_triggers");
        if (eventProcessingTriggerJson == null) {
            return false;
        }
        // If trigger_events is missing, this stays null and false is returned.
        JSONArray eventTriggersJson = null;
        // Will receive the trigger event types inside of trigger_events.
        try {
            eventTriggersJson = eventProcessingTriggerJson.getJSONArray("trigger_events");
        } catch (JSONException e) {
            //This will be called to error log only.
            NxLogger.error(TAG,"[isFlushTrigger] Error obtaining %s from JSONObject.", "trigger_events");
        }
        if (eventTriggersJson == null) {
            return false;
        }
        //Convert JSONArray to the List.
        List triggers = NxUtils.convertJSONArrayToList(eventTriggersJson);
        //Convert the list to a Set for the lookup.
        Set<String> triggerEvents = new HashSet<String>(triggers);

        // Exact, case-sensitive match; the built-in default config lists "launch_f" and
        // "purchase_f".
        return triggerEvents.contains(eventType);
    }


    /**
     * The maximum number of events to send
     * per batch sending.
     *
     * @return max events per batch.
     */
    public int getMaxEventsPerBatchSend() {

        //Get the specific value from the configuration data; 30 in default, as the built-in config sets.
        Integer maxEventsPerBatch = (Integer)configurationData.get("max_events_per_batch_send");

        return maxEventsPerBatch != null ? maxEventsPerBatch : 30;
    }


    /**
     * Returns the time in seconds before
     * a batch of events are sent to the endpoint.
     *
     * @return time in seconds before batch sending occurs.
     */
    public int getTimeTillBatchSendingToServer() {

        // Same null rule as getFlushMaxQueue: a missing "event_processing_triggers" object keeps
        // the default.
        JSONObject eventProcessingTriggerJson = (JSONObject)configurationData.get("event_processing_triggers");
        //60 Seconds in default.
        int timeTillBatchSendingSeconds = 60;

        try {
            // Value is in seconds; the default of 60 applies when the object or nested key is
            // missing or not an int.
            if (eventProcessingTriggerJson != null) {
                timeTillBatchSendingSeconds = eventProcessingTriggerJson.getInt("time_till_batch_sending_to_server");
            }
        }
        catch (JSONException e) {
            NxLogger.error(TAG,"[getTimeTillBatchSendingToServer] Error obtaining %s due to %s Using default value %d", "time_till_batch_sending_to_server", e.getMessage(), timeTillBatchSendingSeconds);
        }

        return timeTillBatchSendingSeconds;
    }


    /**
     * The rate in seconds that events in the event queue are checked and sent
     * if any trigger thresholds are met.
     *
     * @return send cooldown rate in seconds.
     */
    public int getSendCooldown() {

        // Same null rule as the other trigger getters.
        JSONObject eventProcessingTriggerJson = (JSONObject)configurationData.get("event_processing_triggers");

        //1 Second in default.
        int sendCooldownSeconds = 1;

        try {
            // Interval in seconds between queue checks; default 1.
            if (eventProcessingTriggerJson != null) {
                sendCooldownSeconds = eventProcessingTriggerJson.getInt("send_cooldown");
            }
        }
        catch (JSONException e) {
            NxLogger.error(TAG,"[getSendCooldown] Error obtaining %s due to %s Using default value %d", "send_cooldown", e.getMessage(), sendCooldownSeconds);
        }

        return sendCooldownSeconds;
    }

}
