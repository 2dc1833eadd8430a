package com.pridalio.android.logger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for previous saved settings in Preferences.
 */
class PreferencesSettings extends AbstractSettings {

    /** Name of this settings */
    private static final String NAME = "Preferences";

    /** Preferences file name */
    private static final String PREFERENCES_FILE_NAME = "com.pridalio.logger.LoggerSettings.Preferences";

    /** key for apiVersion */
    private static final String KEY_API_VERSION = "apiVersion";

    /** key for normal log */
    private static final String KEY_ENABLED_NORMAL_LOG = "enabledNormalLog";
    /** key for session log */
    private static final String KEY_ENABLED_SESSION_LOG = "enabledSessionLog";
    /** key for crash log */
    private static final String KEY_ENABLED_CRASH_LOG = "enabledCrashLog";

    /** key for log filter */
    private static final String KEY_ENABLED_LOG_LEVEL_FILTER = "enabledLogLevelFilter";
    /** key for log type filter */
    private static final String KEY_ENABLED_LOG_TYPE_FILTER = "enabledLogTypeFilter";
    /** key for duplicated log filter */
    private static final String KEY_ENABLED_DUPLICATE_LOG_FILTER = "enabledDuplicateLogFilter";
    /** key for log level to be filtered */
    private static final String KEY_FILTER_LOG_LEVEL = "filterLogLevel";
    /** key for log types to be filtered */
    private static final String KEY_FILTER_LOG_TYPES = "filterLogTypes";
    /** key for expiration time of duplicated log */
    private static final String KEY_DUPLICATE_LOG_EXPIRE_TIME = "duplicateLogExpireTime";

    /** key for NetworkInsights */
    private static final String KEY_ENABLED_NETWORK_INSIGHTS = "enabledNetworkInsights";
    /** key for NetworkInsights url list */
    private static final String KEY_NETWORK_INSIGHTS_URLS = "networkInsightsUrls";

    /**
     * Constructor.
     *
     * @param jsonString  JSON string
     *
     * @throws JSONException throw when passed string doesn't have a valid JSON format.
     */
    private PreferencesSettings(@NonNull String jsonString) throws JSONException {
        // Throws JSONException if the string is not a JSON object. read() passes that exception on
        // to its caller.
        this(new JSONObject(jsonString));
    }

    /**
     * Constructor.
     *
     * @param json  JSON object
     */
    private PreferencesSettings(@NonNull JSONObject json) {
        // The name is always "Preferences". The name of the settings that were written is never
        // stored.
        super(NAME);

        // Every key is optional. A missing key takes the same default DefaultSettings uses, so a
        // partial entry still loads.
        apiVersion = json.optString(KEY_API_VERSION, DEFAULT_API_VERSION);

        enabledNormalLog = json.optBoolean(KEY_ENABLED_NORMAL_LOG, DEFAULT_ENABLED_NORMAL_LOG);
        enabledSessionLog = json.optBoolean(KEY_ENABLED_SESSION_LOG, DEFAULT_ENABLED_SESSION_LOG);
        enabledCrashLog = json.optBoolean(KEY_ENABLED_CRASH_LOG, DEFAULT_ENABLED_CRASH_LOG);

        enabledLogLevelFilter = json.optBoolean(KEY_ENABLED_LOG_LEVEL_FILTER, DEFAULT_ENABLED_LOG_LEVEL_FILTER);
        enabledLogTypeFilter = json.optBoolean(KEY_ENABLED_LOG_TYPE_FILTER, DEFAULT_ENABLED_LOG_TYPE_FILTER);
        enabledDuplicateLogFilter = json.optBoolean(KEY_ENABLED_DUPLICATE_LOG_FILTER, DEFAULT_ENABLED_DUPLICATE_LOG_FILTER);

        // The level is stored as text and turned back into a LogLevel by LogLevel.toLevel, with
        // WARN passed as the fallback.
        filterLogLevel = LogLevel.toLevel(json.optString(KEY_FILTER_LOG_LEVEL, DEFAULT_FILTER_LOG_LEVEL.name()), DEFAULT_FILTER_LOG_LEVEL);
        // Read as stored. A value below the 2-second minimum is not raised here.
        duplicateLogExpireTime = json.optLong(KEY_DUPLICATE_LOG_EXPIRE_TIME, DEFAULT_DUPLICATE_LOG_EXPIRE_TIME);

        // A missing key leaves the list null, while a stored empty array gives an empty list.
        // Together with write(), this keeps null and empty apart.
        JSONArray jsonArray = json.optJSONArray(KEY_FILTER_LOG_TYPES);
        if (jsonArray != null) {
            // JSON Array exists, so extract information from it
            List<String> logTypes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString does not throw, so every array entry is kept.
                logTypes.add(jsonArray.optString(i));
            }
            filterLogTypes = logTypes;    // at least we have an empty array
        }

        // NetworkInsights
        enabledNetworkInsights = json.optBoolean(KEY_ENABLED_NETWORK_INSIGHTS, DEFAULT_ENABLED_NETWORK_INSIGHTS);

        jsonArray = json.optJSONArray(KEY_NETWORK_INSIGHTS_URLS);
        if (jsonArray != null) {
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Unlike the log types, an entry getString cannot read is logged and skipped,
                    // so the list can be shorter than the stored array.
                    urls.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            networkInsightsUrls = urls;
        }
    }

    /**
     * Preferences settings is saved settings, and it doesn't need to be updated.
     *
     * @param context        Context
     * @param apiVersion     API version
     * @param serviceZone    service zone
     * @param projectKey     project key
     */
    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion,
                       @NonNull ServiceZone serviceZone, @NonNull String projectKey) {
        // do nothing
    }

    /**
     * Read {@link LoggerSettings} saved in Preferences.
     *
     * @param context Context
     * @param projectKey Project key
     *
     * @return  {@link LoggerSettings} recorded in the Preferences
     */
    @Nullable
    static LoggerSettings read(@NonNull Context context, @NonNull String projectKey) throws JSONException {
        // get raw settings information
        String rawSettings = readRawSettings(context, projectKey);

        // isEmpty covers both a missing entry (null from readRawSettings) and an empty string;
        // both mean nothing is stored.
        if (TextUtils.isEmpty(rawSettings)) {
            return null;
        } else {
            // convert the raw settings to Setting class
            return new PreferencesSettings(rawSettings);
        }
    }

    /** 
     * Write {@link LoggerSettings} to Preferences.
     *
     * @param context   Context
     * @param projectKey project key
     * @param settings  {@link LoggerSettings} to write
     *
     * @throws JSONException throw when failed to handle JSON data.
     */
    static void write(@NonNull Context context, @NonNull String projectKey,
                      @NonNull final LoggerSettings settings) throws JSONException {
        // store setting to the preferences with JSON format
        JSONObject json = new JSONObject();

        // apiVersion
        json.putOpt(KEY_API_VERSION, settings.getApiVersion());

        // flags
        json.putOpt(KEY_ENABLED_NORMAL_LOG, settings.isEnabledNormalLog());
        json.putOpt(KEY_ENABLED_SESSION_LOG, settings.isEnabledSessionLog());
        json.putOpt(KEY_ENABLED_CRASH_LOG, settings.isEnabledCrashLog());

        json.putOpt(KEY_ENABLED_LOG_LEVEL_FILTER, settings.isEnabledLogLevelFilter());
        json.putOpt(KEY_ENABLED_LOG_TYPE_FILTER, settings.isEnabledLogTypeFilter());
        json.putOpt(KEY_ENABLED_DUPLICATE_LOG_FILTER, settings.isEnabledDuplicateLogFilter());

        // options
        json.putOpt(KEY_FILTER_LOG_LEVEL, settings.getFilterLogLevel());
        // putOpt does nothing for a null value, so a null API version or level is left out and
        // reads back as its default.
        json.putOpt(KEY_DUPLICATE_LOG_EXPIRE_TIME, settings.getDuplicateLogExpireTime());

        // filter log types
        List<String> logTypes = settings.getFilterLogTypes();
        // The key for a null list is left out entirely, and the constructor reads that back as
        // null, not an empty list.
        if (logTypes != null) {
            JSONArray jsonArray = new JSONArray();
            for (String logType : logTypes) {
                jsonArray.put(logType);
            }
            json.putOpt(KEY_FILTER_LOG_TYPES, jsonArray);
        }

        // networkInsights
        json.putOpt(KEY_ENABLED_NETWORK_INSIGHTS, settings.isEnabledNetworkInsights());

        List<String> urls = settings.getNetworkInsightsUrls();
        if (urls != null) {
            JSONArray jsonArray = new JSONArray();
            for (String url : urls) {
                jsonArray.put(url);
            }
            json.putOpt(KEY_NETWORK_INSIGHTS_URLS, jsonArray);
        }

        // store in SharedPreferences
        writeRawSettings(context, projectKey, json.toString());
    }

    /**
     * Read raw settings from the preferences.
     *
     * @param context Context
     * @param projectKey project key
     *
     * @return  Stored raw value from the preferences.
     *          Return null if there is no value.
     */
    private static String readRawSettings(@NonNull Context context, @NonNull String projectKey) {
        // All projects share one preferences file, with one JSON string per project key.
        return getPreferences(context).getString(projectKey, null);
    }

    /**
     * Save raw settings to the preferences.
     *
     * @param context   Context
     * @param projectKey project key
     * @param rawJsonSettings    Raw settings to be stored. This should be valid JSON format string.
     */
    private static void writeRawSettings(@NonNull Context context, @NonNull String projectKey, @NonNull String rawJsonSettings) {
        SharedPreferences preferences = getPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(projectKey, rawJsonSettings);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new value.
        editor.apply();
    }

    /**
     * Get SharedPreferences instance.
     *
     * @return  SharedPreferences instance.
     */
    private static SharedPreferences getPreferences(@NonNull Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
