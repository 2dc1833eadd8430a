package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http request used to call the purchase reservation API: {base}/sdk/v2.1/reserve/{storeCode}.
 */
class ReservePurchaseRequest extends BasePostRequest {

    private static final String API_VERSION = "v2.1";

    private final URL url;
    private final String body;

    ReservePurchaseRequest(@NonNull URL baseUrl, @NonNull String appKey,
                           @NonNull String storeCode, @NonNull ReservationParams params)
            throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());

        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk").appendPath(API_VERSION).appendPath("reserve").appendPath(storeCode)
                .build();
        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    @NonNull
    private static String buildBody(@NonNull ReservationParams params) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("userChannel", "GF");
        json.putOpt("productId", params.getProductId());
        json.putOpt("productType", params.getProductType());
        json.putOpt("price", params.getPrice());
        json.putOpt("currency", params.getPriceCurrencyCode());
        json.putOpt("userKey", params.getUserId());
        json.putOpt("location", params.getCountryCode());
        json.putOpt("developerPayload", params.getDeveloperPayload());

        Map<String, String> extras = params.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                json.put(key, extras.get(key));
            }
        }
        return json.toString();
    }

    @Override
    @NonNull
    public URL getUrl() {
        return url;
    }

    @Override
    @Nullable
    public String getBody() {
        return body;
    }
}
