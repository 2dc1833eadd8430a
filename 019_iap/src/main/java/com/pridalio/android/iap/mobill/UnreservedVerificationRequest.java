/*
 * Builds the POST request for the unreserved verification API, which sends pricing, user and
 * location data along with the receipt. The constructor hands the app key and headers to the base
 * request, then builds the URL under the "payment" segment and serializes the params into a JSON
 * string. Both values are fixed once the constructor returns, and the getters only read them back.
 */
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
 * Http request used to call the unreserved product verification API.
 */
class UnreservedVerificationRequest extends BasePostRequest {

    private static final String API_VERSION = "v2.1";

    private final URL url;
    private final String body;

    /**
     * Initializes a new unreserved verification request instance.
     * @param endpointUrl The URL of the endpoint server to be called.
     * @param appKey A Mobill App Key.
     * @param endpointPath The path of the API to be called.
     * @param params The unreserved transaction verification parameters.
     * @throws MalformedURLException If the endpoint or formatted API path cannot be parsed as a URL.
     * @throws JSONException If the request body cannot be constructed.
     */
    UnreservedVerificationRequest(@NonNull URL endpointUrl, @NonNull String appKey,
                                  @NonNull String endpointPath, @NonNull UnreservedVerificationParams params)
        throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());

        // The path segments are added through Uri.Builder, so they are percent-encoded before the
        // new URL parses the result. A string that fails to parse surfaces as
        // MalformedURLException.
        Uri url = buildUrl(endpointUrl, endpointPath);
        this.url = new URL(url.toString());
        this.body = buildBody(params);
    }

    private static Uri buildUrl(@NonNull URL endpointUrl, @NonNull String endpointPath) {
        // The endpoint's existing path and query are kept. For example, an endpoint path of /api
        // and an endpointPath of "abc" give /api/sdk/v2.1/payment/abc.
        Uri.Builder builder = Uri.parse(endpointUrl.toString()).buildUpon();
        builder.appendPath("sdk");
        builder.appendPath(API_VERSION);
        builder.appendPath("payment");
        builder.appendPath(endpointPath);
        return builder.build();
    }

    @NonNull
    private static String buildBody(@NonNull UnreservedVerificationParams params) throws JSONException {
        JSONObject json = new JSONObject();
        // Only non-null values are written, because putOpt skips nulls. For example, a null
        // country code means the body has no "location" key at all.
        json.putOpt("userChannel", "GF");
        json.putOpt("productId", params.getProductId());
        json.putOpt("price", params.getPrice());
        json.putOpt("currency", params.getPriceCurrencyCode());
        json.putOpt("userKey", params.getUserId());
        json.putOpt("location", params.getCountryCode());
        json.putOpt("receipt", params.getPurchaseData());
        json.putOpt("signature", params.getPurchaseSignature());

        Map<String, Object> extras = params.getExtras();
        if (extras != null) {
            // Extras are added last and can overwrite any fixed key such as "price". A null value
            // removes that key rather than storing JSON null.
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
