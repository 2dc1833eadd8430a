/*
 * Exchanges an OAuth authorization code for tokens and revokes a token at logout. Each method
 * builds a POST request with its parameters in the query string, sends it asynchronously to the
 * PAYCO server base URL, and hands the JSON-parsed response to the caller's listener. Both methods
 * are static and keep no state, and each call builds its own executor.
 */
package com.pridalio.android.paycologin.api;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.PaycoApiExecutor;
import com.pridalio.android.paycologin.http.request.DefaultHttpRequest;
import com.pridalio.android.paycologin.http.request.HttpRequest;
import com.pridalio.android.paycologin.http.response.factory.JsonHttpResponseFactory;

import org.json.JSONObject;

/**
 * OAuth 인증 관련 API 클래스
 */
public class AuthApi {

    // Class 이름
    private static final String TAG = AuthApi.class.getSimpleName();

    /**
     * Accesss token정보 조회 메소드
     *
     * @param code     인증 코드
     * @param state    요청마다 만든 state, 응답의 "state"로 돌아온다
     * @param listener API 수행 후 결과 수신 listener
     */
    public static void getUserTokenInfos(String code, String state, HttpExecutor.OnResponseListener<JSONObject> listener) {
        // The client id and secret come from PaycoLoginConfig here, while logout takes them as
        // arguments; grant_type authorization_code marks this request as the code-for-token
        // exchange.
        HttpRequest request = new DefaultHttpRequest.Builder("POST")
                .path(UrlManager.buildPath("oauth2.0", "token"))
                .addQueryParameter("grant_type", "authorization_code")
                .addQueryParameter("client_id", PaycoLoginConfig.getClientId())
                .addQueryParameter("client_secret", PaycoLoginConfig.getClientSecret())
                .addQueryParameter("id_yn", "Y")
                .addQueryParameter("code", code)
                .addQueryParameter("state", state)
                .build();

        PaycoApiExecutor apiExecutor = new PaycoApiExecutor(UrlManager.getPaycoServerBaseUrl());
        apiExecutor.executeAsync(request, null,new JsonHttpResponseFactory(), listener);
    }

    /**
     * Asks the server to revoke the given access token and passes its reply to the listener; this
     * method does not clear any locally stored token.
     */
    public static void logout(String clientId, String clientSecret, String accessToken, HttpExecutor.OnResponseListener<JSONObject> listener) {

        HttpRequest request = new DefaultHttpRequest.Builder("POST")
                .path(UrlManager.buildPath("oauth2.0", "logout"))
                .addQueryParameter("client_id", clientId)
                .addQueryParameter("client_secret", clientSecret)
                .addQueryParameter("token", accessToken)
                .build();
        PaycoApiExecutor apiExecutor = new PaycoApiExecutor(UrlManager.getPaycoServerBaseUrl());
        apiExecutor.executeAsync(request,null,new JsonHttpResponseFactory(), listener);
    }

}
