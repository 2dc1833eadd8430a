/*
 * Describes an HTTP POST request that sends a caller-supplied string body to one URL, labelled
 * with a JSON content type and fixed 5000 read and connect timeouts. The header map is built once
 * per instance in the constructor and handed out as is by getHeaders.
 */
package com.pridalio.android.logger.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DefaultHttpPostRequest implements HttpRequest {

    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECT_TIMEOUT = 5000;

    private final URL mUrl;
    private final Map<String, String> mHeaders;
    private final String mBody;

    /**
     * The body string is kept exactly as given; the Content-Type header only labels it as JSON,
     * and nothing here parses it.
     */
    public DefaultHttpPostRequest(@NonNull final URL url, @NonNull final String body) throws JSONException {
        mUrl = url;
        mHeaders = new HashMap<>();
        mHeaders.put("Content-Type", "application/json");
        mBody = body;
    }

    @NonNull
    public URL getUrl() {
        return mUrl;
    }

    @NonNull
    public String getMethod() {
        return "POST";
    }

    public int getReadTimeout() {
        return READ_TIMEOUT;
    }

    public int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    /**
     * Returns the instance's own map rather than a copy, so entries a caller adds to it are
     * carried by this request too.
     */
    @Nullable
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Nullable
    public String getBody() {
        return mBody;
    }

}
