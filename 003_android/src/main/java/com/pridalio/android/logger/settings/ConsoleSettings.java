package com.pridalio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.api.SettingsException;
import com.pridalio.android.logger.api.SettingsApi;
import com.pridalio.android.logger.api.SettingsResponse;
import com.pridalio.android.util.Validate;

import org.json.JSONException;

/**
 * Class for Settings downloaded from Console or saved settings.
 */
public class ConsoleSettings extends AbstractSettings {

    /** Name of this Settings */
    private static final String NAME = "Console";

    /**
     * Constructor.
     */
    public ConsoleSettings() {
        // The name starts as "Console", but apply() replaces it with the name of whichever
        // settings were restored. After a failed fetch, getName() reports "Preferences" or
        // "Default".
        super(NAME);
    }


    /**
     * Update {@link LoggerSettings} information.
     * First, it tries to fetch settings from Console, and save it if success.
     * If failed to fetch settings from Console, restore latest settings from preferences. If no settings stored in
     * preferences, try to restore default settings.
     */
    @Override
    public void update(@NonNull Context context, @NonNull ApiVersion apiVersion,
                       @NonNull ServiceZone serviceZone, @NonNull String projectKey) {
        // try to fetch from Console
        if (fetchFromConsole(apiVersion, serviceZone, projectKey)) {
            // we got setting information, store.
            try {
                // Only a successful fetch is persisted; restored or default values are never
                // written back. A failed write is only logged, and the fetched values stay in
                // effect.
                PreferencesSettings.write(context, projectKey, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // failed to fetch settings, try to restore settings from preferences
            LoggerSettings settings = null;
            try {
                // A stored string that is not valid JSON throws here and is treated the same as
                // having nothing stored, so the defaults are used.
                settings = PreferencesSettings.read(context, projectKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (settings == null) {
                // nothing stored, fall back to default settings
                settings = new DefaultSettings();
            }

            // apply() copies every field, the name included, from the restored settings into this
            // instance.
            apply(settings);
        }
    }

    /**
     * Fetch project settings from Console.
     *
     * @param apiVersion API version
     * @param serviceZone service zone
     * @param projectKey project key
     *
     * @return true if fetch success, otherwise return false.
     */
    @WorkerThread
    private boolean fetchFromConsole(@NonNull ApiVersion apiVersion,
                                     @NonNull ServiceZone serviceZone, @NonNull String projectKey) {
        String method = ConsoleSettings.class.getCanonicalName() + "#getSettingsFromConsole() method should be called from the worker thread";
        // update() reaches the network through this method, so update() must also be called off
        // the UI thread; the check is made here.
        Validate.runningNotOnUiThread(method);

        try {
            // Fields are copied as each part of the response is read, and true is returned only
            // after all of them have been copied.
            SettingsResponse settings = SettingsApi.requestSettings(
                    apiVersion, serviceZone, projectKey);

            // store settings information
            this.apiVersion = settings.getApiVersion();

            // enable normal log flag
            this.enabledNormalLog = settings.isEnabledNormalLog();
            this.enabledSessionLog = settings.isEnabledSessionLog();
            this.enabledCrashLog = settings.isEnabledCrashLog();

            // log level filter flag and setting information
            final SettingsResponse.LogLevelFilter logLevelFilter = settings.getLogLevelFilter();
            this.enabledLogLevelFilter = logLevelFilter.isEnabled();
            this.filterLogLevel = logLevelFilter.getLogLevel();

            // log type filter flag and setting information
            final SettingsResponse.LogTypeFilter logTypeFilter = settings.getLogTypeFilter();
            this.enabledLogTypeFilter = logTypeFilter.isEnabled();
            this.filterLogTypes = logTypeFilter.getLogTypes();

            // duplicated log filter flag and settings information
            final SettingsResponse.DuplicateLogFilter duplicatedLogFilter = settings.getDuplicateLogFilter();
            this.enabledDuplicateLogFilter = duplicatedLogFilter.isEnabled();
            this.duplicateLogExpireTime = duplicatedLogFilter.getExpireTime();

            // networkInsights flag and settings information
            this.enabledNetworkInsights = settings.isEnabledNetworkInsights();
            this.networkInsightsUrls = settings.getNetworkInsightsUrls();

            // all went smooth
            return true;
        } catch (SettingsException | JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
