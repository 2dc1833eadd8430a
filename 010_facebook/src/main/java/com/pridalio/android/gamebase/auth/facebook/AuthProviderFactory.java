/*
 * Supplies the Facebook provider; each create call returns a new AuthFacebook.
 */
package com.pridalio.android.gamebase.auth.facebook;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

public final class AuthProviderFactory {
    public static AuthProvider create() {
        return new AuthFacebook();
    }
}
