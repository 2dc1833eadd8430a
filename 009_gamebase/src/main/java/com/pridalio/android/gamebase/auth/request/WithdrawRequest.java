/*
 * Builds the withdraw request. Only userId is validated here, so a null or empty access token
 * simply leaves out the header in AuthRequest.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

/**
 * withdraw 호출을 위한 WebSocket Request 를 나타내는 클래스입니다.
 */
public final class WithdrawRequest extends AuthRequest {
    public static final String WITHDRAW_API_ID = "withdraw";

    public WithdrawRequest(String userId, String accessToken) {
        super(WITHDRAW_API_ID, accessToken);

        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
    }
}
