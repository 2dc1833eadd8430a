/*
 * Holds the target URL and the list of log maps for one upload, and is created only through
 * Builder. The of() overloads take a URL string, a URL, or an ApiVersion and ServiceZone resolved
 * by ApiUrls. build() throws IllegalArgumentException on an empty list, so every built request
 * carries at least one map.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRequest {

    private final URL url;
    private final List<Map<String, Object>> data;

    private LogRequest(@NonNull final URL url, @NonNull final List<Map<String, Object>> data) {
        this.url = url;
        // Keeps the list by reference; build() passes the builder's own list, so adding data to
        // the same builder afterwards also changes the built request.
        this.data = data;
    }

    @NonNull
    URL getUrl() {
        return url;
    }

    @NonNull
    List<Map<String, Object>> getData() {
        return data;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().putOpt("url", url)
                    .putOpt("data", new Json(data).toJsonArray())
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    public static Builder of(@NonNull final String url) throws MalformedURLException {
        return new Builder(url);
    }

    public static Builder of(@NonNull final URL url) {
        return new Builder(url);
    }

    public static Builder of(@NonNull final ApiVersion apiVersion,
                             @NonNull final ServiceZone serviceZone) throws MalformedURLException {
        return new Builder(ApiUrls.getUrl(apiVersion, serviceZone));
    }

    public static class Builder {

        private URL url;
        private List<Map<String, Object>> data = new ArrayList<>();

        private Builder(@NonNull final String url) throws MalformedURLException {
            this(new URL(url));
        }

        private Builder(@NonNull final URL url) {
            this.url = url;
        }

        public Builder addData(@NonNull final Map<String, Object> data) {
            this.data.add(data);
            return this;
        }

        /**
         * Copies the element references into the builder's list; the maps themselves are shared
         * with the caller.
         */
        public Builder addAllData(@NonNull final List<? extends Map<String, Object>> data) {
            this.data.addAll(data);
            return this;
        }

        @NonNull
        public LogRequest build() {
            Validate.notNull(url, "URL cannot be null.");
            Validate.notNull(data, "Data cannot be null.");
            // For example, of(url).build() with no addData call throws here instead of producing a
            // request with an empty body array.
            if (data.isEmpty()) {
                throw new IllegalArgumentException("Data is empty.");
            }
            return new LogRequest(url, data);
        }
    }
}
