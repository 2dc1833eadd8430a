package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import java.net.MalformedURLException;
import java.net.URL;

public class ApiUrls {

    private static final String PRODUCTION_URL = "https://api-logncrash.cloud.pridalio.com";
    private static final String ALPHA_URL = "https://alpha-api-logncrash.cloud.pridalio.com";
    private static final String BETA_URL = "https://beta-api-logncrash.cloud.pridalio.com";

    @NonNull
    public static URL buildUrl(@NonNull final URL base,
                               @NonNull final ApiVersion version) throws MalformedURLException {
        return new URL(String.format("%s://%s/%s/log", base.getProtocol(), base.getHost(), version.name()));
    }

    @NonNull
    public static URL buildUrl(@NonNull final String base,
                               @NonNull final ApiVersion version) throws MalformedURLException {
        return buildUrl(new URL(base), version);
    }

    @NonNull
    public static URL getUrl(@NonNull final ApiVersion apiVersion,
                             @NonNull final ServiceZone serviceZone) throws MalformedURLException {
        // Any zone other than ALPHA or BETA resolves to the production host.
        if (ServiceZone.ALPHA == serviceZone) {
            return buildUrl(ALPHA_URL, apiVersion);
        } else if (ServiceZone.BETA == serviceZone) {
            return buildUrl(BETA_URL, apiVersion);
        }
        return buildUrl(PRODUCTION_URL, apiVersion);
    }
}
