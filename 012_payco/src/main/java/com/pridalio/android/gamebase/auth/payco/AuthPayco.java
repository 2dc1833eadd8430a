/*
 * Adapts the Payco login library to the Gamebase AuthProvider contract. initialize reads
 * credentials and extras from the provider configuration, picks the demo or real environment, and
 * configures the library's singleton manager, which every later call goes through. login gives the
 * library a listener that turns its success, cancel and failure callbacks into Gamebase
 * credentials, profiles and errors. onActivityResult forwards results to the library only between
 * a login and the next logout.
 */
package com.pridalio.android.gamebase.auth.payco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ZoneType;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.paycologin.EnvType;
import com.pridalio.android.paycologin.LangType;
import com.pridalio.android.paycologin.OnLoginListener;
import com.pridalio.android.paycologin.OnLogoutListener;
import com.pridalio.android.paycologin.PaycoLoginError;
import com.pridalio.android.paycologin.PaycoLoginExtraResult;
import com.pridalio.android.paycologin.PaycoLoginManager;
import com.pridalio.android.paycologin.PaycoLoginManagerConfiguration;

import java.util.Map;

/**
 * Payco 계정 관리를 담당하는 클래스
 */
public class AuthPayco implements AuthProvider {
    private static final String TAG = AuthPayco.class.getSimpleName();
    private static final String DOMAIN = AuthPayco.class.getCanonicalName();

    /**
     * Keys for extras read from the provider configuration; when the service code extra is empty,
     * the default code below is used.
     */
    private static final String EXTRA_SERVICE_CODE_KEY = "service_code";
    private static final String EXTRA_SERVICE_NAME_KEY = "service_name";
    private static final String SERVICE_DEFAULT_CODE = "HANGAME";

    private String mProviderName;
    /**
     * Activity passed to the latest login; onActivityResult forwards results only while it is set,
     * and logout clears it.
     */
    private Activity mCurrentActivity;
    /**
     * Profile built on the last successful login and returned by getProfile; null before any login
     * succeeds and after logout.
     */
    private AuthPaycoProfile mProfile;

    @Override
    public void initialize(Context applicationContext, AuthProviderConfiguration configuration) {
        Logger.d(TAG, "initialize()");
        Validate.notNull(applicationContext, "applicationContext");
        Validate.notNull(configuration, "configuration");

        Logger.d(TAG, "Payco Adapter Version: " + AuthAdapterVersion.BUILD);
        Logger.d(TAG, "Payco SDK Version: 1.2.9");

        mProviderName = configuration.getProviderName();

        // 공통
        final String clientId = configuration.getClientId();
        final String clientSecret = configuration.getClientSecret();

        // Optional
        String serviceCode = (String) configuration.getExtra(EXTRA_SERVICE_CODE_KEY);
        // A null or empty service code falls back to the default constant, so serviceCode is never
        // empty at the check below.
        if (TextUtils.isEmpty(serviceCode)) {
            serviceCode = SERVICE_DEFAULT_CODE;
        }

        // appName 지정: "service_name" 지정
        String appName = (String) configuration.getExtra(EXTRA_SERVICE_NAME_KEY);
        // appName 지정이 없으면 "app_name" 지정
        if (TextUtils.isEmpty(appName)) {
            // The app name comes from the service_name extra, then from app_name; if both are
            // empty, the appName check below gets the empty value.
            appName = (String) configuration.getExtra("app_name");
        }

        final String languageCode = (String) configuration.getExtra("language_code");
        final String zoneType = (String) configuration.getExtra("zone_type");
        // Both flags are cast straight to boolean, so a null entry for debug_mode or sandbox makes
        // the unboxing throw NullPointerException.
        final boolean isDebugMode = (boolean) configuration.getExtra("debug_mode");
        final boolean isSandbox = (boolean) configuration.getExtra("sandbox");

        Logger.i(TAG, "providerName: " + mProviderName);
        Logger.i(TAG, "clientId: " + clientId);
        // The secret is masked as four asterisks unless it is null or empty, in which case that
        // raw value is logged.
        Logger.i(TAG, "clientSecret: " + (TextUtils.isEmpty(clientSecret) ? clientSecret : "****"));
        Logger.i(TAG, "serviceCode: " + serviceCode);
        Logger.i(TAG, "appName: " + appName);
        Logger.i(TAG, "languageCode: " + languageCode);
        Logger.i(TAG, "isDebugMode: " + isDebugMode);
        Logger.i(TAG, "isSandbox: " + isSandbox);

        // The checks come after the logging, so every value read above is logged first; zoneType
        // and the two flags are not checked here.
        Validate.notNullOrEmpty(mProviderName, "mProviderName");
        Validate.notNullOrEmpty(clientId, "clientId");
        Validate.notNullOrEmpty(clientSecret, "clientSecret");
        Validate.notNullOrEmpty(serviceCode, "serviceCode");
        Validate.notNullOrEmpty(appName, "appName");
        Validate.notNullOrEmpty(languageCode, "languageCode");

        // Sandbox on, or an alpha zone type, selects DEMO; for example, sandbox false with an
        // alpha zone still gives DEMO, and only both false gives REAL.
        final EnvType envType = (isSandbox || ZoneType.isAlpha(zoneType))
                ? EnvType.DEMO : EnvType.REAL;

        final PaycoLoginManagerConfiguration paycoLoginConfiguration = new PaycoLoginManagerConfiguration.Builder()
                .setServiceProviderCode(serviceCode)
                .setClientId(clientId)
                .setClientSecret(clientSecret)
                .setAppName(appName)
                .setEnvType(envType)
                .setLangType(LangType.getLangType(languageCode))
                .setDebug(isDebugMode)
                .build();

        // The manager is a process-wide singleton configured with the application context; login,
        // logout and the token and id getters all use this same instance.
        PaycoLoginManager.getInstance().init(applicationContext, paycoLoginConfiguration);
    }

    @Override
    public String getProviderName() {
        return mProviderName;
    }

    @Override
    public void login(Activity activity, Map<String, Object> additionalInfo,
                      @Nullable AuthProvider.LoginCallback callback) {
        Logger.d(TAG, "login()");

        OnLoginListener onLoginListener = new OnLoginListener() {
            @Override
            public void onLogin(PaycoLoginExtraResult paycoLoginExtraResult) {
                Logger.d(TAG, "login successful.");

                // The token and login id are read from the manager once it reports success, not
                // from the extra result argument.
                final String accessToken = PaycoLoginManager.getInstance().getAccessToken();
                final String userId = PaycoLoginManager.getInstance().getLoginId();

                Logger.i(TAG, "accessToken: " + (TextUtils.isEmpty(accessToken) ? accessToken : "****"));
                Logger.i(TAG, "userId: " + userId);

                // The credential has a null third argument, and the profile is cached before the
                // callback runs, so getProfile already returns it during onSuccess.
                AuthProviderCredential credential = new AuthProviderCredential(mProviderName, accessToken, null);
                mProfile = new AuthPaycoProfile(userId);

                if (callback != null) {
                    callback.onSuccess(credential, mProfile);
                }
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "login canceled.");

                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFail(PaycoLoginError paycoLoginError) {
                Logger.d(TAG, "login failed: code(" + paycoLoginError.getErrorCode() + "), "
                        + "message(" + paycoLoginError.getErrorMessage() + "), "
                        + "displayMessage(" + paycoLoginError.getDisplayMessage() + ")");

                if (callback != null) {
                    // The library's error code and message are first wrapped in a
                    // GamebaseException, which then becomes the cause of a Gamebase error with the
                    // external library error code.
                    GamebaseException exception = new GamebaseException(DOMAIN,
                            paycoLoginError.getErrorCode(),
                            paycoLoginError.getErrorMessage());

                    // 3009: 로그인 실패 오류 코드
                    GamebaseException error = GamebaseError.newError(
                            DOMAIN,
                            GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR,
                            exception);

                    callback.onError(error);
                }
            }
        };

        // The activity is stored before the library login starts, so results arriving through
        // onActivityResult reach the library with it.
        mCurrentActivity = activity;
        PaycoLoginManager.getInstance().login(activity, onLoginListener);
    }

    @Override
    public void logout() {
        Logger.d(TAG, "logout()");

        OnLogoutListener onLogoutListener = new OnLogoutListener() {
            @Override
            public void onLogout() {
                Log.d(TAG, "logout successful.");
            }

            @Override
            public void onFail(PaycoLoginError paycoLoginError) {
                Logger.d(TAG, "logout failed: code(" + paycoLoginError.getErrorCode() + "), "
                        + "message(" + paycoLoginError.getErrorMessage() + "), "
                        + "displayMessage(" + paycoLoginError.getDisplayMessage() + ")");
            }
        };

        // The cached activity and profile are cleared right after the request, without waiting for
        // the listener, so they are gone even if the library logout later fails.
        PaycoLoginManager.getInstance().logout(onLogoutListener);

        mCurrentActivity = null;
        mProfile = null;
    }

    @Override
    public void withdraw() {
        // Withdrawal does the same as logout; nothing else is called on the library.
        logout();
    }

    @Override
    public String getAccessToken() {
        // Unlike getProfile, this getter and getUserId ask the manager each time instead of using
        // cached state.
        return PaycoLoginManager.getInstance().getAccessToken();
    }

    @Override
    public String getUserId() {
        return PaycoLoginManager.getInstance().getLoginId();
    }

    @Override
    public AuthProviderProfile getProfile() {
        return mProfile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 로그인을 요청한 Activity가 있을 때만 결과를 전달
        if (mCurrentActivity != null) {
            // Results are passed with the activity that started the login, and they are dropped
            // when login has not been called since the last logout.
            PaycoLoginManager.getInstance().onActivityResult(mCurrentActivity, requestCode, resultCode, data);
        }
    }
}
