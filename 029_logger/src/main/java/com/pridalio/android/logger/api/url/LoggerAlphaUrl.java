/*
 * Builds the alpha-zone collector and settings URLs by joining fixed hosts with versioned paths;
 * the project key appears only in the settings URL.
 */
package com.pridalio.android.logger.api.url;

import android.support.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

public class LoggerAlphaUrl implements LoggerUrl {
    private final String mProjectKey;

    /* package */ LoggerAlphaUrl(@NonNull final String projectKey) {
        mProjectKey = projectKey;
    }

    @Override
    public URL getCollectorUrl() throws MalformedURLException {
        // Produces COLLECTOR_ALPHA_URL followed by "/v2/log", with no project key.
        final StringBuilder sb = new StringBuilder()
            .append(LoggerUrlConstants.COLLECTOR_ALPHA_URL)
            .append("/")
            .append("v2")
            .append("/log");

        return new URL(sb.toString());
    }

    @Override
    public URL getSettingsUrl() throws MalformedURLException {
        // Produces SETTINGS_ALPHA_URL followed by "/v2/settings/<projectKey>/logsconf"; the real
        // and custom settings URLs have no "/settings" segment.
        final StringBuilder sb = new StringBuilder()
            .append(LoggerUrlConstants.SETTINGS_ALPHA_URL)
            .append("/")
            .append("v2")
            .append("/settings")
            .append("/")
            .append(mProjectKey)
            .append("/logsconf");

        return new URL(sb.toString());
    }
}
