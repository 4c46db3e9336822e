package com.callalin.platform.store.internal;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * String, base64 and JSON helpers of the store SDK.
 */
public class Utility {

    public static boolean isNullOrEmpty(String s) {
        // An empty string counts the same as null.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    /**
     * Base64 (no line wraps) of the UTF-8 bytes of the string.
     */
    public static String base64EncodeStr(String s) {
        // NO_WRAP keeps the result on one line, with no trailing newline.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not base64.
     */
    public static String base64DecodeStr(String s) {
        return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static JSONObject toJSONObject(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getUUID() {
        // A random type-4 UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }
}
