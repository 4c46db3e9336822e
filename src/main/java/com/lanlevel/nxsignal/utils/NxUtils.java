package com.lanlevel.nxsignal.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers of the analytics module: JSON to Java collections, null filtering and ids.
 */
public class NxUtils {

    /**
     * Returns a new mutable map without the null-valued entries of {@code in} (null gives an
     * empty map); the keys left out are added to {@code nullKeysOut} when it is given.
     */
    public static Map<String, Object> clearNulls(Map<String, Object> in, List<Object> nullKeysOut) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (in == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : in.entrySet()) {
            Object value = entry.getValue();
            // JSONObject.NULL is a single shared object, so it is matched by identity. It stands
            // for JSON null and is dropped like a Java null.
            if (value == null || value == JSONObject.NULL) {
                if (nullKeysOut != null) {
                    nullKeysOut.add(entry.getKey());
                }
            } else {
                result.put(entry.getKey(), value);
            }
        }
        return result;
    }

    /**
     * Converts an array to a list, nested objects to maps and arrays to lists; null gives an
     * empty list.
     */
    public static List convertJSONArrayToList(JSONArray array) {
        List<Object> result = new ArrayList<Object>();
        if (array == null) {
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            // opt is used for its lenient lookup, though i always stays within the array's length
            // here.
            result.add(convertJSONValue(array.opt(i)));
        }
        return result;
    }

    /**
     * Converts an object to a map, nested objects to maps and arrays to lists; JSON null becomes
     * null and a null object gives an empty map.
     */
    public static Map<String, Object> convertJSONObjectToMap(JSONObject object) throws JSONException {
        Map<String, Object> result = new HashMap<String, Object>();
        if (object == null) {
            return result;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get throws for a missing key, but every key here comes from keys(), so it is always
            // present.
            result.put(key, convertJSONValue(object.get(key)));
        }
        return result;
    }

    /**
     * Objects and arrays are converted recursively. Strings, numbers and booleans are returned
     * unchanged.
     */
    private static Object convertJSONValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            try {
                return convertJSONObjectToMap((JSONObject) value);
            } catch (JSONException e) {
                return null;
            }
        }
        if (value instanceof JSONArray) {
            return convertJSONArrayToList((JSONArray) value);
        }
        return value;
    }

    public static boolean isNullOrEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The partner id used when neither the configuration nor the options give one: the app id
     * itself.
     */
    public static String createPartnerIdForAppId(String appId) {
        return appId;
    }

    /**
     * True when the app runs inside the Unity player.
     */
    public static boolean isUnity() {
        try {
            // Only whether the class can be found matters. Loading it also runs its static
            // initializer.
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Gives the whole trace, causes included, as printStackTrace prints it.
     */
    public static String getStackTraceAsString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
