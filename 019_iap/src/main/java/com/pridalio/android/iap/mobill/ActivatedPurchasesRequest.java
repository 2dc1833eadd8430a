package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Http request used to call the activated purchases API: {base}/sdk/v2.1/purchases/activated?userKey={userId}.
 */
class ActivatedPurchasesRequest extends BaseGetRequest {

    private static final String API_VERSION = "v2.1";

    private final URL url;

    ActivatedPurchasesRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String userId) throws MalformedURLException {
        super(appKey);

        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk").appendPath(API_VERSION)
                .appendPath("purchases").appendPath("activated")
                .appendQueryParameter("userKey", userId)
                .build();
        this.url = new URL(uri.toString());
    }

    @Override
    @NonNull
    public URL getUrl() {
        return url;
    }
}
