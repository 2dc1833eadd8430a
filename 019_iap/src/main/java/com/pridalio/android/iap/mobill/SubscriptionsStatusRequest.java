package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Http request used to call the subscriptions status API: {base}/sdk/v2.1/subscriptions/status?userKey={userId}&amp;includeExpiredSubscriptions={flag}.
 */
class SubscriptionsStatusRequest extends BaseGetRequest {

    private static final String API_VERSION = "v2.1";

    private final URL url;

    SubscriptionsStatusRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String userId, boolean includeExpiredSubscriptions) throws MalformedURLException {
        super(appKey);

        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk").appendPath(API_VERSION)
                .appendPath("subscriptions").appendPath("status")
                .appendQueryParameter("userKey", userId)
                .appendQueryParameter("includeExpiredSubscriptions", String.valueOf(includeExpiredSubscriptions))
                .build();
        this.url = new URL(uri.toString());
    }

    @Override
    @NonNull
    public URL getUrl() {
        return url;
    }
}
