/*
 * Events travel two ways: toEventJSON wraps only the parameters map for sending, while toString
 * and the JSONObject constructor round-trip all four fields for storage. The key constants are
 * shared by both directions, so renaming one breaks reading back events already stored.
 */
package com.lanlevel.nxsignal.event;

import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stamped event. toEventJSON() is the object sent to the server; toString() is the stored
 * form (type, priority, parameters, extras) that NxEvent(JSONObject) reads back.
 */
public class NxEvent {

    private static final String KEY_EVENT_TYPE = "event_type";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_PARAMETERS = "parameters";
    private static final String KEY_EXTRAS = "extras";

    private String eventType;
    private int priority;
    private Map<String, Object> parameters;
    private Map<String, Object> extras;

    public NxEvent(String eventType, int priority, Map<String, Object> parameters, Map<String, Object> extras) {
        this.eventType = eventType;
        this.priority = priority;
        // Null parameters become an empty map so both JSON methods always have one to wrap; null
        // extras stay null, and toString then leaves their key out.
        this.parameters = parameters != null ? parameters : new HashMap<String, Object>();
        this.extras = extras;
    }

    public NxEvent(JSONObject raw) throws JSONException {
        eventType = raw.getString(KEY_EVENT_TYPE);
        priority = raw.getInt(KEY_PRIORITY);
        // parameters must be present in the stored form or JSONException is thrown, whereas extras
        // is optional and reads back as null.
        parameters = NxUtils.convertJSONObjectToMap(raw.getJSONObject(KEY_PARAMETERS));
        extras = raw.has(KEY_EXTRAS) ? NxUtils.convertJSONObjectToMap(raw.getJSONObject(KEY_EXTRAS)) : null;
    }

    public String getEventType() {
        return eventType;
    }

    public int getPriority() {
        return priority;
    }

    public JSONObject toEventJSON() {
        // Event type, priority and extras are not sent; only what is in parameters goes out.
        return new JSONObject(parameters);
    }

    @Override
    public String toString() {
        JSONObject stored = new JSONObject();
        try {
            stored.put(KEY_EVENT_TYPE, eventType);
            stored.put(KEY_PRIORITY, priority);
            stored.put(KEY_PARAMETERS, new JSONObject(parameters));
            if (extras != null) {
                stored.put(KEY_EXTRAS, new JSONObject(extras));
            }
        } catch (JSONException e) {
            // Only a NaN or infinite number can fail here; the rest is still returned.
        }
        return stored.toString();
    }
}
