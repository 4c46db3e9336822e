/*
 * Volley request that gives the undecoded body bytes to one listener on success and lets
 * getHeaders choose the body Content-Type. Volley calls parseNetworkResponse off the main thread
 * to wrap the bytes, then deliverResponse, which forwards them to the listener.
 */
package com.callalin.core.requestpostman.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Volley request whose answer is the raw body bytes.
 */
public class NXToyByteArrayRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;

    public NXToyByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The cache entry is built from the response headers, so Volley's caching rules apply to
        // the raw bytes as well.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    /**
     * The Content-Type a request puts in its headers, so Volley does not send a second one.
     */
    @Override
    public String getBodyContentType() {
        try {
            Map<String, String> headers = getHeaders();
            // A null header map, a missing entry or an AuthFailureError all fall back to Volley's
            // default content type.
            if (headers != null && headers.get("Content-Type") != null) {
                return headers.get("Content-Type");
            }
        } catch (AuthFailureError ignored) {
        }
        return super.getBodyContentType();
    }
}
