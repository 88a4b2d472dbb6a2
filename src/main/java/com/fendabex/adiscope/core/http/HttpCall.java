/*
 * Runs one HTTP request described by a RequestInfo against the settings of its RestClient, either
 * blocking through execute or on AsyncTask's thread pool through enqueue. executeSync opens the
 * connection, applies headers and the configurator hook, and writes the body for POST. It then
 * reads the status, success body and error body, and builds a Response, deserializing only 2xx
 * bodies. The client's base URL, headers, hook, deserializer and debug flag are read when the call
 * runs, not when it is created.
 */
package com.fendabex.adiscope.core.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpCall<T> {
    private RestClient client;
    private RequestInfo requestInfo;

    public HttpCall(RestClient client, RequestInfo requestInfo) {
        this.client = client;
        this.requestInfo = requestInfo;
    }

    /**
     * Blocks the calling thread until both bodies are read; an I/O failure is thrown instead of
     * being wrapped in a Response.
     */
    public Response<T> execute() throws IOException {
        return executeSync();
    }

    /**
     * Each call starts a fresh AsyncCall, so enqueueing the same HttpCall twice sends the request
     * twice.
     */
    @SuppressWarnings("unchecked")
    public <T> void enqueue(HttpCallback<T> callback) {
        new AsyncCall<T>((HttpCall<T>) this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressWarnings("unchecked")
    private Response<T> executeSync() throws IOException {
        // The path is appended verbatim with no slash added, so a base ending in "/v1" and a path
        // "/items" give "/v1/items".
        String url = client.getBaseUrl() + requestInfo.getPath();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 20 000 ms, that is 20 seconds.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod(requestInfo.getMethod());

        client.logDebug("[Request] --> " + connection.getRequestMethod() + " " + connection.getURL());

        // basic header setting
        for (Map.Entry<String, String> entry : client.getHeaders().entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // set other request header
        for (Map.Entry<String, String> entry : requestInfo.getHeaders().entrySet()) {
            // setRequestProperty replaces an existing key, so a per-request header overrides a
            // client header of the same name.
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // hook for connecting
        if (client.getConfigurator() != null) {
            // Runs after both header loops, so the hook sees the final headers and can override
            // any of them.
            client.getConfigurator().configure(connection);
        }

        // logging
        if (client.isDebug()) {
            for (Map.Entry entry : connection.getRequestProperties().entrySet()) {
                client.logDebug("[Request header] " + entry.getKey() + ": " + entry.getValue().toString());
            }
            if (connection.getRequestMethod().equals("POST") && !TextUtils.isEmpty(requestInfo.getBody())) {
                client.logDebug("[Request body] " + requestInfo.getBody());
            }
        }

        // Only a non-empty POST body is written; other methods send no body even when RequestInfo
        // holds one.
        if (connection.getRequestMethod().equals("POST") && !TextUtils.isEmpty(requestInfo.getBody())) {
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(requestInfo.getBody().getBytes("UTF-8"));
            os.flush();
            os.close();
        }

        client.logDebug("[Request] --> END " + requestInfo.getMethod());

        long startMs = System.currentTimeMillis();
        // getResponseCode is what sends the request; the elapsed time covers it plus reading both
        // bodies.
        int responseCode = connection.getResponseCode();
        String responseBody = readBody(connection);
        String errorBody = readErrorBody(connection);
        String contentType = connection.getContentType();
        int contentLength = connection.getContentLength();
        connection.disconnect();
        long endMs = System.currentTimeMillis();

        if (client.isDebug()) {
            // logging
            client.logDebug("[Response] <-- " + responseCode + " " + connection.getURL() + " (" + (endMs - startMs) + "ms)");
            client.logDebug("[Response] Content-Type: " + contentType);
            client.logDebug("[Response] responseMessage: " + connection.getResponseMessage());
            client.logDebug("[Response] contentLength: " + contentLength);
            client.logDebug("[Response body] " + responseBody);
            client.logDebug("[Response errorBody] " + errorBody);
            client.logDebug("[Response] <-- END");
        }

        T body = null;
        // The cast needs the declared response type to be a Class, such as Void or a plain model
        // class.
        Class<T> clazz = (Class<T>) requestInfo.getResponseType();

        // if responseType is Void, it should pass null on body.
        if (clazz.getName().equals("java.lang.Void")) {
            return Response.of(responseCode, null, responseBody, errorBody, contentType, contentLength);
        } else {
            // Without a deserializer, or for any non-2xx code, body stays null and callers must
            // use the raw or error body.
            if (client.getDeserializer() != null && responseCode >= 200 && responseCode < 300) {
                body = (T) client.getDeserializer().deserialize(clazz, responseBody);
            }

            return Response.of(responseCode, body, responseBody, errorBody, contentType, contentLength);
        }
    }

    /**
     * Reads the success stream as UTF-8. readLine drops line breaks, so "a\nb" comes back as "ab".
     * Without a success stream, as for 4xx/5xx, it returns ""; a read that breaks off, e.g. on a
     * timeout, is thrown rather than giving a cut body.
     */
    private String readBody(HttpURLConnection connection) throws IOException {
        InputStream is = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer("");

        try {
            is = connection.getInputStream();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String s;
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
        } catch (IOException e) {
            if (is != null) {
                throw e;
            }
        } catch (Throwable e) {
        } finally {
            // ignore exception.
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return sb.toString();
    }

    /**
     * Same as readBody, for the error stream, except that any error gives what was read so far.
     * When there is none, the stream is null, the reader constructor throws, and the result is "".
     */
    private String readErrorBody(HttpURLConnection connection) {
        InputStream is = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer("");

        try {
            is = connection.getErrorStream();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String s;
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
        } catch (Throwable e) {
        } finally {
            // ignore exception.
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return sb.toString();
    }

    /**
     * AsyncTask for asynchronous REST api call.
     */
    private class AsyncCall<T> extends AsyncTask {

        /**
         * Holds the outcome across threads: doInBackground fills response or error, and
         * onPostExecute reads them on the main thread.
         */
        HttpCall<T> call;
        HttpCallback<T> callback;
        Response<T> response;
        Throwable error;

        public AsyncCall(HttpCall<T> call, HttpCallback<T> callback) {
            this.call = call;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runCall(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((Void) result);
        }

        /**
         * Catches every Throwable, so no failure escapes the background thread; it is stored for
         * deliver instead.
         */
        @SuppressWarnings("unchecked")
        protected Void runCall(Object... params) {
            try {
                response = (Response<T>) executeSync();

            } catch (Throwable e) {
                error = e;
            }

            return null;
        }

        /**
         * Non-2xx responses still go to onResponse; onFailure receives only exceptions thrown
         * while executing.
         */
        protected void deliver(Void result) {
            if (error != null) {
                callback.onFailure(call, error);
            } else {
                callback.onResponse(call, response);

            }
        }
    }
}
