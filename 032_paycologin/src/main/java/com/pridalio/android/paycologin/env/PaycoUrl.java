package com.pridalio.android.paycologin.env;

import android.net.Uri;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;

/**
 * Builds PAYCO URLs, always over https. Subclasses supply only the host names.
 */
abstract class PaycoUrl {
    private static final String HTTPS = "https";

    abstract String getPaycoServerHost();

    abstract String getApiGatewayHost();

    public String getPaycoServerBaseUrl() {
        Uri uri = new Uri.Builder()
                .scheme(HTTPS)
                .authority(getPaycoServerHost())
                .build();

        return uri.toString();
    }

    public String getApiGatewayBaseUrl() {
        Uri uri = new Uri.Builder()
                .scheme(HTTPS)
                .authority(getApiGatewayHost())
                .build();

        return uri.toString();
    }

    /**
     * PAYCO 계정으로 로그인할 수 있도록 지원하는 페이지 URL 반환
     *
     * @param serviceProviderCode PAYCO 서비스 가입 시 발급 받은 서비스 코드
     * @param clientId PAYCO 서비스 가입 시 발급 받은 클라이언트 아이디
     * @param callbackUrl PAYCO 로그인 결과를 CPS 가 전달받을 url
     * @param termsYN 고객 서비스 제공 동의항목 노출여부
     * @param userLocale PAYCO 로그인 처리 시 view 페이지 언어 설정
     * @param state OAuth2에서 사용하는 Parameter.
     * 사용자 에이전트의 Location header를 조작하는 방식의 CSRF(Cross-site request forgery ) 공격의 방지를 위해서 사용되는 파라미터
     *
     * @return payco 서비스 로그인 process url
     */
    public Uri getAuthLoginUrl(String serviceProviderCode, String clientId, String callbackUrl, String termsYN, String userLocale, String state) {
        // The path comes out as /oauth2.0/authorize. Uri.Builder encodes each query value.
        Uri.Builder builder = new Uri.Builder()
                .scheme(HTTPS)
                .authority(getPaycoServerHost())

                .appendPath(UrlManager.BASE_PATH_OAUTH)
                .appendPath("authorize")
                .appendQueryParameter("serviceProviderCode", serviceProviderCode)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", callbackUrl)
                .appendQueryParameter("termsYN", termsYN)
                .appendQueryParameter("userLocale", userLocale)
                .appendQueryParameter("state", state);

        // The view parameters are added only when Custom Tabs cannot be used.
        if (!PaycoLoginConfig.isCustomTabsUsable()) {
            builder.appendQueryParameter("viewType", "mobile_app");
            builder.appendQueryParameter("smsAuthInfoYn", "Y");
            builder.appendQueryParameter("titleYN", "N");
        }

        return builder.build();
    }

    /**
     * PAYCO 계정으로 가입할 수 있도록 지원하는 페이지 URL 반환
     *
     * @param serviceProviderCode PAYCO 서비스 가입 시 발급 받은 서비스 코드
     * @param clientId PAYCO 서비스 가입 시 발급 받은 클라이언트 아이디
     * @param callbackUrl PAYCO 로그인 결과를 CPS 가 전달받을 url
     * @param termsYN 고객 서비스 제공 동의항목 노출여부
     * @param userLocale PAYCO 로그인 처리 시 view 페이지 언어 설정
     * @param state OAuth2에서 사용하는 Parameter.
     * 사용자 에이전트의 Location header를 조작하는 방식의 CSRF(Cross-site request forgery ) 공격의 방지를 위해서 사용되는 파라미터
     *
     * @return payco 서비스 가입 process url
     */
    public Uri getAuthJoinUrl(String serviceProviderCode, String clientId, String callbackUrl, String termsYN, String userLocale, String state) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(HTTPS)
                .authority(getPaycoServerHost())
                .appendPath("join.nhn")
                .appendQueryParameter("serviceProviderCode", serviceProviderCode)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", callbackUrl)
                .appendQueryParameter("termsYN", termsYN)
                .appendQueryParameter("userLocale", userLocale)
                .appendQueryParameter("state", state);

        // With Custom Tabs only svcType=APP is added. Otherwise the join page gets the same view
        // parameters as login, but with viewType app_join.
        if (PaycoLoginConfig.isCustomTabsUsable()) {
            builder.appendQueryParameter("svcType", "APP");
        } else {
            builder.appendQueryParameter("viewType", "app_join");
            builder.appendQueryParameter("smsAuthInfoYn", "Y");
            builder.appendQueryParameter("titleYN", "N");
        }

        return builder.build();
    }

    /**
     * 3rd Party 서비스 약관전문을 반환
     *
     * @param token 약관 전문 페이지 접근을 위한 토큰
     * @param language 다국어 지원을 위한 Locale 언어 설정값
     *
     * @return 3rd Party 서비스 약관전문 url
     */
    public Uri getTermsUrl(String token, String language) {
        // Both terms pages always send titleYN=N. Only the page path differs.
        Uri.Builder builder = new Uri.Builder()
                .scheme(HTTPS)
                .authority(getPaycoServerHost())
                .appendPath("viewServiceOffer.nhn")
                .appendQueryParameter("token", token)
                .appendQueryParameter("titleYN", "N")
                .appendQueryParameter("userLocale", language);

        return builder.build();
    }

    /**
     * PAYCO 약관전문을 반환
     *
     * @param token 약관 전문 페이지 접근을 위한 토큰
     * @param language 다국어 지원을 위한 Locale 언어 설정값
     *
     * @return PAYCO 약관전문 url
     */
    public Uri getTermsFirstPartyUrl(String token, String language) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(HTTPS)
                .authority(getPaycoServerHost())
                .appendPath("viewServiceProvision.nhn")
                .appendQueryParameter("token", token)
                .appendQueryParameter("titleYN", "N")
                .appendQueryParameter("userLocale", language);

        return builder.build();
    }

    public static String getBaseUri(Uri uri) {
        return uri.getScheme() + "://" + uri.getAuthority();
    }
}
