/*
 * Key names for auth credential fields: provider name, access token, token secret and
 * authorization code.
 */
package com.pridalio.android.gamebase.base.auth;

public class AuthProviderCredentialConstants {

    public static final String PROVIDER_NAME            = "provider_name";

    public static final String ACCESS_TOKEN             = "access_token";
    public static final String ACCESS_TOKEN_SECRET      = "access_token_secret";
    public static final String AUTHORIZATION_CODE       = "authorization_code";
}
