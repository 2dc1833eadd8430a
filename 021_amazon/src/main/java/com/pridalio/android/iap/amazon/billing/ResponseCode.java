package com.pridalio.android.iap.amazon.billing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Billing response codes for Amazon Billing API.
 * Amazon Billing API에 대한 청구 응답 코드입니다.
 */
@Retention(RetentionPolicy.SOURCE)
@interface ResponseCode {
    /**
     * 성공일 경우
     */
    int SUCCESSFUL = 0;

    /**
     * 실패할 경우
     */
    int FAILED = 1;

    /**
     * 기기에게서 지원되지 않는 작업일 경우
     */
    int NOT_SUPPORTED = 2;

    /**
     * 유효하지 않는 SKU(Product ID) 일 경우
     */
    int INVALID_SKU = 3;

    /**
     * 이미 아이템(책, 음악 등의 디지털 컨텐츠) 을 구매한 경우
     */
    int ALREADY_PURCHASED = 4;

    /**
     * Billing Client 초기화가 되지 않았을 경우
     */
    int NOT_INITIALIZED = 5;

    /**
     * 응답이나 데이터가 없는 등 치명적인 오류가 발생한 경우
     */
    int FATAL_ERROR = 6;

    /**
     * 사용자가 구매를 취소한 경우
     */
    int USER_CANCELED = 7;

    /**
     * unknown
     */
    int UNKNOWN = 9;
}
