/*
 * A single JSON POST run on an executor thread: run() sends the body, records the status and the
 * response text, then disconnects and calls the handler on that same thread. Any exception, from
 * connecting through reading the body, leaves status 0 and valid false, which routes to the
 * failure callback; any HTTP status whose body is read in full counts as success.
 */
package com.lanlevel.nxsignal.networking;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One JSON POST. getTaskUrl() is the URL exactly as given; the companion data is handed back
 * untouched to the handler.
 */
public class NxHttpTask implements Runnable {

    private static final String TAG = "NxHttpTask";
    /**
     * Applied to connecting and to each read separately, so a slow response can take longer in
     * total.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final String taskUrl;
    private final String jsonBody;
    private final NxHttpTaskHandler handler;
    private final Object companionData;

    /**
     * Written on the worker thread and read by the handler or other threads, hence volatile; they
     * hold 0, null and false until run() sets them.
     */
    private volatile int statusCode = 0;
    private volatile String stringBody = null;
    private volatile boolean valid = false;

    NxHttpTask(String taskUrl, String jsonBody, NxHttpTaskHandler handler, Object companionData) {
        this.taskUrl = taskUrl;
        this.jsonBody = jsonBody;
        this.handler = handler;
        this.companionData = companionData;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(taskUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // A null body is sent as zero bytes rather than failing.
            byte[] body = (jsonBody != null ? jsonBody : "").getBytes(StandardCharsets.UTF_8);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            statusCode = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for statuses of 400 and up, so their
            // bodies come from the error stream.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            stringBody = readAll(in);
            valid = true;
        } catch (Exception e) {
            NxLogger.error(TAG, "[run] POST %s failed: %s", taskUrl, e.toString());
            // Reset because a status may already have been read before the body read failed.
            statusCode = 0;
            valid = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (handler == null) {
            return;
        }
        if (valid) {
            handler.handleSuccessfulHttpTaskCallback(this);
        } else {
            handler.handleFailedHttpTaskCallback(this);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            // getErrorStream returns null when the server sent no error body; that becomes an
            // empty string.
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    /**
     * The HTTP status, or 0 when no response came.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public String getStringBody() {
        return stringBody;
    }

    public Object getCompanionData() {
        return companionData;
    }

    /**
     * True when a response came.
     */
    public boolean isValid() {
        return valid;
    }
}
