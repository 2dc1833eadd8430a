package com.pridalio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

/**
 * Default Settings class.
 * Normal, session and crash logs are enabled and all filters are disabled by default.
 *
 */
public class DefaultSettings extends AbstractSettings {

    /** Name of this Settings */
    private static final String NAME = "Default";

    /**
     * Constructor.
     */
    public DefaultSettings() {
        // These are the same values a fresh UserSettings starts from. ConsoleSettings falls back
        // to this class when neither the Console nor preferences give settings.
        super(NAME);

        apiVersion = DEFAULT_API_VERSION;

        enabledNormalLog = true;
        enabledSessionLog = true;
        enabledCrashLog = true;

        enabledLogLevelFilter = false;
        enabledLogTypeFilter = false;
        enabledDuplicateLogFilter = false;

        filterLogLevel = DEFAULT_FILTER_LOG_LEVEL;
        filterLogTypes = DEFAULT_FILTER_LOG_TYPES;
        duplicateLogExpireTime = DEFAULT_DUPLICATE_LOG_EXPIRE_TIME;

        // The null URL list, like the null log types, is left out of the JSON by
        // PreferencesSettings.write.
        enabledNetworkInsights = false;
        networkInsightsUrls = DEFAULT_NETWORK_INSIGHTS_URLS;
    }

    /**
     * Default settings are fixed, and no need to update.
     *
     * @param context        Context
     * @param apiVersion     API version
     * @param serviceZone    service zone
     * @param projectKey     project key
     */
    @Override
    public void update(@NonNull Context context, @NonNull final ApiVersion apiVersion, @NonNull final ServiceZone serviceZone, @NonNull String projectKey) {
        // do nothing
    }
}
