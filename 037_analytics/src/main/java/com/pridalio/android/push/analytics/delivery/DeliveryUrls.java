/*
 * Builds the HTTPS endpoint that accepts message delivery receipts for an app key, choosing the
 * collector host by service zone.
 */
package com.pridalio.android.push.analytics.delivery;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.analytics.queue.UrlSchemeUpgrader;

public class DeliveryUrls {

    private static final String SCHEME = "https";


    private DeliveryUrls() {
    }


    /**
     * ALPHA and BETA prefix the host with "alpha-" or "beta-", and other zones use it as is. For
     * example, appKey "abc" gives the path /push/v2.0/appkeys/abc/message-delivery-receipts, with
     * appendPath encoding characters such as "/" in the key.
     */
    static String buildReceiptUrl(@NonNull String appKey, @NonNull ServiceZone serviceZone) {
        String domain = "collector-push.cloud.pridalio.com";
        if (serviceZone == ServiceZone.ALPHA) {
            domain = "alpha-" + domain;
        } else if (serviceZone == ServiceZone.BETA) {
            domain = "beta-" + domain;
        }

        Uri uri = new Uri.Builder()
                .scheme(SCHEME)
                .authority(domain)
                .appendPath("push")
                .appendPath("v2.0")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("message-delivery-receipts")
                .build();

        return UrlSchemeUpgrader.ensureHttps(uri.toString());
    }

}
