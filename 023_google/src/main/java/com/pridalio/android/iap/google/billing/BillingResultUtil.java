package com.pridalio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * BillingResult에 대한 유틸리티 클래스
 */
public class BillingResultUtil {
    /**
     * 명령 성공 여부를 반환.
     * @param result 연산 결과
     * @return 연산 성공 여부
     */
    public static boolean isOk(@NonNull BillingResult result) {
        // Only BillingResponseCode.OK counts as success.
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 연산 실패 여부를 반환.
     * @param result 연산 결과
     * @return 연산 실패 여부
     */
    public static boolean isError(@NonNull BillingResult result) {
        // This is the exact negation of isOk, so every non-OK code counts as an error.
        return !isOk(result);
    }

    /**
     * BillingResult를 만듬.
     * @param responseCode 응답 코드
     * @param debugMessage 디버그 메시지
     * @return 응답 코드와 디버그 메시지를 가진 {@link com.android.billingclient.api.BillingResult} 객체
     */
    static BillingResult buildResult(int responseCode, @NonNull String debugMessage) {
        // Builds a result that has no billing call behind it, and debugMessage must not be null.
        return BillingResult
                .newBuilder()
                .setResponseCode(responseCode)
                .setDebugMessage(debugMessage)
                .build();
    }
}
