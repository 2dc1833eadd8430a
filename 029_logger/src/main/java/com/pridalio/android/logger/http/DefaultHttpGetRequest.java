/*
 * Describes a fixed HTTP GET request to one URL with 5000 read and connect timeouts, no extra
 * headers and no body, for any HttpRequest sender to execute.
 */
package com.pridalio.android.logger.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.util.Map;

public class DefaultHttpGetRequest implements HttpRequest {

    /**
     * Both timeouts are constants, so every instance reports the same values.
     */
    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECT_TIMEOUT = 5000;

    private final URL mUrl;

    public DefaultHttpGetRequest(@NonNull final URL url) {
        mUrl = url;
    }

    @NonNull
    public URL getUrl() {
        return mUrl;
    }

    @NonNull
    public String getMethod() {
        return "GET";
    }

    public int getReadTimeout() {
        return READ_TIMEOUT;
    }

    public int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    /**
     * Headers and body come back as null rather than empty, so a sender must handle null for GET
     * requests.
     */
    @Nullable
    public Map<String, String> getHeaders() {
        return null;
    }

    @Nullable
    public String getBody() {
        return null;
    }

}
