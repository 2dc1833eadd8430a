/*
 * Builds the POST request that marks a payment as consumed. The constructor derives a versioned
 * endpoint from a base URL and a JSON body holding the payment sequence and access token. Unlike
 * the status-change request, only the user agent is passed to the superclass.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumeRequest extends BasePostRequest {

    private static final String API_VERSION = "v1";


    private final URL url;
    private final String body;


    ConsumeRequest(@NonNull URL baseUrl,
                   @NonNull String userAgent,
                   @NonNull ConsumptionParams params) throws MalformedURLException, JSONException {
        super(userAgent);

        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon();
        // The version segment comes first here, so a base path of /api becomes
        // /api/v1/service/consume.
        Uri uri = builder.appendPath(API_VERSION).appendPath("service").appendPath("consume").build();

        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    @NonNull
    private String buildBody(@NonNull ConsumptionParams params) throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt omits any key whose value is null, so neither field is ever sent as JSON null.
        json.putOpt("paymentSeq", params.getPaymentSequence());
        json.putOpt("accessToken", params.getAccessToken());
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
