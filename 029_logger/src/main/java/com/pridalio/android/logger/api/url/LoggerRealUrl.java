/*
 * Builds the production collector and settings URLs from the real hosts. The class is
 * package-private, so code outside this package reaches it through LoggerUrl.Factory.
 */
package com.pridalio.android.logger.api.url;

import android.support.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/* package */ class LoggerRealUrl implements LoggerUrl {
    private final String mProjectKey;

    /* package */ LoggerRealUrl(@NonNull final String projectKey) {
        mProjectKey = projectKey;
    }

    @Override
    public URL getCollectorUrl() throws MalformedURLException {
        // Produces COLLECTOR_REAL_URL followed by "/v2/log", with no project key.
        final StringBuilder sb = new StringBuilder()
            .append(LoggerUrlConstants.COLLECTOR_REAL_URL)
            .append("/")
            .append("v2")
            .append("/log");

        return new URL(sb.toString());
    }

    @Override
    public URL getSettingsUrl() throws MalformedURLException {
        // Produces SETTINGS_REAL_URL followed by "/v2/<projectKey>/logsconf"; the key is appended
        // as is, without escaping.
        final StringBuilder sb = new StringBuilder()
            .append(LoggerUrlConstants.SETTINGS_REAL_URL)
            .append("/")
            .append("v2")
            .append("/")
            .append(mProjectKey)
            .append("/logsconf");

        return new URL(sb.toString());
    }
}
