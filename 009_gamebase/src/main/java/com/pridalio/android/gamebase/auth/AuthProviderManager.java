package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingIdpInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * IdP 연동을 위한 상위 Manager 클래스
 * <p/>
 * 게임과 IdP Adapter의 중간 역할을 한다.
 *
 */
public final class AuthProviderManager {
    private static final String TAG = AuthProviderManager.class.getSimpleName();
    private static final String DOMAIN = AuthProviderManager.class.getCanonicalName();

    // IdP Adapter name, AuthProvider 매핑
    private final Map<String, AuthProvider> mAuthProviders = new HashMap<String, AuthProvider>();

    // IdP Adapter 별 Configuration 을 저장
    private final Map<String, AuthProviderConfiguration> mAuthProviderConfigurations =
            new HashMap<String, AuthProviderConfiguration>();

    /**
     * Manager를 초기화 한다.
     *
     * 현재 지원되는 AuthProvider 인스턴스를 LaunchingIdpInfo 안에 담아 있는 client id 를 이용해 생성한다.
     *
     * @param context 안드로이드 context
     * @param idpInfo IdP 정보
     * @param isSandbox sandbox 여부
     */
    public void initialize(@NonNull Context context, @Nullable Map<String, LaunchingIdpInfo> idpInfo, boolean isSandbox) {
        // A null map leaves both maps untouched, so every later login fails with
        // AUTH_IDP_LOGIN_INVALID_IDP_INFO.
        if (null == idpInfo) {
            Logger.d(TAG, "Launching data does not have IDP information.");
            return;
        }

        Set<Map.Entry<String, LaunchingIdpInfo>> entrySet = idpInfo.entrySet();
        for (Map.Entry<String, LaunchingIdpInfo> entry : entrySet) {
            String providerName = entry.getKey();

            LaunchingIdpInfo idpInfoEntry = idpInfo.get(providerName);

            if (null == idpInfoEntry) {
                Logger.d(TAG, "[" + providerName + "]: Not found the idp information.");
                continue;
            }

            String clientId = idpInfoEntry.getClientId();
            String clientSecret = idpInfoEntry.getClientSecret();
            Map<String, Object> additionalInfo = idpInfoEntry.getAdditionalInfo();
            Logger.i(TAG, "[" + providerName + "] clientId: " + clientId);
            // Only whether the secret is empty is logged, never its value.
            Logger.i(TAG, "[" + providerName + "] clientSecret: " + (TextUtils.isEmpty(clientSecret) ? "(empty)" : "****"));
            Logger.i(TAG, "[" + providerName + "] additionalInfo: " + additionalInfo);

            // Without a clientId, no configuration and no adapter is registered for this provider.
            if (TextUtils.isEmpty(clientId)) {
                Logger.d(TAG, "[" + providerName + "]: Not found the client id.");
                continue;
            }

            // 모든 IdP Adapter의 통일된 인터페이스를 제공하기 위해 공통 configuration으로 매핑 해준다.
            AuthProviderConfiguration providerConfiguration =
                    new AuthProviderConfiguration(providerName, clientId, clientSecret);

            // 게임 설정에 따라 다르게 정의될 수 있는 변수들
            providerConfiguration.putExtra("app_name", GamebaseSystemInfo.getInstance().getAppName());
            providerConfiguration.putExtra("language_code", GamebaseSystemInfo.getInstance().getLanguageCode());
            providerConfiguration.putExtra("zone_type", GamebaseSystemInfo.getInstance().getZoneType());
            providerConfiguration.putExtra("debug_mode", GamebaseSystemInfo.getInstance().isDebugMode());
            providerConfiguration.putExtra("guest_uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
            providerConfiguration.putExtra("sandbox", isSandbox);

            // addtional info : launching 정보에서 제공된 값들
            if (additionalInfo != null) {
                providerConfiguration.putExtraAll(additionalInfo);
            }

            // The configuration is stored before the adapter is created, so a provider whose
            // adapter module is missing still has a configuration. login then reports
            // AUTH_NOT_SUPPORTED_PROVIDER for it, not AUTH_IDP_LOGIN_INVALID_IDP_INFO.
            mAuthProviderConfigurations.put(providerName, providerConfiguration);

            try {
                // Only ReflectionException is caught. Any other exception from creation or
                // initialize leaves the loop, and the remaining providers are not set up. The
                // adapter is registered only after initialize returns, so a failing adapter never
                // sits in mAuthProviders.
                final AuthProvider authProvider = newAuthProvider(providerName);
                authProvider.initialize(context, providerConfiguration);

                mAuthProviders.put(providerName, authProvider);
            } catch (ReflectionException e) {
                Logger.d(TAG, "[" + providerName + "]: Not found the idp adapter module.");
            }
        }
    }

    /**
     * IdP login 을 실행한다.
     *
     * @param activity android activity
     * @param providerName provider name (ex. Google, Facebook)
     * @param providerAdditionalInfo 추가 정보
     * @param callback 콜백
     */
    public void login(Activity activity, String providerName, @Nullable Map<String, Object> providerAdditionalInfo,
            @Nullable final GamebaseDataCallback<AuthProviderCredential> callback) {
        Logger.d(TAG, "login()");

        Validate.notNull(activity, "activity");
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        AuthProviderConfiguration providerConfiguration = getAuthProviderConfiguration(providerName);

        // Checked before the adapter. A provider absent from launching data, or skipped for an
        // empty clientId, fails with AUTH_IDP_LOGIN_INVALID_IDP_INFO. One with a configuration but
        // no adapter fails with AUTH_NOT_SUPPORTED_PROVIDER.
        if (null == providerConfiguration) {
            Logger.d(TAG, "Invalid provider configuration");

            if (null != callback) {
                callback.onCallback(null,
                        GamebaseError.newErrorWithAppendMessage(DOMAIN,
                                GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO,
                                providerName));
            }

            return;
        }

        if (null == authProvider) {
            Logger.d(TAG, "Not supported provider.");

            if (null != callback) {
                callback.onCallback(null,
                        GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, providerName));
            }

            return;
        }

        authProvider.login(activity, providerAdditionalInfo, new AuthProvider.LoginCallback() {
            // Only the credential is forwarded. The profile the adapter delivers here is dropped.
            public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
                Logger.d(TAG, "Login successful");

                // 전달받은 AuthProviderCredential 객체를 반환한다.
                if (null != callback) {
                    callback.onCallback(credential, null);
                }
            }

            // A cancel is reported as error AUTH_USER_CANCELED with a null credential.
            public void onCancel() {
                Logger.d(TAG, "Login Cancel");

                if (null != callback) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_USER_CANCELED));
                }
            }

            // The adapter's exception is passed to the caller unchanged.
            public void onError(GamebaseException error) {
                Logger.d(TAG, "Login Error");

                if (null != callback) {
                    callback.onCallback(null, error);
                }
            }
        });
    }

    /**
     * 추가한 IdP 들에 대해 모두 logout 을 실행한다.
     */
    public void logout() {
        Logger.d(TAG, "logout()");

        // Each adapter is looked up again by key. An adapter whose logout throws stops the
        // adapters after it.
        for (String key : mAuthProviders.keySet()) {
            logout(key);
        }
    }

    /**
     * 특정 IdP 에 대해 logout 을 실행한다.
     */
    public void logout(String providerName) {
        Logger.d(TAG, "logout(" + providerName + ")");

        AuthProvider authProvider = mAuthProviders.get(providerName);
        if (null != authProvider) {
            authProvider.logout();
        }
    }

    /**
     * 추가한 IdP 들에 대해 모두 withdraw 를 실행한다.
     */
    public void withdraw() {
        Logger.d(TAG, "withdraw()");

        // Withdraw is delegated to every registered adapter. For the guest adapter this only
        // clears its cached credential.
        for (String provider : mAuthProviders.keySet()) {
            final AuthProvider authProvider = mAuthProviders.get(provider);
            if (null != authProvider) {
                authProvider.withdraw();
            }
        }
    }

    /**
     * AccessToken 을 조회한다.
     *
     * @param providerName provider name
     *
     * @return AccessToken
     */
    public String getAccessToken(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        // An unknown or unregistered provider gives null rather than an error.
        if (null == authProvider) {
            return null;
        }

        return authProvider.getAccessToken();
    }

    /**
     * UserId 를 조회한다.
     *
     * @param providerName provider name
     *
     * @return User Id
     */
    public String getUserId(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        if (null == authProvider) {
            return null;
        }

        return authProvider.getUserId();
    }

    /**
     * 유저 프로파일를 조회한다.
     *
     * @param providerName provider name
     *
     * @return AuthProviderProfile
     */
    public AuthProviderProfile getProfile(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        if (null == authProvider) {
            return null;
        }

        return authProvider.getProfile();
    }

    /**
     * AuthProvider 를 조회한다.
     *
     * @param providerName provider name
     *
     * @return AuthProvider
     */
    private AuthProvider getAuthProvider(String providerName) {
        // Used for adapters only. getAuthProviderConfiguration is the public lookup for
        // configurations.
        Validate.notNullOrEmpty(providerName, "providerName");
        return mAuthProviders.get(providerName);
    }

    /**
     * AuthProviderConfiguration 조회한다.
     *
     * @param providerName provider name
     *
     * @return AuthProviderConfiguration
     */
    public AuthProviderConfiguration getAuthProviderConfiguration(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");
        return mAuthProviderConfigurations.get(providerName);
    }

    /**
     * AuthProvider 객체를 생성한다.
     *
     * @param providerName provider name
     *
     * @return AuthProvider
     *
     * @throws ReflectionException 지원하지 않는 provider 인 경우
     */
    @NonNull
    private AuthProvider newAuthProvider(String providerName) throws ReflectionException {
        try {

            // The guest adapter is built in, so it never goes through reflection and is matched
            // regardless of case.
            if ("guest".equalsIgnoreCase(providerName)) {
                return new AuthGuest();
            }


            // provider name과 factory module의 패키지 명칭이 같아야만 Reflection 호출이 됨.
            String factoryClassName = "com.pridalio.android.gamebase.auth." + providerName.toLowerCase() + ".AuthProviderFactory";
            Class<?> factoryClass = ClassUtil.getClassForName(factoryClassName);
            Method createMethod = factoryClass.getMethod("create");
            if (null != createMethod) {
                // invoke with a null receiver requires create to be a static no-argument method. A
                // failed lookup, invocation or cast is wrapped in ReflectionException with the
                // cause kept.
                return (AuthProvider) createMethod.invoke(null);
            }
        } catch (Exception e) {
            throw new ReflectionException("Not supported provider(" + providerName + ")", e);
        }

        throw new ReflectionException("Not supported provider(" + providerName + ")");
    }

    /**
     * Every registered adapter receives every result, whatever the requestCode, so each adapter
     * must ignore codes that are not its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String provider : mAuthProviders.keySet()) {
            final AuthProvider authProvider = mAuthProviders.get(provider);
            if (null != authProvider) {
                authProvider.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
