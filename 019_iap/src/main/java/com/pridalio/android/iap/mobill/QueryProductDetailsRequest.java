package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Http request used to call the product list API: {base}/sdk/v2.1/products/{storeCode}?activated={activated}.
 */
class QueryProductDetailsRequest extends BaseGetRequest {

    private static final String API_VERSION = "v2.1";

    private final URL url;

    QueryProductDetailsRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, boolean activated) throws MalformedURLException {
        super(appKey);

        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk").appendPath(API_VERSION)
                .appendPath("products").appendPath(storeCode)
                .appendQueryParameter("activated", String.valueOf(activated))
                .build();
        this.url = new URL(uri.toString());
    }

    @Override
    @NonNull
    public URL getUrl() {
        return url;
    }
}
