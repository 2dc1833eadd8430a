/*
 * Base for the gateway auth requests. The constructor fills the WebSocketRequest fields from
 * GamebaseSystemInfo and sets the access token header when a token is given. The static helpers
 * build the nested payload maps that subclasses attach with putPayload. Subclasses call this
 * constructor first and then add their parameters and payloads, so the header and shared fields
 * exist before any subclass validation runs.
 */
package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Auth 서버와 통신에 사용하는 WebSocketRequest 클래스입니다.
 */
class AuthRequest extends WebSocketRequest {
    private static final String AUTH_PRODUCT_ID = "gateway";
    /**
     * Passed as the last WebSocketRequest argument for every auth request; HeartbeatRequest passes
     * its own constant with the same value of 10.
     */
    private static final int AUTH_REQUEST_RETRY_COUNT = 10;

    AuthRequest(String apiId,
                String accessToken) {
        super(AUTH_PRODUCT_ID,
                apiId,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                AUTH_REQUEST_RETRY_COUNT);

        // Header 설정
        if (!TextUtils.isEmpty(accessToken)) {
            // A null or empty token adds no header, so IdpLoginRequest, which passes null, goes
            // out without X-TCGB-Access-Token.
            putHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    /**
     * Builds the idPInfo map from a provider configuration and a credential. Only providerName and
     * clientId are required. Each optional value is added only when it is non-empty, so a
     * credential holding just an authorization code yields the keys idPCode, clientId and
     * authorizationCode, with no empty accessToken entry.
     */
    static Map<String, Object> newPayloadIdpInfo(@NonNull AuthProviderConfiguration config,
                                                 @NonNull AuthProviderCredential credential) {
        // 1. providerName, clientId 는 필수
        String providerName = config.getProviderName();
        String clientId = config.getClientId();
        String secret = config.getClientSecret();
        String token = credential.getAccessToken();
        String tokenSecret = credential.getAccessTokenSecret();
        String authorizationCode = credential.getAuthorizationCode();

        // Both required values go through Validate.notNullOrEmpty before any map is built.
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(clientId, "clientId");

        // 2. IdP 인증 정보
        Map<String, Object> payloadIdPInfo = new HashMap<>();
        payloadIdPInfo.put("idPCode", providerName);
        payloadIdPInfo.put("clientId", clientId);

        if (!TextUtils.isEmpty(secret)) {
            payloadIdPInfo.put("clientSecret", secret);
        }

        if (!TextUtils.isEmpty(token)) {
            payloadIdPInfo.put("accessToken", token);
        }

        if (!TextUtils.isEmpty(tokenSecret)) {
            payloadIdPInfo.put("accessTokenSecret", tokenSecret);
        }

        if (!TextUtils.isEmpty(authorizationCode)) {
            payloadIdPInfo.put("authorizationCode", authorizationCode);
        }

        return payloadIdPInfo;
    }

    /**
     * Builds the tokenInfo map for token login. Unlike newPayloadIdpInfo it has no optional keys,
     * and both values are checked with Validate.notNullOrEmpty first.
     */
    static Map<String, Object> newPayloadTokenInfo(@NonNull String providerName, @NonNull String accessToken) {
        // 1. providerName, accessToken 는 필수
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // 2. 토큰 인증 정보
        Map<String, Object> payloadTokenInfo = new HashMap<>();
        payloadTokenInfo.put("idPCode", providerName);
        payloadTokenInfo.put("accessToken", accessToken);

        return payloadTokenInfo;
    }

    /**
     * Reads every device and app value from GamebaseSystemInfo at call time, so each request
     * carries the values current when it is built. A new HashMap on each call keeps requests from
     * sharing one map.
     */
    static Map<String, Object> newPayloadMember() {
        Map<String, Object> payloadMember = new HashMap<>();
        payloadMember.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        payloadMember.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        payloadMember.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        payloadMember.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        payloadMember.put("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        payloadMember.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        payloadMember.put("language", GamebaseSystemInfo.getInstance().getLanguageCode());
        payloadMember.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        payloadMember.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        payloadMember.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        payloadMember.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        payloadMember.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        payloadMember.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        return payloadMember;
    }
}
