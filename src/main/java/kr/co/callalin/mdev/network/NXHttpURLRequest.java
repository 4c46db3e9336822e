/*
 * Builds and runs one HTTP call: the constructor fixes the method, URL and timeout, setHeader
 * collects headers, and exec must come after them. exec opens the connection to the redirected
 * URL, reads the status and then the body, and reports to the delegate as it goes. The delegate
 * gets body chunks, then onComplete, or onError on an IOException. An opened connection is
 * disconnected either way.
 */
package kr.co.callalin.mdev.network;

import com.callalin.core.requestpostman.constants.NXToyServerURL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request over HttpURLConnection. exec() blocks until the answer is read and hands it to
 * the delegate, so callers run it off the main thread. The URL follows the server setting of
 * NXToyServerURL.redirect.
 */
public class NXHttpURLRequest {

    private static final int DEFAULT_TIMEOUT_SECONDS = 30;
    private static final int BUFFER_SIZE = 8192;

    private final String method;
    private final NXHttpURLRequestDelegate delegate;
    private final String url;
    private final int timeoutMillis;
    /**
     * Insertion order is kept, so headers are sent in the order they were set; setting a name
     * again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * @param timeoutSeconds connect and read timeout; zero or less keeps the default
     */
    public NXHttpURLRequest(String method, NXHttpURLRequestDelegate delegate, String url, int timeoutSeconds) {
        this.method = method;
        this.delegate = delegate;
        this.url = url;
        // For example, 0 seconds gives 30 * 1000 = 30000 ms and 10 seconds gives 10000 ms, used
        // for both connect and read.
        this.timeoutMillis = (timeoutSeconds > 0 ? timeoutSeconds : DEFAULT_TIMEOUT_SECONDS) * 1000;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void exec() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(NXToyServerURL.redirect(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            NXHttpURLRequestResult result = new NXHttpURLRequestResult();
            result.httpStatus = connection.getResponseCode();
            result.bErr = result.httpStatus >= 400;
            // HttpURLConnection's getInputStream throws for error statuses, so error answers are
            // read from the error stream instead.
            if (result.bErr) {
                result.errmsg = result.httpStatus + " " + connection.getResponseMessage();
            }
            result.bytes = readBody(result.bErr ? connection.getErrorStream() : connection.getInputStream(), connection.getContentLength());

            delegate.onComplete(result);
        } catch (IOException e) {
            // This can come after some onDataReceive calls if reading breaks midway; onComplete is
            // then not called.
            delegate.onError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private byte[] readBody(InputStream in, int totalSize) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getErrorStream can return null when there is no body; the result is then an empty array
        // with no progress calls.
        if (in == null) {
            return body.toByteArray();
        }
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
                // The buffer is reused by the next read, so each chunk gets its own copy the
                // delegate may keep.
                byte[] chunk = new byte[read];
                System.arraycopy(buffer, 0, chunk, 0, read);
                // currentSize is cumulative: for a 20000-byte body it can go 8192, 16384, 20000,
                // though reads may be shorter.
                delegate.onDataReceive(chunk, totalSize, body.size());
            }
        } finally {
            in.close();
        }
        return body.toByteArray();
    }
}
