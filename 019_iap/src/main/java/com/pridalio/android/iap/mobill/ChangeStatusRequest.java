/*
 * Builds the POST request that reports a payment status change. The constructor derives the
 * endpoint URL from a base URL and serializes the access token and status into a JSON body. Both
 * are computed once, and getUrl and getBody return them unchanged. The params' headers go to the
 * superclass along with the user agent.
 */
package com.pridalio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ChangeStatusRequest extends BasePostRequest {

    private static final String API_VERSION = "v2.1";


    private final URL url;
    private final String body;


    ChangeStatusRequest(@NonNull URL baseUrl,
                        @NonNull String userAgent,
                        @NonNull ChangeStatusParams params) throws MalformedURLException, JSONException {
        super(userAgent, params.getHeaders());

        // The segments are appended after any path already on the base URL, so a base path of /api
        // yields /api/sdk/v2.1/payments/change.
        Uri.Builder builder = Uri.parse(baseUrl.toString()).buildUpon();
        Uri uri = builder.appendPath("sdk").appendPath(API_VERSION).appendPath("payments").appendPath("change").build();

        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    @NonNull
    private String buildBody(@NonNull ChangeStatusParams params) throws JSONException {
        // putOpt skips a null value, so a missing token or status leaves its key out of the body
        // instead of writing null.
        return new JSONObject()
                .putOpt("accessToken", params.getAccessToken())
                .putOpt("status", params.getPurchaseStatus())
                .toString();
    }


    /**
     * 결제 상태 변경 API의 URL을 반환한다.
     *
     * @return 결제 상태 변경을 위한 URL
     */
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
