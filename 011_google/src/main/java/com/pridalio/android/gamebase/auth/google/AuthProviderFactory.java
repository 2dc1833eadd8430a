package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

public final class AuthProviderFactory {
    /**
     * Returns a new, uninitialized AuthGoogle on each call.
     */
    public static AuthProvider create() {
        return new AuthGoogle();
    }
}
