package com.callalin.core.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * String checks and conversions shared by the SDK (also the one kr.co.callalin.utility.StringUtil).
 */
public class NXStringUtil {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** True for null and for the empty string. */
    public static boolean isNull(String s) {
        // A string of only spaces does not count as null here.
        return s == null || s.length() == 0;
    }

    public static boolean isNotNull(String s) {
        return !isNull(s);
    }

    public static boolean isValidEmail(String email) {
        return isNotNull(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String fileToString(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps multi-byte characters intact when a read splits them
            // across buffers.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even when reading throws.
            inputStream.close();
        }
    }

    /** Base64 (no line breaks) of the string's UTF-8 bytes. */
    public static String stringToBase64String(String s) {
        // A null string throws NullPointerException.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
