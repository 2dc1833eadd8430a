package com.pridalio.android.logger.settings;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

import java.util.List;

/**
 * Provide {@link LoggerSettings} that is defined by user.
 */
public class UserSettings extends AbstractSettings {

    /** Name of this settings */
    private static final String NAME = "User";

    /**
     * Constructor.
     * Sets default values, which can be changed by the Builder.
     */
    private UserSettings() {
        // Starts from the same values as DefaultSettings. The Builder writes fields of this one
        // instance directly.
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

        enabledNetworkInsights = DEFAULT_ENABLED_NETWORK_INSIGHTS;
        networkInsightsUrls = DEFAULT_NETWORK_INSIGHTS_URLS;
    }

    /**
     * User settings are defined by user, so it doesn't need to be updated.
     *
     * @param context        Context
     * @param apiVersion     API version
     * @param serviceZone    service zone
     * @param projectKey     project key
     */
    @Override
    public void update(@NonNull Context context, @NonNull final ApiVersion apiVersion,
                       @NonNull final ServiceZone serviceZone, @NonNull String projectKey) {
        // do nothing
    }

    /**
     * Get a builder instance for {@link UserSettings}.
     *
     * @return  Builder instance
     */
    public static Builder newBuilder() {
        // Each call gives a new Builder holding its own new UserSettings.
        return new Builder();
    }

    /**
     * Builder for {@link UserSettings}.
     */
    public static class Builder {

        /** Instance for {@link UserSettings}. */
        private UserSettings settings = new UserSettings();


        /**
         * Set Normal log in {@link UserSettings}.
         *
         * @param enabled   true if storing normal log, otherwise false
         *
         * @return  this builder
         */
        @NonNull
        public Builder setEnabledNormalLog(boolean enabled) {
            settings.enabledNormalLog = enabled;
            return this;
        }

        /**
         * Set session log in {@link UserSettings}.
         *
         * @param enabled   true if storing session log, otherwise false
         *
         * @return  this builder
         */
        @NonNull
        public Builder setEnabledSessionLog(boolean enabled) {
            settings.enabledSessionLog = enabled;
            return this;
        }

        /**
         * Set Crash log in {@link UserSettings}.
         *
         * @param enabled   true if storing crash log, otherwise false
         *
         * @return  this builder
         */
        @NonNull
        public Builder setEnabledCrashLog(boolean enabled) {
            settings.enabledCrashLog = enabled;
            return this;
        }

        /**
         * Set up enabled flag, if enable log level filter in {@link UserSettings}.
         *
         * @param enabled   true if enable log level filter, otherwise false
         *
         * @return  this builder
         */
        @NonNull
        public Builder setEnabledLogLevelFilter(boolean enabled) {
            settings.enabledLogLevelFilter = enabled;
            return this;
        }

        /**
         * Set up enabled flag, if enable log type filter in {@link UserSettings}.
         *
         * @param enabled   true if enable log type filter, otherwise false
         *
         * @return  this builder
         */
        @NonNull
        public Builder setEnabledLogTypeFilter(boolean enabled) {
            settings.enabledLogTypeFilter = enabled;
            return this;
        }

        /**
         * Set up enabled flag, if enable duplicated log filter in {@link UserSettings}.
         *
         * @param enabled   true if enable duplicated log filter, otherwise false
         *
         * @return  this builder
         */
        @NonNull
        public Builder setEnabledDuplicateLogFilter(boolean enabled) {
            settings.enabledDuplicateLogFilter = enabled;
            return this;
        }


        /**
         * Set a value of {@link LogLevel} that is allowed to store in {@link UserSettings}.
         *
         * @param filterLogLevel   {@link LogLevel}
         *
         * @return this builder
         */
        @NonNull
        public Builder setFilterLogLevel(LogLevel filterLogLevel) {
            // null is accepted here and replaced by WARN in build().
            settings.filterLogLevel = filterLogLevel;
            return this;
        }

        /**
         * Set a value of log types which are allowed to store in {@link UserSettings}.
         *
         * @param types log types
         *
         * @return  this builder
         */
        @NonNull
        public Builder setFilterLogTypes(List<String> types) {
            // The list is stored by reference, so later changes the caller makes to it show up in
            // the settings. null stays null, and PreferencesSettings then stores no log types key.
            settings.filterLogTypes = types;
            return this;
        }

        /**
         * Set a value of duplicated log expire time in {@link UserSettings}.
         *
         * @param seconds   seconds to expire,
         *
         * @return this builder
         */
        @NonNull
        public Builder setDuplicateLogExpireTime(@IntRange(from = DEFAULT_DUPLICATE_LOG_EXPIRE_TIME) long seconds) {
            // @IntRange is only checked by lint. Smaller values still reach this field and are
            // raised in build().
            settings.duplicateLogExpireTime = seconds;
            return this;
        }

        /**
         * Set a value of NetworkInsights enable flag in {@link UserSettings}.
         *
         * @param enabled enabled flag
         * @return this builder
         */
        @NonNull
        public Builder setEnabledNetworkInsights(boolean enabled) {
            settings.enabledNetworkInsights = enabled;
            return this;
        }

        /**
         * Set a value of NetworkInsights list in {@link UserSettings}.
         *
         * @param urls NetworkInsights url list
         * @return this builder
         */
        @NonNull
        public Builder setNetworkInsightsUrls(@Nullable List<String> urls) {
            // null is kept as is, the same as the default, and means no URL list is stored.
            settings.networkInsightsUrls = urls;
            return this;
        }

        /**
         * Create a {@link UserSettings} instance.
         *
         * @return instance of {@link UserSettings}.
         */
        @NonNull
        public UserSettings build() {
            // A null level from setFilterLogLevel(null) falls back to WARN.
            if (settings.filterLogLevel == null) {
                settings.filterLogLevel = DEFAULT_FILTER_LOG_LEVEL;
            }

            // Enforces the 2-second minimum: setDuplicateLogExpireTime(0) or (-5) both end up as
            // 2, and 2 or more passes unchanged.
            if (settings.duplicateLogExpireTime < DEFAULT_DUPLICATE_LOG_EXPIRE_TIME) {
                settings.duplicateLogExpireTime = DEFAULT_DUPLICATE_LOG_EXPIRE_TIME;
            }
            // Returns the instance the Builder keeps holding, not a copy. A second build() returns
            // the same object, and setters called after build() still change it without these
            // checks running again.
            return settings;
        }
    }
}
