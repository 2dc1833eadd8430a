package com.pridalio.android.iap.amazon.billing;

import androidx.annotation.NonNull;

import com.amazon.device.iap.model.RequestId;

/**
 * BillingResponse 편리한 기능 제공을 위한 유틸리티입니다.
 */
public final class BillingResponseUtil {
    /**
     * Check if the `billing 응답` is a success.
     * `billing 응답` 이 성공한 경우 확인합니다.
     *
     * @param response `billing 응답` to check.
     *                 확인할 `billing 응답` 입니다.
     * @return true if `billing 응답` is a success.
     */
    public static boolean isSuccess(@NonNull BillingResponse response) {
        // Only SUCCESSFUL counts as success. UNKNOWN and every other code count as failure.
        return ResponseCode.SUCCESSFUL == response.getStatus().getCode();
    }

    /**
     * Check if `billing 응답` failed.
     * `billing 응답` 이 실패한 경우 확인합니다.
     *
     * @param response `billing 응답` to check.
     *                 확인할 `billing 응답입니다.
     * @return true if `billing 응답` failed.
     */
    public static boolean isFailure(@NonNull BillingResponse response) {
        // Exactly the negation of isSuccess, so every response is either one or the other.
        return !isSuccess(response);
    }

    /**
     * Generate `billing 응답` using `response code` and message.
     * `response code` 와 message를 사용하여 `billing 응답` 을 생성합니다.
     *
     * @param responseCode `응답 코드` to be set in `billing 응답` .
     *                     `billing 응답` 에 설정할 `응답 코드` 입니다.
     * @param message      the message to be set in `billing 응답`.
     *                     `billing 응답` 에 설정할 메시지입니다.
     * @return newly created `billing 응답`.
     *         새롭게 생성된 `billing 응답` 입니다.
     */
    static BillingResponse createResponse(int responseCode, @NonNull String message) {
        // The RequestId is created here and is not tied to any request sent to the Amazon API.
        return new BillingResponse(
            new RequestId(),
            new BillingRequestStatus(responseCode, message)
        );
    }
}
