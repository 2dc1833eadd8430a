package com.pridalio.android.paycologin.env;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Static entry point for all URLs. Every call goes through one lazily created PaycoUrl.
 */
public class UrlManager {
    public static final String BASE_PATH_PAYCO = "payco";
    public static final String BASE_PATH_OAUTH = "oauth2.0";

    public static final String PATH_FRIENDS = "friends";
    public static final String PATH_MEMBER = "member";

    private static PaycoUrl sPaycoUrl;

    /**
     * Synchronized so concurrent first calls still create only one instance. The instance holds no
     * environment state, because hosts are resolved on each call.
     */
    private static synchronized PaycoUrl getPaycoUrl() {
        if (sPaycoUrl == null) {
            sPaycoUrl = new PaycoUrlImpl();
        }

        return sPaycoUrl;
    }

    public static String getPaycoServerBaseUrl() {
        return getPaycoUrl().getPaycoServerBaseUrl();
    }

    public static String getApiGatewayBaseUrl() {
        return getPaycoUrl().getApiGatewayBaseUrl();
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
    public static Uri getAuthLoginUrl(String serviceProviderCode, String clientId, String callbackUrl, String termsYN, String userLocale, String state) {
        return getPaycoUrl().getAuthLoginUrl(serviceProviderCode, clientId, callbackUrl, termsYN, userLocale, state);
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
    public static Uri getAuthJoinUrl(String serviceProviderCode, String clientId, String callbackUrl, String termsYN, String userLocale, String state) {
        return getPaycoUrl().getAuthJoinUrl(serviceProviderCode, clientId, callbackUrl, termsYN, userLocale, state);
    }

    /**
     * 3rd Party 서비스 약관전문을 반환
     *
     * @param token 약관 전문 페이지 접근을 위한 토큰
     * @param language 다국어 지원을 위한 Locale 언어 설정값
     *
     * @return 3rd Party 서비스 약관전문 url
     */
    public static Uri getTermsUrl(String token, String language) {
        return getPaycoUrl().getTermsUrl(token, language);
    }

    /**
     * PAYCO 약관전문을 반환
     *
     * @param token 약관 전문 페이지 접근을 위한 토큰
     * @param language 다국어 지원을 위한 Locale 언어 설정값
     *
     * @return PAYCO 약관전문 url
     */
    public static Uri getTermsFirstPartyUrl(String token, String language) {
        return getPaycoUrl().getTermsFirstPartyUrl(token, language);
    }

    public static String getBaseUri(Uri uri) {
        return PaycoUrl.getBaseUri(uri);
    }

    /**
     * Joins segments into an absolute path. For example, buildPath(BASE_PATH_PAYCO, PATH_FRIENDS)
     * gives "/payco/friends". Each segment is appended as a single path segment.
     */
    public static String buildPath(@NonNull String... pathSegments) {
        Uri.Builder builder = new Uri.Builder();
        for(String path : pathSegments) {
            builder.appendPath(path);
        }
        return builder.build().getPath();
    }
}
