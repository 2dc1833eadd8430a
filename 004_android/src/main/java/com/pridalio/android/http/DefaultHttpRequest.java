package com.pridalio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A request made with {@link #newBuilder()}. GET with 10 s timeouts unless set.
 */
public class DefaultHttpRequest implements HttpRequest {

    private final URL url;
    private final String method;
    private final int connectTimeout;
    private final int readTimeout;
    private final Map<String, String> headers;
    private final String body;

    private DefaultHttpRequest(Builder builder) throws MalformedURLException {
        this.url = new URL(builder.url);
        this.method = builder.method;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @NonNull
    @Override
    public String toString() {
        return method + " " + url + "\nheaders: " + headers + "\nbody: " + body;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private final Map<String, String> headers = new HashMap<>();
        private String body;

        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(@NonNull String method) {
            this.method = method;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder addHeader(@NonNull String name, @NonNull String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setBody(@Nullable String body) {
            this.body = body;
            return this;
        }

        /**
         * @throws MalformedURLException if the URL is not valid
         */
        @NonNull
        public DefaultHttpRequest build() throws MalformedURLException {
            return new DefaultHttpRequest(this);
        }
    }
}
