package com.pridalio.android.gamebase.base.auth;

import java.util.Map;

/**
 * Credential that an IdP issued for a login, sent to the Gamebase server in idPLogin / addMapping.
 */
public class AuthProviderCredential {
    private final String mProviderName;
    private final String mAccessToken;
    private final String mAccessTokenSecret;
    private final String mAuthorizationCode;

    /**
     * @param credentialInfo keys of {@link AuthProviderCredentialConstants}
     */
    public AuthProviderCredential(Map<String, Object> credentialInfo) {
        mProviderName = (String) credentialInfo.get(AuthProviderCredentialConstants.PROVIDER_NAME);
        mAccessToken = (String) credentialInfo.get(AuthProviderCredentialConstants.ACCESS_TOKEN);
        mAccessTokenSecret = (String) credentialInfo.get(AuthProviderCredentialConstants.ACCESS_TOKEN_SECRET);
        mAuthorizationCode = (String) credentialInfo.get(AuthProviderCredentialConstants.AUTHORIZATION_CODE);
    }

    public AuthProviderCredential(String providerName, String authorizationCode) {
        mProviderName = providerName;
        mAccessToken = null;
        mAccessTokenSecret = null;
        mAuthorizationCode = authorizationCode;
    }

    public AuthProviderCredential(String providerName, String accessToken, String accessTokenSecret) {
        mProviderName = providerName;
        mAccessToken = accessToken;
        mAccessTokenSecret = accessTokenSecret;
        mAuthorizationCode = null;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }
}
