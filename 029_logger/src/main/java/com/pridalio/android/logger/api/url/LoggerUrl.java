/*
 * Defines the two endpoints the logger needs and a factory that picks an implementation from the
 * project key, the service zone and an optional collector URL.
 */
package com.pridalio.android.logger.api.url;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.logger.LoggerServiceZone;

import java.net.MalformedURLException;
import java.net.URL;

public interface LoggerUrl {
    URL getCollectorUrl() throws MalformedURLException;
    URL getSettingsUrl() throws MalformedURLException;

    class Factory {
        public static LoggerUrl create(@NonNull final String projectKey,
                                       @NonNull final LoggerServiceZone serviceZone,
                                       @Nullable final URL collectorUrl) {
            // A non-null collector URL takes precedence over the zone, e.g. ALPHA with a custom
            // URL still yields LoggerCustomUrl.
            if (collectorUrl != null) {
                return new LoggerCustomUrl(projectKey, serviceZone, collectorUrl);
            }

            // Every zone except ALPHA maps to the real hosts.
            switch (serviceZone) {
                case ALPHA:
                    return new LoggerAlphaUrl(projectKey);
                default:
                    return new LoggerRealUrl(projectKey);
            }
        }
    }
}
