package com.pridalio.android.paycologin.env;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;

/**
 * Base URL Manager (service API) of PAYCO
 */
public class UrlManager {
    /**
     * Chosen once on first use and never reset here, so a later change of the env type is not
     * picked up by this class.
     */
    private static PaycoUrl sPaycoUrl;

    /**
     * Path roots, combined with the PATH_ constants through buildPath().
     */
    public static final String BASE_PATH_OAUTH = "oauth2.0";
    public static final String BASE_PATH_PAYCO = "payco";

    //-----------------------------------------------//
    // OAuth2.0 API
    //-----------------------------------------------//
    public static final String PATH_MEMBER = "member";
    public static final String PATH_FRIENDS = "friends";

    /**
     * Synchronized so that concurrent first calls create only one instance. DEMO and ALPHA get
     * their own URLs, and every other env type falls back to the real servers.
     */
    private static synchronized PaycoUrl getPaycoUrl() {
        if (sPaycoUrl == null) {
            switch (PaycoLoginConfig.getEnvType()) {
                case DEMO:
                    sPaycoUrl = new DemoPaycoUrl();
                    break;
                case ALPHA:
                    sPaycoUrl = new AlphaPaycoUrl();
                    break;
                default:
                    sPaycoUrl = new RealPaycoUrl();
                    break;
            }
        }
        return sPaycoUrl;
    }

    /**
     * Returns the Web API's PAYCO Server URL
     */
    public static String getPaycoServerBaseUrl() {
        return getPaycoUrl().getPaycoServerBaseUrl();
    }

    /**
     * Returns the Open API's Gateway URL
     */
    public static String getApiGatewayBaseUrl() {
        return getPaycoUrl().getApiGatewayBaseUrl();
    }

    /**
     * Returns the PAYCO SDK service's member authentication -> login URL.
     */
    public static Uri getAuthLoginUrl(String serviceProviderCode, String clientId, String redirectUri, String termsYN, String userLocale, String state) {
        return getPaycoUrl().getAuthLoginUrl(serviceProviderCode, clientId, redirectUri, termsYN, userLocale, state);
    }

    /**
     * Returns the PAYCO SDK service's member authentication -> join URL.
     */
    public static Uri getAuthJoinUrl(String serviceProviderCode, String clientId, String redirectUri, String termsYN, String userLocale, String state) {
        return getPaycoUrl().getAuthJoinUrl(serviceProviderCode, clientId, redirectUri, termsYN, userLocale, state);
    }

    /**
     * Returns the PAYCO SDK service's member authentication -> find id URL.
     */
    public static Uri getAuthFindIdUrl(String serviceProviderCode, String loginUrl, String userLocale) {
        return getPaycoUrl().getAuthFindIdUrl(serviceProviderCode, loginUrl, userLocale);
    }

    /**
     * Returns the PAYCO SDK service's member authentication -> find password URL.
     */
    public static Uri getAuthFindPasswordUrl(String serviceProviderCode, String loginUrl, String userLocale) {
        return getPaycoUrl().getAuthFindPasswordUrl(serviceProviderCode, loginUrl, userLocale);
    }

    /**
     * Returns the PAYCO SDK service's authentication bridge URL.
     */
    public static Uri getAuthBridgeUrl(String accessToken, String clientId, String nextUrl, String userLocale) {
        return getPaycoUrl().getAuthBridgeUrl(accessToken, clientId, nextUrl, userLocale);
    }

    /**
     * Returns the PAYCO SDK service's terms agreement URL.
     */
    public static Uri getTermsUrl(String token, String userLocale) {
        return getPaycoUrl().getTermsUrl(token, userLocale);
    }


    /**
     * Returns the PAYCO SDK service's first party terms agreement URL.
     */
    public static Uri getTermsFirstPartyUrl(String token, String userLocale) {
        return getPaycoUrl().getTermsFirstPartyUrl(token, userLocale);
    }

    /**
     * Returns the base URI. scheme://authority/path
     */
    public static String getBaseUri(final Uri uri) {
        return PaycoUrl.getBaseUri(uri);
    }

    /**
     * Combine multiple path segments into a single path.
     */
    public static String buildPath(@NonNull final String...pathSegments) {
        // Each argument becomes one path segment, which Uri.Builder encodes, and getPath() returns
        // the decoded path. For example, buildPath(BASE_PATH_OAUTH, PATH_MEMBER) gives
        // "/oauth2.0/member".
        final Uri.Builder uriBuilder = new Uri.Builder();
        for (final String path : pathSegments) {
            uriBuilder.appendPath(path);
        }
        return uriBuilder.build().getPath();
    }
}
