package com.pridalio.android.gamebase.auth;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.IdpLoginRequest;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.auth.request.WithdrawRequest;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;

/**
 * Static entry points, one per auth request. Each checks its arguments, wraps them in a
 * WebSocketRequest and hands it to the shared GamebaseWebSocket instance. The callback is passed
 * through unchanged and may be null.
 */
public class AuthClient {
    private static final String TAG = AuthClient.class.getSimpleName();

    /**
     * IdP Login 요청을 보낸다.
     * <p/>
     * IdP에서 발급한 credential 정보를 websocket 으로 전송한다.
     * 요청 결과는 callback 으로 전달된다.
     *
     * @param providerConfiguration provider configuration
     * @param providerCredential provider credential
     * @param callback 요청 결과 callback
     */
    public static void requestIdpLogin(AuthProviderConfiguration providerConfiguration, AuthProviderCredential providerCredential,
            @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestIdpLogin()");

        // The checks run before the request object is built, so IdpLoginRequest is only
        // constructed once both checks have returned.
        Validate.notNull(providerConfiguration, "providerConfiguration");
        Validate.notNull(providerCredential, "providerCredential");

        WebSocketRequest request = new IdpLoginRequest(providerConfiguration, providerCredential);

        GamebaseWebSocket.getInstance().request(request, callback);
    }

    /**
     * Token Login 요청을 보낸다.
     * <p/>
     * provider name 과 access token 을 websocket 으로 전송한다.
     * 요청 결과는 callback 으로 전달된다.
     *
     * @param providerName provider name
     * @param accessToken access token
     * @param callback 요청 결과 callback
     */
    public static void requestTokenLogin(String providerName, String accessToken,
            @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestTokenLogin()");

        // Both values must be non-empty, not merely non-null, before a token login is sent.
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequest request = new TokenLoginRequest(providerName, accessToken);

        GamebaseWebSocket.getInstance().request(request, callback);
    }

    /**
     * Add Mapping 요청을 보낸다.
     * <p/>
     * user id, user access token, 추가 하고자 하는 IdP credential 정보를 websocket 으로 전송한다.
     * 요청 결과는 callback 으로 전달된다.
     *
     * @param userId user id
     * @param accessToken user access token
     * @param isForcing force 여부
     * @param providerConfiguration provider configuration
     * @param providerCredential provider credential
     * @param callback 요청 결과 callback
     */
    public static void requestAddMapping(String userId,
            String accessToken,
            boolean isForcing,
            AuthProviderConfiguration providerConfiguration,
            AuthProviderCredential providerCredential,
            @Nullable WebSocketRequestCallback callback) {
        requestAddMapping(userId, accessToken, isForcing, null, providerConfiguration, providerCredential, callback);
    }

    /**
     * Add Mapping 요청을 보낸다. forcingMappingKey 는 다른 계정에 연동된 IdP 를 강제로 옮길 때 서버가 앞서 알려준 키이다.
     */
    public static void requestAddMapping(String userId,
            String accessToken,
            boolean isForcing,
            @Nullable String forcingMappingKey,
            AuthProviderConfiguration providerConfiguration,
            AuthProviderCredential providerCredential,
            @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestAddMapping()");

        // accessToken is not checked here, unlike in removal and logout. It reaches
        // AddMappingRequest as given, even if null or empty. isForcing is passed through without
        // interpretation.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNull(providerConfiguration, "providerConfiguration");
        Validate.notNull(providerCredential, "providerCredential");

        WebSocketRequest request = new AddMappingRequest(userId, accessToken, isForcing, providerConfiguration,
                providerCredential);
        if (forcingMappingKey != null) {
            request.putParameter("forcingMappingKey", forcingMappingKey);
        }

        GamebaseWebSocket.getInstance().request(request, callback);
    }

    /**
     * Remove Mapping 요청을 보낸다.
     * <p/>
     * 해제하고자 하는 IdP name, user id, user access token 을 websocket 으로 전송한다.
     * 요청 결과는 callback 으로 전달된다.
     *
     * @param providerName provider name
     * @param userId user id
     * @param accessToken user access token
     * @param callback 요청 결과 callback
     */
    public static void requestRemoveMapping(String providerName, String userId, String accessToken,
            @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestRemoveMapping()");

        // Removal needs all three values, including the access token, to be non-empty.
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequest request = new RemoveMappingRequest(providerName, userId, accessToken);

        GamebaseWebSocket.getInstance().request(request, callback);
    }

    /**
     * Logout 요청을 보낸다.
     * <p/>
     * 로그아웃 요청 정보를 websocket 으로 전송한다.
     * 반드시 로그 아웃중인 user id 및 access token 이 필요하다.
     *
     * @param userId user id
     * @param accessToken user access token
     * @param callback 요청 결과 callback
     */
    public static void requestLogout(String userId, String accessToken, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestLogout()");

        // Logout requires both the user id and the access token, unlike withdraw.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        WebSocketRequest request = new LogoutRequest(userId, accessToken);

        GamebaseWebSocket.getInstance().request(request, callback);
    }

    /**
     * Withdraw 요청을 보낸다.
     * <p/>
     * 회원 탈퇴 요청 정보를 websocket 으로 전송한다.
     * 반드시 회원 탈퇴중인 user id(access token은 nullable) 정보가 필요하다.
     *
     * @param userId user id
     * @param accessToken user access token
     * @param callback 요청 결과 callback
     */
    public static void requestWithdraw(String userId, String accessToken, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "requestWithdraw()");

        // Only userId is required. Adding a check on accessToken would reject a withdrawal sent
        // without a token, which the method doc allows.
        Validate.notNullOrEmpty(userId, "userId");

        WebSocketRequest request = new WithdrawRequest(userId, accessToken);

        GamebaseWebSocket.getInstance().request(request, callback);
    }
}
