package com.pridalio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

import java.util.List;

/**
 * LoggerSettings to control Logger initial behaviour.
 */
public interface LoggerSettings {

    /**
     * Get name of this settings.
     *
     * @return  settings name
     */
    String getName();

    /**
     * Update settings.
     *
     * @param context       Context instance.
     * @param apiVersion    API version
     * @param serviceZone   the service zone
     * @param projectKey    project key
     */
    void update(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone, @NonNull String projectKey);


    /**
     * Get API Version.
     *
     * @return  API Version.
     */
    String getApiVersion();

    /**
     * Get a value if saving normal log is enabled.
     *
     * @return normal log
     */
    boolean isEnabledNormalLog();

    /**
     * Get a value if saving session log is enabled.
     *
     * @return session log
     */
    boolean isEnabledSessionLog();

    /**
     * Get a value if saving crash log is enabled.
     *
     * @return crash log
     */
    boolean isEnabledCrashLog();

    /**
     * Get a value if log level filter is enabled.
     *
     * @return log filter
     */
    boolean isEnabledLogLevelFilter();

    /**
     * Get a value if log type filter is enabled.
     *
     * @return log type filter
     */
    boolean isEnabledLogTypeFilter();

    /**
     * Get a value if duplicated log filter is enabled.
     *
     * @return duplicated log filter
     */
    boolean isEnabledDuplicateLogFilter();

    /**
     * Get a value of {@link LogLevel} that is allowed to store.
     *
     * @return  allowed log level
     */
    LogLevel getFilterLogLevel();

    /**
     * Get a value of log types that are allowed to store.
     *
     * @return  allowed log types
     */
    List<String> getFilterLogTypes();

    /**
     * Get a value of duplicated log expire time.
     *
     * @return  expire time
     */
    long getDuplicateLogExpireTime();

    /**
     * Get a value if NetworkInsights is enabled.
     *
     * @return NetworkInsights
     */
    boolean isEnabledNetworkInsights();

    /**
     * Get NetworkInsights url list.
     *
     * @return NetworkInsights url list
     */
    List<String> getNetworkInsightsUrls();
}
