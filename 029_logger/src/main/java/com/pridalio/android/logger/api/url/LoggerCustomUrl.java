/*
 * Builds URLs when a caller supplies its own collector host. Log posts go to that host, while
 * settings still come from the built-in alpha or real settings host, chosen by the service zone.
 */
package com.pridalio.android.logger.api.url;

import android.support.annotation.NonNull;

import com.pridalio.android.logger.LoggerServiceZone;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Logger와 관련된 API URL을 만드는 클래스
 */
public class LoggerCustomUrl implements LoggerUrl {
    private final String mProjectKey;
    private final LoggerServiceZone mServiceZone;
    private final URL mCollectorUrl;

    /* package */ LoggerCustomUrl(@NonNull final String projectKey,
                               @NonNull final LoggerServiceZone serviceZone,
                               @NonNull final URL collectorUrl) {
        mProjectKey = projectKey;
        mServiceZone = serviceZone;
        mCollectorUrl = collectorUrl;
    }

    @Override
    public URL getCollectorUrl() throws MalformedURLException {
        final StringBuilder sb = new StringBuilder()
            .append(mCollectorUrl.toString())
            .append("/")
            .append("v2")
            .append("/log");

        return new URL(sb.toString());
    }

    @Override
    public URL getSettingsUrl() throws MalformedURLException {
        String urlString;
        // Only ALPHA selects the alpha settings host; every other zone uses the real one. A null
        // zone throws NullPointerException at the switch.
        switch (mServiceZone) {
            case ALPHA:
                urlString = LoggerUrlConstants.SETTINGS_ALPHA_URL;
                break;
            default:
                urlString = LoggerUrlConstants.SETTINGS_REAL_URL;
                break;
        }

        // Produces the chosen host followed by "/v2/<projectKey>/logsconf", without the
        // "/settings" segment that LoggerAlphaUrl inserts.
        final StringBuilder sb = new StringBuilder()
            .append(urlString)
            .append("/")
            .append("v2")
            .append("/")
            .append(mProjectKey)
            .append("/logsconf");

        return new URL(sb.toString());
    }
}
