/*
 * Sends one blocking HTTP request through HttpURLConnection and reports to a single callback.
 * Timeout, method and callback must be set before request is called. Each call opens its own
 * connection, reads the whole body into memory before onData, and disconnects in finally. Any
 * failure, from a malformed URL to a non-2xx status, reaches onError.
 */
package com.iflytek.idata.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Small HTTP client of the config tasks. request() runs on the caller's thread and hands the
 * answer to the callback set before it: onData with the body of a 2xx answer, onError otherwise.
 * Method 0 posts the body as a form, method 1 sends a GET with the body as the query.
 */
public class HttpRequest {

    public interface ResponseCallback {
        void onData(HttpRequest host, byte[] data);

        void onError(Exception error);
    }

    /**
     * Used for both the connect and the read timeout, in milliseconds; 20000 by default.
     */
    private int timeout = 20 * 1000;
    /**
     * 0 means a form POST; any value other than 1 also posts.
     */
    private int method = 0;
    private ResponseCallback callback;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void request(String url, String body, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            String target = url;
            // For GET, a non-empty body is appended as the query: with "a?x=1" and body "y=2" the
            // target is "a?x=1&y=2", and without a "?" the body is joined with "?".
            if (method == 1 && body != null && body.length() > 0) {
                target = url + (url.contains("?") ? "&" : "?") + body;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Caller headers are set first; the POST branch then sets Content-Type itself, which
            // replaces any value the caller gave.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (method == 1) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                // A null body posts an empty form; the body is sent as UTF-8 bytes as given, so it
                // must already be form-encoded.
                out.write((body == null ? "" : body).getBytes("utf-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // A non-2xx status is turned into an IOException so that it reaches onError through
            // the catch; a 404 gives "http status 404".
            if (code < 200 || code >= 300) {
                throw new IOException("http status " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            if (callback != null) {
                callback.onData(this, buf.toByteArray());
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            // Runs after either callback, so the connection is released on success and on failure;
            // when no callback is set, the result is simply dropped.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
