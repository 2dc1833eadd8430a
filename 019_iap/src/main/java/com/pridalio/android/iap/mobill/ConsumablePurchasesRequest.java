package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Http request used to call the consumable purchases API: {base}/sdk/v2.1/consumables/{storeCode}?userKey={userId}.
 */
class ConsumablePurchasesRequest extends BaseGetRequest {

    private static final String API_VERSION = "v2.1";

    private final URL url;

    ConsumablePurchasesRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String storeCode, @NonNull String userId) throws MalformedURLException {
        super(appKey);

        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk").appendPath(API_VERSION)
                .appendPath("consumables").appendPath(storeCode)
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
