/*
 * Performs one blocking HTTP request with HttpURLConnection and turns every outcome into an
 * HttpResponse instead of throwing. The get and post factories fix the method, URL, timeout and,
 * for POST, the JSON body. execute then opens the connection, writes any body, reads a 200 reply
 * as JSON and always disconnects. Non-200 statuses, unparseable replies and exceptions become
 * error responses, which HttpCallTask maps to numeric codes.
 */
package com.pridalio.android.pushsdk.http;

import android.support.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.util.IoUtils;

/**
 * Sends http requests.
 */
public final class HttpExecutor {

    private @HttpMethod String method;


    private String url;


    /**
     * Connect and read timeout in milliseconds.
     */
    private double timeout;


    private JSONObject body;


    /**
     * Private, so instances come only from get or post, which guarantees that body is set whenever
     * the method is POST.
     */
    private HttpExecutor(String url, @HttpMethod String method, double timeout) {
        this.url = url;
        this.method = method;
        this.timeout = timeout;
    }


    private HttpExecutor setBody(JSONObject body) {
        this.body = body;
        return this;
    }


    public static HttpExecutor get(@NonNull String url, double timeout) {
        return new HttpExecutor(url, HttpMethod.METHOD_GET, timeout);
    }


    public static HttpExecutor post(@NonNull String url, @NonNull JSONObject body, double timeout) {
        HttpExecutor executor = new HttpExecutor(url, HttpMethod.METHOD_POST, timeout);
        executor.setBody(body);
        return executor;
    }


    private JSONObject getBody() {
        return body;
    }


    /**
     * Sends http request and get data
     * @return response data
     */
    public final HttpResponse execute() {
        HttpResponse response;
        HttpURLConnection connection = null;
        try {
            URL parsedUrl = new URL(url);
            connection = (HttpURLConnection) parsedUrl.openConnection();

            connection.setRequestMethod(this.method);
            connection.setUseCaches(false);
            // The double timeout is truncated to int milliseconds: 30000.0 stays 30000, and 1500.9
            // becomes 1500.
            connection.setConnectTimeout((int) timeout);
            connection.setReadTimeout((int) timeout);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

            if (method.equals(HttpMethod.METHOD_POST)) {
                // Output must be enabled before getOutputStream is called. Only POST sends a body;
                // a GET carries everything in the URL.
                connection.setDoOutput(true);
                BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                outputStream.write(getBody().toString().getBytes());
                outputStream.flush();
            }

            int responseCode = connection.getResponseCode();
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    String bodyStr = readStream(connection.getInputStream());
                    JSONObject responseBody;
                    try {
                        responseBody = new JSONObject(bodyStr);
                    } catch (JSONException e) {
                        PushLogger.error("sendHttpRequest,exception,response=" + bodyStr);
                        // Returning here still runs the finally block, so the connection is
                        // disconnected. The response carries code -1.
                        return new HttpResponse(e);
                    }

                    response = new HttpResponse(responseCode, responseBody);
                    break;
                // Any status other than 200, even another 2xx such as 204, becomes an
                // HttpNotOkException response that keeps the status code.
                default:
                    response = new HttpResponse(responseCode, new HttpNotOkException("HTTP status code is " + responseCode));
                    break;
            }

        } catch (Exception e) {
            // Catches failures anywhere from URL parsing to reading, for example a connect
            // timeout, and stores them with code -1.
            response = new HttpResponse(e);
        } finally {
            // Null when the URL was invalid or openConnection threw, in which case there is
            // nothing to disconnect.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }


    /**
     * Joins lines without their terminators, which keeps JSON valid because line breaks in JSON
     * are only whitespace. The reader is closed even when readLine fails.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
        } finally {
            IoUtils.closeQuietly(br);
        }
        return sb.toString();
    }
}
