/*
 * Builds the tokenLogin request. The same token is used for the header and for the tokenInfo
 * payload, next to the member payload.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * tokenLogin 호출을 위한 WebSocket Request 를 나타내는 클래스입니다.
 */
public final class TokenLoginRequest extends AuthRequest {
    public static final String TOKEN_LOGIN_API_ID = "tokenLogin";

    public TokenLoginRequest(String providerName, String token) {
        super(TOKEN_LOGIN_API_ID, token);

        putPayload("tokenInfo", newPayloadTokenInfo(providerName, token));
        putPayload("member", newPayloadMember());
    }
}
