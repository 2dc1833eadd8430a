package com.pridalio.android.iap.amazon.billing;

/**
 * 공통으로 사용하는 billing 응답 모음입니다.
 */
@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused"})
final class CommonResponses {
    // 성공 응답입니다.
    public static final BillingResponse SUCCESS = BillingResponseUtil.createResponse(
        ResponseCode.SUCCESSFUL,
        "Success."
    );

    // Each response below is built once when the class loads, so every use of a constant shares
    // one RequestId. The FATAL_ERROR responses differ only by message.
    @SuppressWarnings("SpellCheckingInspection")
    // Error 응답 - Billing Client 초기화가 되어있지 않은 경우
    public static final BillingResponse NOT_INITIALIZED = BillingResponseUtil.createResponse(
        ResponseCode.NOT_INITIALIZED,
        "Billing client is not initialized."
    );

    // Error 응답 - 응답이 존재하지 않는 경우
    public static final BillingResponse NO_RESPONSE = BillingResponseUtil.createResponse(
        ResponseCode.FATAL_ERROR,
        "No response."
    );

    // Error 응답 - 데이터가 존재하지 않는 경우
    public static final BillingResponse NO_DATA = BillingResponseUtil.createResponse(
        ResponseCode.FATAL_ERROR,
        "No data."
    );

    // Error 응답 - Receipt ID 가 없는 경우
    public static final BillingResponse NO_RECEIPT_ID = BillingResponseUtil.createResponse(
        ResponseCode.FATAL_ERROR,
        "No receipt ID."
    );

    // Error 응답 - User ID 가 없는 경우
    public static final BillingResponse NO_USER_ID = BillingResponseUtil.createResponse(
        ResponseCode.FATAL_ERROR,
        "No user ID."
    );

    // Error 응답 - Marketplace 가 없는 경우
    public static final BillingResponse NO_MARKETPLACE = BillingResponseUtil.createResponse(
        ResponseCode.FATAL_ERROR,
        "No marketplace."
    );
}
