package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Gamebase 서버가 발급한 토큰 (응답의 "token").
 */
public class AuthGamebaseToken extends ValueObject {
    String accessToken;
    String accessTokenSecret;

    public AuthGamebaseToken() {
    }
}
