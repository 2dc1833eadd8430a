package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base URLs of the billing server, one per service zone, with an acceleration domain for countries
 * far from the service. A URL set through {@link MobillConfig#setForcedUrl} takes the place of all
 * of them.
 */
final class MobillUrls {

    private static final String HOST = "api-iap.cloud.pridalio.com";

    private static final String ACCELERATION_HOST = "api-iap-global.cloud.pridalio.com";

    private MobillUrls() {
    }

    @NonNull
    static URL build(@NonNull ServiceZone serviceZone, boolean accelerationDomainEnabled)
            throws MalformedURLException {
        URL forcedUrl = MobillConfig.getForcedUrl();
        if (forcedUrl != null) {
            return forcedUrl;
        }

        String host = accelerationDomainEnabled ? ACCELERATION_HOST : HOST;
        if (ServiceZone.ALPHA.equals(serviceZone)) {
            host = "alpha-" + host;
        } else if (ServiceZone.BETA.equals(serviceZone)) {
            host = "beta-" + host;
        }
        return new URL("https://" + host);
    }
}
