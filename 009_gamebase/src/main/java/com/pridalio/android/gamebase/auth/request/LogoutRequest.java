/*
 * Builds the logout request. The access token goes both into the header set by AuthRequest and
 * into a parameter. It and userId are checked with Validate only after the header is set.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

/**
 * logout 호출을 위한 WebSocket Request 를 나타내는 클래스입니다.
 */
public final class LogoutRequest extends AuthRequest {
    public static final String LOGOUT_API_ID = "logout";

    public LogoutRequest(String userId, String accessToken) {
        super(LOGOUT_API_ID, accessToken);

        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }
}
