/*
 * Collects the fixed values the auth flow shares: intent extra keys, query parameter names, Y/N
 * flags, redirect URIs, custom-scheme requests with their JavaScript callback templates, and SMS
 * matching values. The web-view activity matches navigation URLs against these prefixes with
 * startsWith, so they must equal exactly what the pages request.
 */
package com.pridalio.android.paycologin.auth;

/**
 * 상수 값 모음
 */
public class PaycoLoginConstants {

	/**
	 * Compared with Build.VERSION.SDK_INT using <=, so API level 18 itself is included.
	 */
	public final static int BUILD_VERSION_CODES_JELLYBEAN = 18;

	public final static int BUILD_VERSION_CODES_KITKAT = 19;

	public final static String DEFAULT_UI_COLOR = "#ffffff";

	public final static String PAYCO_SERVICE_NAME = "PAYCO";

	public final static int METHOD_GET = 0;

	public final static int METHOD_POST = 1;

	/**
	 * Expected values of the third-party flag in the API response; VALID is also written into the
	 * login and join URLs.
	 */
	public static final String VALID = "Y";

	public static final String INVALID = "N";

	/**
	 * IP 정보가 없을 경우 Default Value
	 */
	public static final String DEFAULT_IP = "127.0.0.1";

	/**
	 * API Return Success Code
	 */
	public static final String RETURN_CODE_SUCCESS = "0";

	/**
	 * 인증 실패 에러 코드 값
	 */
	public static final String API_ERROR_CODE_AUTH_FAIL = "024";

	/**
	 * 이용약관 미동의 에러 코드 값
	 */
	public static final String API_ERROR_CODE_NOT_AGREEMENT = "430";

	/**
	 * Query parameter read from the login redirect and passed on for token exchange.
	 */
	public final static String PARAM_CODE = "code";

	public final static String PARAM_AUTH_GRANT_TYPE = "authorization_code";

	/**
	 * Intent extra key holding the AuthActionType that the web-view activity switches on.
	 */
	public final static String PARAM_AUTH_ACTION_TYPE = "authActionType";

	public final static String PARAM_HTTP_METHOD_POST = "POST";

	public final static String PARAM_PROVISION_TOKEN_INFO_OBJECT = "provisionTokenInfo";

	/**
	 * Read from both redirect URIs and forwarded with the result.
	 */
	public final static String PARAM_EXTRA_INFO = "serviceExtra";

	/**
	 * WebView History 정리 여부 filtering 파라미터
	 */
	public final static String PARAM_WEBVIEW_HISTORY_FILTERING = "isBackButton";
	/**
	 * Compared ignoring case and after trimming, so "False" also triggers history clearing.
	 */
	public final static String PARAM_WEBVIEW_HISTORY_FILTERING_VALUE = "false";

	/**
	 * 로그인 결과 redirect URI
	 */
	public static final String AUTH_REDIRECT_URI = "https://payco/oauth2.0/appCallback";

	/**
	 * 동의하기 결과 redirect URI
	 */
	public static final String AUTH_AGREEMENT_REDIRECT_URI = "https://payco/agreement/appCallback";

	public static final String MEMBER_SERVER_API_VERSION = "1.0";

	/**
	 * PaycoLogin SDK version
	 */
	public static final String PAYCO_LOGIN_SDK_VERSION_1_0_2 = "1.0.2";

	/**
	 * 제휴사 서비스 코드
	 */
	public static final String SERVICE_PROVIDER_CODE_BY_THIRD_PARTY = "FRIENDS";

	/**
	 * 개발계 NELO2 ProjectName 코드
	 */
	public static final String NELO2_PROJECT_NAME_ALPHA = "paycoid_android_dev";

	/**
	 * 실계 NELO2 ProjectName 코드
	 */
	public static final String NELO2_PROJECT_NAME_REAL = "paycoid_android";

	/**
	 * 전화번호 / SMS 인증 번호 정보 요청 스킴
	 */
	public static String AUTH_SMS_INFO_BY_PHONE_NUMBER = "payco://getPhoneNumber?callback=fillPhoneNumber";
	public static String AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER = "payco://getPaycoSmsAuthInfo?callback=fillSmsInfo";

	/**
	 * %1$s receives the device number after the fixed +82, so 12345 becomes fillPhoneNumber("0",
	 * "+8212345").
	 */
	public static final String AUTH_SMS_INFO_BY_PHONE_NUMBER_JS_CALLBACK = "javascript:fillPhoneNumber(\"0\", \"+82%1$s\");";
	/**
	 * %1$s receives the digits cut from between the SMS brackets.
	 */
	public static final String AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER_JS_CALLBACK = "javascript:fillSmsInfo(\"0\", \"%1$s\");";
	/**
	 * An SMS body must contain this text before any bracketed code is looked for.
	 */
	public static final String AUTH_SMS_CHECK_PREFIX = "[PAYCO]";
	/**
	 * The trimmed sender address of an SMS must equal this exactly for its code to be used.
	 */
	public static final String CALL_CENTER_TELEPHONE_NUMBER = "15550123";

	/**
	 * PaycoApp 패키지명
	 */
	public static final String PAYCO_AUTH_APP_PACKAGE_NAME_FOR_PAYCOAPP = "com.nhnent.payapp";
	/**
	 * Both action strings are built by appending a suffix to the package name above.
	 */
	public static final String PAYCO_AUTH_LOGIN_ACTION_FOR_PAYCOAPP = PAYCO_AUTH_APP_PACKAGE_NAME_FOR_PAYCOAPP + ".action.AUTH_LOGIN";
	public static final String PAYCO_AUTH_JOIN_ACTION_FOR_PAYCOAPP = PAYCO_AUTH_APP_PACKAGE_NAME_FOR_PAYCOAPP + ".action.AUTH_JOIN";
	public static final String PAYCO_AUTH_LOGIN_ACTION_FOR_OTHERAPP = "com.nhnent.androidapp.action.PAYCO_AUTH_LOGIN";

	/**
	 * Format suffix appended to the formatted login and join URLs, where %1$s takes the SDK
	 * version.
	 */
	public static final String LOGIN_WEBVIEW_PARAM_SDK_VERSION = "&sdkVersion=%1$s";

	/**
	 * AID 값
	 */
	public static final String AID_SID = "payco_app";

	/**
	 * BID 파라미터
	 */
	public static final String AID_TOAST_BID_PARAM = "&toast_bid=donotsetcookie";
}
