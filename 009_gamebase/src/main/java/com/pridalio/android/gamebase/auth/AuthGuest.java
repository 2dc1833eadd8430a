package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import java.util.Map;

/**
 * 게스트(GUEST) IdP Adapter
 *
 */
public class AuthGuest implements AuthProvider {
    private static final String GUEST_KEY = "GAMEBASE";

    private String mGuestUUID;
    private AuthProviderCredential mCredential;

    @Override
    public void initialize(Context context, AuthProviderConfiguration configuration) {
        // guest_uuid comes from the configuration extras that AuthProviderManager fills from
        // GamebaseSystemInfo. A non-String value fails this cast. It is checked here so that login
        // can build the token without further checks.
        mGuestUUID = (String) configuration.getExtra("guest_uuid");
        Validate.notNullOrEmpty(mGuestUUID, "mGuestUUID");
    }

    /**
     * 해당 인증 공급자의 String 형태의 이름을 리턴한다.
     *
     * @return 인증 공급자 이름(String)
     */
    public String getProviderName() {
        return "guest";
    }

    /**
     * 게스트 로그인을 실행한다.
     *
     * @param activity - 안드로이드 액티비티
     * @param additionalInfo - 해당 IdP에서 추가적으로 필요한 정보
     * @param callback - IdP Adapter 콜백
     * @see AuthProvider.LoginCallback
     */
    @Override
    public void login(Activity activity, Map<String, Object> additionalInfo, @Nullable AuthProvider.LoginCallback callback) {
        // activity and additionalInfo are unused. The callback runs before login returns, always
        // with a null profile, and onCancel/onError are never called.
        String providerName = getProviderName();
        // The token is the fixed prefix followed by the uuid. For example, uuid "1234-ab" gives
        // "GAMEBASE1234-ab", so the token changes only when the uuid does.
        String accessToken = GUEST_KEY + mGuestUUID;
        AuthProviderCredential credential = new AuthProviderCredential(providerName, accessToken, null);

        // Cached so that getAccessToken returns it until logout or withdraw.
        mCredential = credential;

        if (callback != null) {
            callback.onSuccess(credential, null);
        }
    }

    /**
     * 로그아웃을 실행한다.
     */
    @Override
    public void logout() {
        // Cache 처리
        mCredential = null;
    }

    /**
     * 회원탈퇴를 실행한다.
     */
    @Override
    public void withdraw() {
        // A guest withdraw does nothing beyond logout: it only drops the cached credential.
        logout();
    }

    /**
     * user Id를 리턴한다.
     *
     * AuthGuest에서는 해당 API 지원하지 않는다.
     */
    @Override
    public String getUserId() {
        return null;
    }

    /**
     * 로그인에 성공했을 경우 받은 access token 정보를 리턴한다.
     *
     * 항상 현재 IdP Adapter에서 알고 있는 토큰 정보를 넘긴다.
     *
     * @return access token(String)
     */
    @Override
    public String getAccessToken() {
        if (mCredential == null) {
            return null;
        }

        return mCredential.getAccessToken();
    }

    /**
     * profile 정보를 리턴한다.
     *
     * AuthGuest는 profile 정보가 없으므로 항상 null을 리턴한다.
     *
     * @return null
     */
    @Override
    public AuthProviderProfile getProfile() {
        return null;
    }

    /**
     * IdP로 부터 받은 activity result를 adapter에서 처리하기 위한 콜백
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
