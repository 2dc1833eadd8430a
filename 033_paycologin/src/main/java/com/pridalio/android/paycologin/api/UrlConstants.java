package com.pridalio.android.paycologin.api;

/**
 * 기본 API URL Host 설정
 *
 */
public class UrlConstants {

    /**
     * 개발환경 API 테스트 서버 URL
     */
    public static final String DEMO_AUTH_API_SERVER_URL = "https://demo-id.payco.com/oauth2.0";
    /**
     * Same value as ALPHA_MEMBER_API_SERVER_URL, so the demo and alpha environments share one
     * member API host.
     */
    public static final String DEMO_MEMBER_API_SERVER_URL = "https://dev-api.example/payco/member";

    /**
     * 개발환경 페이코 로그인 API 호출 URL
     * 클라이언트 ID, 리다이렉션 URL, 서비스  프로바이더 코드 등 사용자 쿼리 스트링
     * serviceProviderCode, clientId, redirectionUrl, termsYN, userLocale
     */
    public static final String DEMO_AUTH_LOGIN_SERVER_URL = "https://demo-id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=mobile_app&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";
    /**
     * Differs from the login URL only by viewType=app_join. Both take five positional args:
     * service provider code, client id, redirect URI, termsYN, user locale. For example,
     * format(..., "SC", "c1", uri, "Y", "ko_KR").
     */
    public static final String DEMO_AUTH_JOIN_SERVER_URL = "https://demo-id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=app_join&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";

    /**
     * Three args: service provider code, login URL, locale. String.format inserts loginUrl as is,
     * so it must arrive URL-encoded.
     */
    public static final String DEMO_AUTH_FIND_ID_SERVER_URL = "https://demo-id.payco.com/findid.nhn?serviceProviderCode=%1$s&loginUrl=%2$s&smsAuthInfoYn=Y&userLocale=%3$s";
    /**
     * Same three args and encoding rule as the find-ID URL.
     */
    public static final String DEMO_AUTH_FIND_PASSWORD_SERVER_URL = "https://demo-id.payco.com/findpwd.nhn?serviceProviderCode=%1$s&loginUrl=%2$s&smsAuthInfoYn=Y&userLocale=%3$s";

    /**
     * Four args: access token, client id, next URL, locale. nextURL is inserted unencoded, so it
     * must be encoded by the caller.
     */
    public static final String DEMO_AUTH_BRIDGE_URL = "https://demo-id.payco.com/login.nhn?m=bridge&access_token=%1$s&client_id=%2$s&nextURL=%3$s&smsAuthInfoYn=Y&userLocale=%4$s";

    /**
     * 개발환경 약관 URL
     * token, userLocale
     */
    public static final String DEMO_TERMS_URL = "https://demo-id.payco.com/viewServiceOffer.nhn?token=%1$s&titleYN=N&userLocale=%2$s";
    /**
     * Same two args as DEMO_TERMS_URL, token then locale. Only the page path differs.
     */
    public static final String DEMO_TERMS_FIRST_PARTY_URL = "https://demo-id.payco.com/viewServiceProvision.nhn?token=%1$s&titleYN=N&userLocale=%2$s";

    /**
     * 스테이징환경 API 테스트 서버 URL
     */
    public static final String ALPHA_AUTH_API_SERVER_URL = "https://alpha-id.payco.com/oauth2.0";
    /**
     * Identical to the demo member host.
     */
    public static final String ALPHA_MEMBER_API_SERVER_URL = "https://dev-api.example/payco/member";

    /**
     * 스테이징환경 페이코 로그인 API 호출 URL
     * 클라이언트 ID, 리다이렉션 URL, 서비스  프로바이더 코드 등 사용자 쿼리 스트링
     * serviceProviderCode, clientId, redirectionUrl, termsYN, userLocale
     */
    public static final String ALPHA_AUTH_LOGIN_SERVER_URL = "https://alpha-id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=mobile_app&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";
    /**
     * Alpha constants mirror the demo ones argument for argument. Only the host differs.
     */
    public static final String ALPHA_AUTH_JOIN_SERVER_URL = "https://alpha-id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=app_join&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";

    /**
     * Three args, as in the demo variant.
     */
    public static final String ALPHA_AUTH_FIND_ID_SERVER_URL = "https://alpha-id.payco.com/findid.nhn?serviceProviderCode=%1$s&loginUrl=%2$s&smsAuthInfoYn=Y&userLocale=%3$s";
    public static final String ALPHA_AUTH_FIND_PASSWORD_SERVER_URL = "https://alpha-id.payco.com/findpwd.nhn?serviceProviderCode=%1$s&loginUrl=%2$s&smsAuthInfoYn=Y&userLocale=%3$s";

    /**
     * Four args, as in the demo bridge URL.
     */
    public static final String ALPHA_AUTH_BRIDGE_URL = "https://alpha-id.payco.com/login.nhn?m=bridge&access_token=%1$s&client_id=%2$s&nextURL=%3$s&smsAuthInfoYn=Y&userLocale=%4$s";

    /**
     * 스테이징환경 약관 URL
     * token, userLocale
     */
    public static final String ALPHA_TERMS_URL = "https://alpha-id.payco.com/viewServiceOffer.nhn?token=%1$s&titleYN=N&userLocale=%2$s";
    /**
     * Token then locale, as in ALPHA_TERMS_URL.
     */
    public static final String ALPHA_TERMS_FIRST_PARTY_URL = "https://alpha-id.payco.com/viewServiceProvision.nhn?token=%1$s&titleYN=N&userLocale=%2$s";

    /**
     * 실서버 API 서버 URL
     */
    public static final String REAL_AUTH_API_SERVER_URL = "https://id.payco.com/oauth2.0";
    /**
     * Unlike auth, the production member host differs from the shared demo and alpha host.
     */
    public static final String REAL_MEMBER_API_SERVER_URL = "https://api.example/payco/member";

    /**
     * 실서버 페이코 로그인 API 호출 URL
     * 클라이언트 ID, 리다이렉션 URL, 서비스  프로바이더 코드 등 사용자 쿼리 스트링
     * serviceProviderCode, clientId, redirectionUrl, termsYN, userLocale
     */
    public static final String REAL_AUTH_LOGIN_SERVER_URL = "https://id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=mobile_app&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";
    /**
     * Same five positional args as the login URL. Only viewType differs.
     */
    public static final String REAL_AUTH_JOIN_SERVER_URL = "https://id.payco.com/oauth2.0/authorize?serviceProviderCode=%1$s&response_type=code&titleYN=N&viewType=app_join&client_id=%2$s&redirect_uri=%3$s&termsYN=%4$s&smsAuthInfoYn=Y&userLocale=%5$s";

    /**
     * Three args: service provider code, encoded login URL, locale.
     */
    public static final String REAL_AUTH_FIND_ID_SERVER_URL = "https://id.payco.com/findid.nhn?serviceProviderCode=%1$s&loginUrl=%2$s&smsAuthInfoYn=Y&userLocale=%3$s";
    public static final String REAL_AUTH_FIND_PASSWORD_SERVER_URL = "https://id.payco.com/findpwd.nhn?serviceProviderCode=%1$s&loginUrl=%2$s&smsAuthInfoYn=Y&userLocale=%3$s";

    /**
     * Four args: access token, client id, encoded next URL, locale.
     */
    public static final String REAL_AUTH_BRIDGE_URL = "https://id.payco.com/login.nhn?m=bridge&access_token=%1$s&client_id=%2$s&nextURL=%3$s&smsAuthInfoYn=Y&userLocale=%4$s";

    /**
     * 실서버 약관 URL
     * token, userLocale
     */
    public static final String REAL_TERMS_URL = "https://id.payco.com/viewServiceOffer.nhn?token=%1$s&titleYN=N&userLocale=%2$s";
    /**
     * Token then locale, matching REAL_TERMS_URL.
     */
    public static final String REAL_TERMS_FIRST_PARTY_URL = "https://id.payco.com/viewServiceProvision.nhn?token=%1$s&titleYN=N&userLocale=%2$s";

    /**
     * 나일로 로그 수집기 서버
     */
    public static final String NELO2_API_SERVER_URL = "http://log-collector.example/_store";
}
