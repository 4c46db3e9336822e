package com.callalin.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON through Gson. fromObject throws on text that is not JSON of the asked type.
 */
public class NXJsonUtil {

    /**
     * One instance is shared, since Gson is thread-safe.
     */
    private static final Gson gson = new Gson();

    public NXJsonUtil() {
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromObject(String json, Class<T> classOfT) {
        // The cast picks the Type overload instead of calling this method again.
        return fromObject(json, (Type) classOfT);
    }

    public static <T> T fromObject(String json, Type typeOfT) {
        // Malformed text throws JsonSyntaxException here.
        T object = gson.fromJson(json, typeOfT);
        // Gson gives null for the text "null" (and for blank text); callers read fields at once.
        if (object == null) {
            throw new JsonParseException("No JSON value in : " + json);
        }
        return object;
    }
}
