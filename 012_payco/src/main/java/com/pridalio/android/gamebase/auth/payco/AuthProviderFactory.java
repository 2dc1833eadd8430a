/*
 * Factory whose create returns a new AuthPayco as the AuthProvider on each call.
 */
package com.pridalio.android.gamebase.auth.payco;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

/**
 * AuthProvider를 생성하는 클래스
 */
public final class AuthProviderFactory {
    public static AuthProvider create() {
        return new AuthPayco();
    }
}
