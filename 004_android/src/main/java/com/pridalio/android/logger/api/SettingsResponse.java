package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogLevel;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of getting settings
 *
 * {
 *     "status" : 200,
 *     "result" : {
 *         "apiVersion" : "v2",
 *         "log" : { "enable" : true },
 *         "session" : { "enable" : true },
 *         "crash" : { "enable" : true },
 *         "networkinsights" : { "enable" : false, "urls" : [ ... ] },
 *         "logLevelFilter" : { "enable" : false, "logLevel" : "DEBUG" },
 *         "logTypeFilter" : { "enable" : false, "logTypes" : [ ... ] },
 *         "duplicateFilter" : { "enable" : false, "expireTime" : 2 }
 *     }
 * }
 * A missing filter object counts as a disabled filter.
 */
public final class SettingsResponse {
    private static final String STATUS_KEY = "status";
    private static final String RESULT_KEY = "result";

    private final JSONObject mJsonObject;

    /**
     * Parses when constructed, so malformed JSON fails here with a JSONException rather than on
     * first access.
     */
    SettingsResponse(@NonNull final String jsonString) throws JSONException {
        mJsonObject = new JSONObject(jsonString);
    }

    /**
     * Checks whether or not request is successful
     *
     * @return `true` if request is successful. otherwise `false`
     * @throws JSONException
     */
    public boolean isSuccessful() throws JSONException {
        // Checks the "status" field inside the body, not the HTTP response code.
        return getStatus() == HttpURLConnection.HTTP_OK;
    }

    int getStatus() throws JSONException {
        return mJsonObject.getInt(STATUS_KEY);
    }

    public JSONObject getResult() throws JSONException {
        // Throws a JSONException if "result" is missing or is not an object.
        return mJsonObject.getJSONObject(RESULT_KEY);
    }

    public String getApiVersion() throws JSONException {
        return getResult().optString("apiVersion", "v2");
    }

    public boolean isEnabledNormalLog() throws JSONException {
        return isEnabled(getResult().getJSONObject("log"));
    }

    public boolean isEnabledSessionLog() throws JSONException {
        return isEnabled(getResult().getJSONObject("session"));
    }

    public boolean isEnabledCrashLog() throws JSONException {
        return isEnabled(getResult().getJSONObject("crash"));
    }

    public boolean isEnabledNetworkInsights() throws JSONException {
        return isEnabled(getResult().optJSONObject("networkinsights"));
    }

    @NonNull
    public List<String> getNetworkInsightsUrls() throws JSONException {
        final JSONObject networkInsights = getResult().optJSONObject("networkinsights");
        if (networkInsights == null) {
            return new ArrayList<>();
        }
        // The urls come as an array, or as the text of one.
        final Object urls = networkInsights.opt("urls");
        return toList(urls instanceof String ? new JSONArray((String) urls) : (JSONArray) urls);
    }

    @NonNull
    public LogLevelFilter getLogLevelFilter() throws JSONException {
        return new LogLevelFilter(getResult().optJSONObject("logLevelFilter"));
    }

    @NonNull
    public LogTypeFilter getLogTypeFilter() throws JSONException {
        return new LogTypeFilter(getResult().optJSONObject("logTypeFilter"));
    }

    @NonNull
    public DuplicateLogFilter getDuplicateLogFilter() throws JSONException {
        return new DuplicateLogFilter(getResult().optJSONObject("duplicateFilter"));
    }

    private static boolean isEnabled(final JSONObject json) throws JSONException {
        return json != null && json.getBoolean("enable");
    }

    @NonNull
    private static List<String> toList(final JSONArray array) throws JSONException {
        final List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    public static final class LogLevelFilter {
        private final boolean enabled;
        private final LogLevel logLevel;

        LogLevelFilter(final JSONObject json) throws JSONException {
            enabled = SettingsResponse.isEnabled(json);
            logLevel = json == null ? LogLevel.DEBUG : LogLevel.valueOf(json.optString("logLevel", "DEBUG"));
        }

        public boolean isEnabled() {
            return enabled;
        }

        public LogLevel getLogLevel() {
            return logLevel;
        }
    }

    public static final class LogTypeFilter {
        private final boolean enabled;
        private final List<String> logTypes;

        LogTypeFilter(final JSONObject json) throws JSONException {
            enabled = SettingsResponse.isEnabled(json);
            logTypes = toList(json == null ? null : json.optJSONArray("logTypes"));
        }

        public boolean isEnabled() {
            return enabled;
        }

        public List<String> getLogTypes() {
            return logTypes;
        }
    }

    public static final class DuplicateLogFilter {
        private final boolean enabled;
        private final long expireTime;

        DuplicateLogFilter(final JSONObject json) throws JSONException {
            enabled = SettingsResponse.isEnabled(json);
            expireTime = json == null ? 2L : json.optLong("expireTime", 2L);
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * @return the expire time in seconds
         */
        public long getExpireTime() {
            return expireTime;
        }
    }
}
