/*
 * Sends one HTTP request, described by an HttpRequest, against a fixed base URL and hands the
 * status code, status message and body text to a ResponseFactory, which builds the HttpResponse.
 * The request supplies the path, query parameters, method, timeouts, headers and an optional body.
 * execute assembles the URL, opens an HttpURLConnection, writes the body and reads the reply only
 * on status 200. It then releases the streams and the connection in a finally block. The call
 * blocks, so it is meant for worker threads only.
 */
package com.pridalio.android.paycologin.http;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pridalio.android.paycologin.http.request.HttpRequest;
import com.pridalio.android.paycologin.http.response.HttpResponse;
import com.pridalio.android.paycologin.http.response.factory.ResponseFactory;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.util.Validate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpManager {
    private static String TAG = "HttpManager";

    /**
     * Scheme and authority come from this value; any path it holds is replaced whenever the
     * request has a path.
     */
    @NonNull
    private final String mBaseUrl;

    /**
     * constructor
     *
     * @param baseUrl api base url
     */
    HttpManager(@NonNull String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    /**
     * handling application's request to access to API server.
     *
     * @param httpRequest    HTTP request object
     * @param responseFactory HTTP factory.
     *
     * @return HttpResponse http response object
     *
     * Throws IOException if there is not proper network state.
     */
    @NonNull
    @WorkerThread
    public <T> HttpResponse execute(@NonNull HttpRequest httpRequest, @NonNull ResponseFactory<T> responseFactory) throws IOException {
        // The message states the rule that this method is for worker threads, since the connection
        // below blocks for up to the configured timeouts.
        Validate.runningOnWorkerThread(HttpManager.class.getCanonicalName() + "#execute(HttpRequest, Class<T>) method should be called from the worker thread");
        Validate.notNull(httpRequest, "request cannot be null");

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        OutputStream postStream = null;
        BufferedReader br = null;
        InputStreamReader isr = null;

        final String responseData;
        try {
            Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon();
            if (httpRequest.getPath() != null) {
                uriBuilder.path(httpRequest.getPath());
            }

            final Map<String, String> parameters = httpRequest.getQueryParameters();
            if (parameters != null) {
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            URL url = new URL(uriBuilder.build().toString());
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setReadTimeout(httpRequest.getReadTimeout());
            urlConnection.setConnectTimeout(httpRequest.getConnectTimeout());
            urlConnection.setRequestMethod(httpRequest.getMethod());
            urlConnection.setDoInput(true);
            Logger.d(TAG, "request url : " + uriBuilder.build().toString());

            // Output is enabled only for methods that carry a body, and it has to be set before
            // connect().
            if ("POST".equals(httpRequest.getMethod()) || "PUT".equals(httpRequest.getMethod()) || "PATCH".equals(httpRequest.getMethod())) {
                urlConnection.setDoOutput(true);
            }

            // Headers must be added before connect(), because setRequestProperty throws
            // IllegalStateException once the connection is open.
            Map<String, String> headers = httpRequest.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            urlConnection.connect();

            if (httpRequest.getBody() != null) {
                postStream = urlConnection.getOutputStream();
                if (postStream != null) {
                    postStream.write(httpRequest.getBody().toString().getBytes());
                    postStream.flush();
                }
                Logger.d(TAG, "request body : " + httpRequest.getBody().toString());
            }

            // Only status 200 has its body read. Every other status, including other 2xx codes,
            // passes an empty string, so the factory gets the code and message but no error body.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                if (inputStream != null) {
                    isr = new InputStreamReader(inputStream);
                    br = new BufferedReader(isr);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    // readLine strips line terminators, so a multi-line body arrives joined on one
                    // line.
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    responseData = builder.toString();
                } else {
                    responseData = "";
                }
            } else {
                responseData = "";
            }
            Logger.d(TAG, "response code : " + urlConnection.getResponseCode());
            Logger.d(TAG, "response body : " + responseData);
            // HttpURLConnection caches the status after the first read, so calling getResponseCode
            // again here does not resend the request.
            return responseFactory.newResponse(urlConnection.getResponseCode(), urlConnection.getResponseMessage(), responseData);
        } finally {
            // Each resource is closed only if it was acquired, so a failure at any earlier step
            // still releases whatever had been opened before it.
            if (postStream != null) {
                postStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (br != null) {
                br.close();
            }
            if (isr != null) {
                isr.close();
            }
        }
    }
}
