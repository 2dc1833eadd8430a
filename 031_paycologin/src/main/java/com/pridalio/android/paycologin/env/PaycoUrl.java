/*
 * Builds HTTPS addresses for an authorization server and an API gateway, leaving only the two host
 * names to subclasses through abstract getters. Every builder starts a fresh Uri.Builder with the
 * https scheme and one of those hosts, adds a fixed path and query parameters, then returns a Uri,
 * or a string for the two base URLs. No state is kept between calls, so the methods may be called
 * in any order. getBaseUri goes the other way, cutting a Uri back to scheme and authority.
 */
package com.pridalio.android.paycologin.env;

import android.net.Uri;

abstract class PaycoUrl {
    /**
     * Every builder uses this scheme, so no method here produces a plain http address.
     */
    private static final String HTTPS = "https";

    /**
     * Set as the authority, so a subclass may include a port; all page builders except the gateway
     * one use this host.
     */
    abstract String getPaycoServerHost();

    /**
     * Read only by getApiGatewayBaseUrl.
     */
    abstract String getApiGatewayHost();

    public String getPaycoServerBaseUrl() {
        return new Uri.Builder()
                .scheme(HTTPS)
                .authority(getPaycoServerHost())
                .build().toString();
    }

    public String getApiGatewayBaseUrl() {
        return new Uri.Builder()
                .scheme(HTTPS)
                .authority(getApiGatewayHost())
                .build().toString();
    }

    /**
     * Uri.Builder percent-encodes each query value, so callers pass raw values such as a full
     * redirect URI. Parameters appear in the order appended. state is sent as given so the
     * redirect can be matched to this request.
     */
    public Uri getAuthLoginUrl(String serviceProviderCode, String clientId, String redirectUri, String termYn, String userLocale, String state) {
        return new Uri.Builder()
                .scheme(HTTPS)
                .authority(getPaycoServerHost())
                .appendPath(UrlManager.BASE_PATH_OAUTH)
                .appendPath("authorize")
                .appendQueryParameter("serviceProviderCode", serviceProviderCode)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("titleYN", "N")
                .appendQueryParameter("viewType", "mobile_app")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("termsYN", termYn)
                .appendQueryParameter("smsAuthInfoYn", "Y")
                .appendQueryParameter("userLocale", userLocale)
                .appendQueryParameter("state", state)
                .build();
    }

    /**
     * Differs from getAuthLoginUrl only in viewType, which is app_join instead of mobile_app, so a
     * change to any shared parameter must be made in both methods.
     */
    public Uri getAuthJoinUrl(String serviceProviderCode, String clientId, String redirectUri, String termYn, String userLocale, String state) {
        return new Uri.Builder()
                .scheme(HTTPS).authority(getPaycoServerHost())
                .appendPath(UrlManager.BASE_PATH_OAUTH)
                .appendPath("authorize")
                .appendQueryParameter("serviceProviderCode", serviceProviderCode)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("titleYN", "N")
                .appendQueryParameter("viewType", "app_join")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("termsYN", termYn)
                .appendQueryParameter("smsAuthInfoYn", "Y")
                .appendQueryParameter("userLocale", userLocale)
                .appendQueryParameter("state", state)
                .build();
    }

    /**
     * loginUrl is encoded as one query value, so its own query string stays inside this single
     * parameter.
     */
    public Uri getAuthFindIdUrl(String serviceProviderCode, String loginUrl, String userLocale) {
        return new Uri.Builder()
                .scheme(HTTPS)
                .authority(getPaycoServerHost())
                .appendPath("findid.nhn")
                .appendQueryParameter("serviceProviderCode", serviceProviderCode)
                .appendQueryParameter("loginUrl", loginUrl)
                .appendQueryParameter("smsAuthInfoYn", "Y")
                .appendQueryParameter("userLocale", userLocale)
                .build();
    }

    /**
     * Identical to getAuthFindIdUrl except for the path segment.
     */
    public Uri getAuthFindPasswordUrl(String serviceProviderCode, String loginUrl, String userLocale) {
        return new Uri.Builder()
                .scheme(HTTPS)
                .authority(getPaycoServerHost())
                .appendPath("findpwd.nhn")
                .appendQueryParameter("serviceProviderCode", serviceProviderCode)
                .appendQueryParameter("loginUrl", loginUrl)
                .appendQueryParameter("smsAuthInfoYn", "Y")
                .appendQueryParameter("userLocale", userLocale)
                .build();
    }

    /**
     * The token travels in the query string under the name access_token, next to the encoded
     * nextURL to go on to.
     */
    public Uri getAuthBridgeUrl(String token, String clientId, String nextUrl, String userLocale) {
        return new Uri.Builder()
                .scheme(HTTPS).authority(getPaycoServerHost())
                .appendPath("login.nhn")
                .appendQueryParameter("m", "bridge")
                .appendQueryParameter("access_token", token)
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("nextURL", nextUrl)
                .appendQueryParameter("smsAuthInfoYn", "Y")
                .appendQueryParameter("userLocale", userLocale)
                .build();
    }

    /**
     * Takes the same parameters as getTermsFirstPartyUrl; only the path differs.
     */
    public Uri getTermsUrl(String token, String userLocale) {
        return new Uri.Builder()
                .scheme(HTTPS).authority(getPaycoServerHost())
                .appendPath("viewServiceOffer.nhn")
                .appendQueryParameter("token", token)
                .appendQueryParameter("titleYN", "N")
                .appendQueryParameter("userLocale", userLocale).build();
    }

    public Uri getTermsFirstPartyUrl(String token, String userLocale) {
        return new Uri.Builder()
                .scheme(HTTPS).authority(getPaycoServerHost())
                .appendPath("viewServiceProvision.nhn")
                .appendQueryParameter("token", token)
                .appendQueryParameter("titleYN", "N")
                .appendQueryParameter("userLocale", userLocale)
                .build();
    }

    public static String getBaseUri(Uri uri) {
        return uri.getScheme() + "://" + uri.getAuthority();
    }
}
