/*
 * Defines the contract every sign-in provider implements: set it up from an
 * AuthProviderConfiguration, start a login from an Activity, and get the outcome through
 * LoginCallback. Activity results are forwarded through onActivityResult, and the getters expose
 * the signed-in user's id, token and profile.
 */
package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

public interface AuthProvider {
    public static final String GUEST = "guest";
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
    public static final String PAYCO = "payco";

    /**
     * Three outcomes: success carrying both credential and profile, user cancellation, or a
     * failure wrapped in GamebaseException.
     */
    public static interface LoginCallback {
        public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile);
        public void onCancel();
        public void onError(GamebaseException e);
    }

    public void initialize(Context context, AuthProviderConfiguration configuration);
    public void login(Activity activity, Map<String, Object> options, @Nullable LoginCallback loginCallback);
    public void logout();
    public void withdraw();

    public String getProviderName();
    public String getUserId();
    public String getAccessToken();
    public AuthProviderProfile getProfile();
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
