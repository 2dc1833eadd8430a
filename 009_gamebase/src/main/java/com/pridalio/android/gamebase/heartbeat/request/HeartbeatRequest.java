/*
 * Builds the heartbeat request for the presence product. Unlike the auth requests, it always sets
 * the access token header. It sends the app ID in three places: in the WebSocketRequest fields, as
 * a parameter and in the payload, alongside user and device details read from GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.heartbeat.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * 하트비트 서버와 통신에 사용하는 WebSocketRequest 클래스입니다.
 */
public final class HeartbeatRequest extends WebSocketRequest {
    private static final String HEARTBEAT_PRODUCT_ID = "presence";
    private static final String HEARTBEAT_API_ID = "heartbeat";
    private static final int HEARTBEAT_RETRY_COUNT = 10;

    public HeartbeatRequest(@NonNull String userId, @NonNull String accessToken) {
        super(HEARTBEAT_PRODUCT_ID, HEARTBEAT_API_ID,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                HEARTBEAT_RETRY_COUNT);

        // Read from the same getter that supplied the super constructor argument, so the parameter
        // and the payload use that app ID too.
        String appId = GamebaseSystemInfo.getInstance().getAppId();

        // Both values are checked only after the super constructor has run; the annotations alone
        // enforce nothing.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // Header 설정
        putHeader("X-TCGB-Access-Token", accessToken);

        // Parameter 설정
        putParameter("appId", appId);

        // payload 설정
        putPayload("appId", appId);
        putPayload("userId", userId);
        putPayload("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
    }
}
