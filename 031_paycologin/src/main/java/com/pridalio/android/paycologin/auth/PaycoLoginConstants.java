package com.pridalio.android.paycologin.auth;

import android.os.Build;

@SuppressWarnings({"javadoc", "SpellCheckingInspection"})
public class PaycoLoginConstants {

  public static final String OS_NAME = "Android";
  // Build.VERSION.RELEASE and Build.MODEL are read once, when the class is initialised, and then
  // stay the same for the life of the process.
  public static final String OS_VERSION = Build.VERSION.RELEASE;
  public static final String DEVICE_MODEL = Build.MODEL;
  public static final String PAYCO_LOGIN_SDK_NAME = "PAYCOLOGINSDK";
  public static final int BUILD_VERSION_CODES_JELLYBEAN = 18;
  public static final int BUILD_VERSION_CODES_KITKAT = 19;
  public static final String DEFAULT_UI_COLOR = "#ffffff";
  public static final String PAYCO_SERVICE_NAME = "PAYCO";

  // These integer codes are separate from the string PARAM_HTTP_METHOD_POST, so code must not
  // compare one with the other.
  public static final int METHOD_GET = 0;
  public static final int METHOD_POST = 1;

  public static final String VALID = "Y";
  public static final String INVALID = "N";

  public static final String DEFAULT_IP = "127.0.0.1";

  // The logout handler in PaycoLoginInstance compares the response's loginStatus to this string
  // with equals, so it must stay the string "0" and not a number.
  public static final String RETURN_CODE_SUCCESS = "0";

  // Error codes are kept as strings so their leading zeros matter: "024" does not equal "24".
  public static final String API_ERROR_CODE_AUTH_FAIL = "024";
  public static final String API_ERROR_CODE_NOT_AGREEMENT = "430";

  public static final String PARAM_CODE = "code";
  public static final String PARAM_STATE = "state";
  // auth_grant_type 항상 동일
  public static final String PARAM_AUTH_GRANT_TYPE = "authorization_code";
  public static final String PARAM_AUTH_ACTION_TYPE = "authActionType";
  public static final String PARAM_HTTP_METHOD_POST = "POST";

  public static final String PARAM_PROVISION_TOKEN_INFO_OBJECT = "provisionTokenInfo";

  public static final String PARAM_EXTRA_INFO = "serviceExtra";

  // 웹뷰 히스토리 필터링 파라미터
  public static final String PARAM_WEBVIEW_HISTORY_FILTERING = "isBackButton";
  // The value is the text "false", sent as a request value, not a boolean.
  public static final String PARAM_WEBVIEW_HISTORY_FILTERING_VALUE = "false";

  // oAuth
  public static final String AUTH_REDIRECT_URI = "https://payco/oauth2.0/appCallback";
  public static final String AUTH_AGREEMENT_REDIRECT_URI = "https://payco/agreement/appCallback";

  public static final String MEMBER_SERVER_API_VERSION = "1.0";
  public static final String PAYCO_LOGIN_SDK_VERSION_1_0_2 = "1.0.2";

  public static final String SERVICE_PROVIDER_CODE_BY_THIRD_PARTY = "FRIENDS";

  // Host Names
  public static String AUTH_SMS_INFO_BY_PHONE_NUMBER_HOST = "getPhoneNumber";
  // The full URLs below are literal strings, not built from these host and key fields, so changing
  // a host or key here does not change them.
  public static String AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER_HOST = "getPaycoSmsAuthInfo";
  // GET Param Keys
  public static String AUTH_SMS_INFO_CALLBACK_KEY = "callback";
  public static String AUTH_SMS_INFO_BY_PHONE_NUMBER =
      "payco://getPhoneNumber?callback=fillPhoneNumber";
  public static String AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER =
      "payco://getPaycoSmsAuthInfo?callback=fillSmsInfo";
  // Callback
  public static final String AUTH_SMS_INFO_BY_PHONE_NUMBER_JS_CALLBACK =
      "javascript:fillPhoneNumber(\"" + RETURN_CODE_SUCCESS + "\", \"+82%1$s\");";
  // Both templates take one argument through String.format's %1$s. For example, a phone number of
  // "1012345678" gives javascript:fillPhoneNumber("0", "+821012345678");. RETURN_CODE_SUCCESS is a
  // compile-time constant, so its value is fixed into these strings when the code is compiled.
  public static final String AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER_JS_CALLBACK =
      "javascript:fillSmsInfo(\"" + RETURN_CODE_SUCCESS + "\", \"%1$s\");";
  public static final String AUTH_SMS_CHECK_PREFIX = "[PAYCO]";

  // 콜센터 번호
  public static final String CALL_CENTER_TELEPHONE_NUMBER = "15446891";

  /** 페이코 모바일 앱 정보 */
  // com.nhnent.payapp 페이코 앱
  public static final String PAYCO_AUTH_APP_PACKAGE_NAME_FOR_PAYCOAPP =
      "com.nhnent.payapp";
  // The login and join actions are named under the app's package name so that intents with them
  // reach that app.
  public static final String PAYCO_AUTH_LOGIN_ACTION_FOR_PAYCOAPP =
      "com.nhnent.payapp.action.AUTH_LOGIN";
  public static final String PAYCO_AUTH_JOIN_ACTION_FOR_PAYCOAPP =
      "com.nhnent.payapp.action.AUTH_JOIN";

  // 외부 제휴 앱 로그인 액션
  public static final String PAYCO_AUTH_LOGIN_ACTION_FOR_OTHERAPP =
      "com.nhnent.androidapp.action.PAYCO_AUTH_LOGIN";

  /** 로그인 웹에 전달할 SDK 버전 파라미터 키 */
  public static final String LOGIN_WEBVIEW_PARAM_SDK_VERSION_KEY = "sdkVersion";

  /** AID SID */
  public static final String AID_SID = "payco_app";
  /** AID 동적토스트 */
  public static final String AID_TOAST_BID_PARAM = "&toast_bid=donotsetcookie";

  //== webview로 요청하는 Url Path 정의 class
  public static class UrlPathForPermission {

    // 사용자 인증경로
    public static final String CERTIFY_PATH =
        "/certificate/mobile/certify.nhn";

    // 휴대전화소유자(Dormant) 가입 인증
    public static final String JOIN_MOBILE_PATH =
        "/joinMobile.nhn";

    // [PHONE_OWNER]휴대전화소유자(Dormant) 결제 아이디 가입
    public static final String JOIN_MOBILE_ID_FOR_PAY_PATH =
        "/joinMobileIdForPay.nhn";

    // 회원 비밀번호 재설정
    public static final String PHONE_OWNER_FIND_PWD_PATH =
        "/phoneOwnerFindPwd.nhn";

    // 휴면 계정 복원용 인증경로
    public static final String DORMANT_CERTIFY_PATH =
        "/certificate/phoneOwner/certifyPreprocess.nhn";
  }
}
