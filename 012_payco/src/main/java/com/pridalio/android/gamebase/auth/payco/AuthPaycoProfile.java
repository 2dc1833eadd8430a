/*
 * Profile for a Payco account: the constructor stores the user id with put under the USER_ID key,
 * and getUserId reads it back with get.
 */
package com.pridalio.android.gamebase.auth.payco;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * Payco 계정의 정보
 */
public class AuthPaycoProfile extends AuthProviderProfile {
    public static final String USER_ID = "user_id";

    public AuthPaycoProfile(String userId) {
        setUserId(userId);
    }

    @Override
    public String getUserId() {
        return (String) get(USER_ID);
    }

    private void setUserId(String userId) {
        put(USER_ID, userId);
    }
}
