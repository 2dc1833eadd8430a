package com.pridalio.android.gamebase.auth.testidp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import java.util.Map;

/**
 * Test helper: an IdP adapter for the provider name "testidp", found by AuthProviderManager's
 * reflection (com.pridalio.android.gamebase.auth.NAME.AuthProviderFactory.create()). Its login
 * succeeds with the access token given as additional info "token" (default "testidp-token").
 */
public class AuthProviderFactory {
    public static AuthProvider create() {
        return new AuthProvider() {
            private String mToken;

            public void initialize(Context context, AuthProviderConfiguration configuration) {
            }

            public void login(Activity activity, Map<String, Object> options, LoginCallback callback) {
                mToken = options != null && options.get("token") != null ? (String) options.get("token") : "testidp-token";
                callback.onSuccess(new AuthProviderCredential("testidp", mToken, null), null);
            }

            public void logout() {
                mToken = null;
            }

            public void withdraw() {
                mToken = null;
            }

            public String getProviderName() {
                return "testidp";
            }

            public String getUserId() {
                return mToken == null ? null : "testidp-user-" + mToken;
            }

            public String getAccessToken() {
                return mToken;
            }

            public AuthProviderProfile getProfile() {
                return null;
            }

            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
