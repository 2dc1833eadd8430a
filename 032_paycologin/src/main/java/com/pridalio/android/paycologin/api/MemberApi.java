/*
 * Issues member-related calls to the API gateway. Each request is built with
 * DefaultHttpRequest.Builder and sent asynchronously by a new PaycoApiExecutor created against
 * UrlManager.getApiGatewayBaseUrl(). Results reach the caller only through the supplied
 * OnResponseListener: JsonHttpResponseFactory parses the replies of the token and third-party
 * lookups, and StringHttpResponseFactory returns the aid log reply as plain text. The methods are
 * static and keep no state of their own.
 */
package com.pridalio.android.paycologin.api;

import com.google.gson.JsonObject;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.PaycoApiExecutor;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.http.request.HttpRequest;
import com.pridalio.android.paycologin.http.response.factory.JsonHttpResponseFactory;
import com.pridalio.android.paycologin.http.response.factory.StringHttpResponseFactory;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.util.AppInfoUtils;
import com.pridalio.android.paycologin.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberApi {

    private static final String TAG = MemberApi.class.getSimpleName();

    /**
     * Member token API
     *
     * @param serviceProviderCode
     * @param clientId
     * @param onetimeCode
     * @param is3rdParty          if true then the agreement object is sent as 'provision' in request
     *                            if false then it is sent as 'terms' in request
     * @param listener
     */
    public static void getTokenByOnetimeCode(
            String serviceProviderCode, String clientId, String onetimeCode, boolean is3rdParty, final HttpExecutor.OnResponseListener<JSONObject> listener) {
        // A JSONException raised while the JSON body below is assembled is caught here and does
        // not propagate to the caller.
        try {
            final DefaultHttpRequest.Builder requestBuilder = new DefaultHttpRequest.Builder("POST")
                    .path(UrlManager.buildPath("payco", "member", "getTokenByOnetimeCode.json"))
                    .addBody("serviceProviderCode", serviceProviderCode)
                    .addBody("version", "1.0")
                    .addBody("onetimeCode", onetimeCode)
                    .addBody("targetClientId", clientId)
                    .addBody("clientIp", AppInfoUtils.getIpAddress())
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", AppInfoUtils.getDefaultApiUserAgent());

            // The agreement JSON is optional: when JsonUtils returns null, neither 'provision' nor
            // 'terms' is added and the request is sent without it.
            JsonObject provisionOrTermsJson = JsonUtils.getProvisionByJson();
            if (provisionOrTermsJson != null) {
                if (is3rdParty) {
                    // The Gson JsonObject is serialized with toString() and parsed again, so the
                    // body receives an org.json JSONObject rather than a Gson value.
                    requestBuilder.addBody("provision", new JSONObject(provisionOrTermsJson.toString()));
                } else {
                    requestBuilder.addBody("terms", new JSONObject(provisionOrTermsJson.toString()));
                }
            }
            PaycoApiExecutor executor = new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl());
            executor.executeAsync(
                    requestBuilder.build(), null, new JsonHttpResponseFactory(), listener
            );
        } catch (JSONException e) {
            e.printStackTrace();
            // Besides printing the stack trace, the same exception is passed to the listener, so
            // the caller is told of the failure through its usual callback.
            listener.onFailure(e);
        }
    }

    /**
     * Sends the given aid to the member exid endpoint as a GET query. The current access token and
     * client id are read at call time and sent as headers, while sid and toast_bid are fixed query
     * values. The reply body is delivered to the listener as a raw string.
     */
    public static void sendLogAid(String aid, final HttpExecutor.OnResponseListener<String> listener) {
        HttpRequest httpRequest = new DefaultHttpRequest.Builder("GET")
                .path(UrlManager.buildPath("payco", "member", "exid"))
                .addHeader("access_token", PaycoLoginInstance.getInstance().getAccessToken())
                .addHeader("client_id", PaycoLoginConfig.getClientId())
                .addQueryParameter("sid", "payco_app")
                .addQueryParameter("aid", aid)
                .addQueryParameter("toast_bid", "donotsetcookie")
                .build();

        PaycoApiExecutor executor = new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl());
        executor.executeAsync(
                httpRequest, null, new StringHttpResponseFactory(), listener
        );
    }

    /**
     * Third-party Yn Api
     *
     * @param serviceProviderCode
     * @param clientId
     * @param listener
     */
    public static void getThirdPartyYn(
            String serviceProviderCode, String clientId, final HttpExecutor.OnResponseListener<JSONObject> listener) {
        // Follows the same POST pattern as the token call, but the body carries only the service
        // provider code and client id; a JSONException here is only logged.
        try {
            final HttpRequest httpRequest = new DefaultHttpRequest.Builder("POST")
                    .path(UrlManager.buildPath("payco", "member", "getThirdPartyYn.json"))
                    .addBody("serviceProviderCode", serviceProviderCode)
                    .addBody("serviceClientId", clientId)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("User-Agent", AppInfoUtils.getDefaultApiUserAgent())
                    .build();

            PaycoApiExecutor executor = new PaycoApiExecutor(UrlManager.getApiGatewayBaseUrl());
            executor.executeAsync(
                    httpRequest,
                    null,
                    new JsonHttpResponseFactory(),
                    listener);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
    }
}
