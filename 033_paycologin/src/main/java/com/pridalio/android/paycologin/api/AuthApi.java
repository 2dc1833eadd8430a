package com.pridalio.android.paycologin.api;

import android.app.Activity;

import com.pridalio.android.paycologin.api.base.ApiCallback;
import com.pridalio.android.paycologin.api.base.BaseApi;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;

/**
 * 페이코 회원 인증 API 사용을 위한 클래스 입니다.
 *
 */
public class AuthApi extends BaseApi {

    private static final String TAG = AuthApi.class.getSimpleName();

    /**
     * 인증 코드를 통한 유저의 토큰 정보 가져오기
     *
     * @param activity 요청에 사용할 액티비티
     * @param code
     * @param callback
     */
    public static void getUserTokenInfos(Activity activity, String code, ApiCallback callback) {

        // grant_type, client_id, client_secret and code follow the OAuth 2.0 authorization-code
        // grant. The params sit on the callback and must be set before the request is issued.
        callback.param("grant_type", "authorization_code");
        callback.param("client_id", PaycoLoginConfig.getClientId());
        callback.param("client_secret", PaycoLoginConfig.getClientSecret());
        callback.param("id_yn", "Y");
        callback.param("code", code);

        getQuery().api(1, ApiUrl.PAYCOID_AUTH_URL.USER_TOKEN_INFOS.getUrl(), callback, activity);
    }

    /**
     * 유저의 AccessToken 제거하기
     *
     * @param activity 요청에 사용할 액티비티
     * @param accessToken
     * @param callback
     */
    public static void logout(Activity activity, String clientId, String clientSecret, String accessToken, ApiCallback callback) {

        // Unlike getUserTokenInfos, credentials come from the arguments rather than
        // PaycoLoginConfig. The caller decides which client the token is revoked for.
        callback.param("client_id", clientId);
        callback.param("client_secret", clientSecret);
        callback.param("token", accessToken);

        getQuery().api(1, ApiUrl.PAYCOID_AUTH_URL.USER_LOGOUT.getUrl(), callback, activity);
    }
}
