package com.pridalio.android.iap.mobill;

/**
 * 인앱결제 SDK 작업으로 인해 발생하는 결과 코드를 일람하기 위한 값을 제공한다.
 */
public class MobillResultCodes {

    /**
     * MobillResponse and MobillResult compare result codes as plain ints against RESULT_OK, so it
     * must stay 0. A code sent by the server but missing from this list still passes through
     * unchanged.
     */
    public static final int RESULT_OK = 0;
    public static final int NETWORK_ERROR = 1;

    public static final int INACTIVATED_APP = 8;

    /**
     * MobillResponse also reports this code when the header resultCode is missing, null or not a
     * number.
     */
    public static final int DEVELOPER_ERROR = 9;

    /** 인자 값이 잘못된 경우 */
    public static final int INVALID_PARAMETERS = 1100;
    /** 보호자 동의 절차가 필요함 */
    public static final int BILLING_NEED_PARENT_AGREE = 1101;
    /** 구매자의 구매 동의 절차가 필요함. */
    public static final int BILLING_NEED_PAYMENT_AGREE = 1102;
    /** 한도 초과 **/
    public static final int BILLING_EXCEED_LIMIT = 1103;
    /** 결제 진행 중에 실패함. */
    public static final int BILLING_PROCESS_FAILED = 1104;

    /** 영수증 유효성 검증 과정에서 실패하였을 때 발생한다. */
    public static final int FAIL_VERIFY_RECEIPT = 1106;

    /** 미성년자인 경우. */
    public static final int UNDER_AGE_NOT_PERMITTED = 1113;

    /**
     * Codes are identified only by their int value. A new code must not reuse a number already
     * listed here, even inside a gap such as 5019–5023.
     */
    public static final int FAIL_VERIFY_SIGNATURE = 1119;

    /** 해당 상품에 대한 잘못된 앱 키 */
    public static final int VALIDATION_FAILED_APPKEY = 1201;
    /** 해당 상품에 대한 잘못된 앱 시퀀스 */
    public static final int VALIDATION_FAILED_APPSEQ = 1202;
    /** 해당 상품에 대한 잘못된 프로덕트 시퀀스 */
    public static final int VALIDATION_FAILED_ITEMSEQ = 1203;

    /**
     * The numbers fall into ranges: 1100s, 1200s, 2100s, 3000s, 3300s/3400s, 5000s, 9900s. New
     * codes are expected to follow the same grouping.
     */
    public static final int BILLING_INVALID_RESULT = 2102;

    public static final int HTTP_ACCESS_ERROR = 2110;
    public static final int HTTP_CONTENT_TYPE_NOT_SUPPORT = 2111;
    public static final int HTTP_REQUEST_METHOD_NOT_SUPPORT = 2112;
  
  
    public static final int KAKAOSHOP_HEALTHCHECK_INVALID_PARAM = 3001;
    
    public static final int ONGATE_API_CANNOT_LOAD_APP_INFO = 3300;
    public static final int ONGATE_API_FAIL = 3301;

    /** 변조 방지 값(서명)을 확인할 수 없을 때 발생할 수 있다. */
    public static final int ONGATE_API_SIGNATURE_INVALID = 3401;
    /** 게임 유저의 온캐시 잔액이 결제하려는 금액보다 부족할 때 발생할 수 있다. */
    public static final int ONGATE_API_ONCASH_INSUFFICIENT = 3402;
    /** 주어진 거래 ID가 유효하지 않을 때 발생할 수 있다. */
    public static final int ONGATE_API_TRANSACTION_ID_INVALID = 3403;
    public static final int ONGATE_API_FAILED_GET_ITEM_PRICE = 3404;


    /** 소비 처리가 실패 하였을 때. */
    public static final int CONSUME_FAILED = 5000;
    /** 환율 정보 가져오기가 실패 하였을 때. */
    public static final int EXCHANGE_RATE_INVALID = 5001;
    /** 데이터 처리가 실패 하였을 때. */
    public static final int FAIL_PROCESS_DATABASE = 5002;

    /** 유효하지 않은 인증 정보인 경우 */
    public static final int INVALID_AUTHENTICATED = 5003;
    /** 유효하지 않은 IP 인 경우 */
    public static final int INVALID_ALLOWED_IP = 5004;

    public static final int INVALID_PAYMENT_STATUS = 5005;
    /** 지원하지 않는 마켓에서 요청 하였을 때. */
    public static final int MARKET_UNSUPPORTED_PROCESS = 5006;
    /** 예약 처리에 실패 하였을 때. */
    public static final int FAIL_PROCESS_RESERVE = 5007;
    /** 마일리지 접근에 실패 하였을 때. */
    public static final int MILEAGE_ACCESS_FAILED = 5008;

    public static final int MILEAGE_FAIL_CODE = 5009;

    public static final int PURCHASE_TOKEN_INVALID = 5010;

    public static final int ERP_CURRENCY_ERROR = 5011;

    public static final int MARKET_TSTORE_INVALID_SIGNDATA = 5012;
    public static final int MARKET_GOOGLE_INVALID_REQUEST = 5013;
    /** In inApp, not found in Itunes. */
    public static final int MARKET_APPLE_IN_APP_NOT_MATCHED = 5014;
    public static final int MARKET_FACEBOOK_PROCESS_ERROR = 5015;

    public static final int CONSUMABLE_LIST = 5016;

    public static final int ALREADY_PURCHASED = 5017;

    public static final int ALREADY_CONSUMED = 5018;

    /** The payment is already consumed. */
    public static final int ALREADY_CONSUMED_PAYMENT = 5024;
    /** The payment is already refunded. */
    public static final int REFUNDED_PAYMENT = 5025;

    /** 요청을 해석할 수 없음. */
    public static final int COULD_NOT_PARSE_REQUEST = 9980;

    /** 알 수 없는 에러가 발생함. */
    public static final int UNKNOWN = 9999;

}
