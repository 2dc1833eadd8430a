package com.pridalio.android.iap.amazon.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.TextUtil;

/**
 * BillingErrorUtil은 billing error code를 일반적인 형식으로 convert하는 기능을 가지고 있습니다.
 */
final class BillingErrorUtil {
    /**
     * 청구 에러코드를 통합 에러코드로 매핑합니다.
     *
     * @param billingErrorCode 청구 에러코드
     * @return 매핑된 통합 에러코드
     */
    public static int mapErrorCode(int billingErrorCode) {
        // Worked mapping: SUCCESSFUL gives 0, FAILED and NOT_SUPPORTED give 6, NOT_INITIALIZED
        // gives 5, USER_CANCELED gives 1. A failed purchase, mapped earlier to USER_CANCELED,
        // therefore yields 1.
        if (isSuccessCode(billingErrorCode)) {
            return 0;
        }

        if (isFatalCode(billingErrorCode)) {
            return 6;
        }

        if (isDeveloperErrorCode(billingErrorCode)) {
            return 5;
        }

        if (isUserCanceledCode(billingErrorCode)) {
            return 1;
        }

        // INVALID_SKU, ALREADY_PURCHASED, FATAL_ERROR, UNKNOWN and any int outside ResponseCode
        // all end here.
        return 9999;
    }

    /**
     * 청구 에러메시지를 통합 에러메시지로 매핑합니다.
     *
     * @param billingErrorCode      청구 에러코드
     * @param billingResponseResult 청구 작업 결과
     * @return 매핑된 통합 에러메시지
     */
    @NonNull
    public static String getErrorMessage(int billingErrorCode, @Nullable String billingResponseResult) {
        // A message passed in takes precedence. Only when TextUtil.isEmpty accepts it is text
        // derived from the code, using the same grouping as mapErrorCode.
        if (!TextUtil.isEmpty(billingResponseResult)) {
            return billingResponseResult;
        }

        if (isSuccessCode(billingErrorCode)) {
            return "Success.";
        }

        if (isFatalCode(billingErrorCode)) {
            return "Fatal error during the API action.";
        }

        if (isDeveloperErrorCode(billingErrorCode)) {
            return "Developer error.";
        }

        if (isUserCanceledCode(billingErrorCode)) {
            return "User canceled.";
        }

        return "Unknown error.";
    }

    /**
     * 청구작업이 성공했음을 의미하는 에러코드인가 검사합니다.
     *
     * @param billingErrorCode 검사할 청구 에러코드
     * @return 에러코드가 성공을 의미하면 true, 그렇지 않으면 false
     */
    private static boolean isSuccessCode(int billingErrorCode) {
        return ResponseCode.SUCCESSFUL == billingErrorCode;
    }

    /**
     * 치명적인 청구에러를 의미하는 에러코드인가 검사합니다.
     *
     * @param billingErrorCode 검사할 청구 에러코드
     * @return 에러코드가 치명적 에러를 의미하면 true, 그렇지 않으면 false
     */
    private static boolean isFatalCode(int billingErrorCode) {
        return ResponseCode.FAILED == billingErrorCode || ResponseCode.NOT_SUPPORTED == billingErrorCode;
    }

    /**
     * 개발과정에서 발생한 오류를 의미하는 에러코드인가 검사합니다.
     *
     * @param billingErrorCode 검사할 청구 에러코드
     * @return 에러코드가 개발과정에서의 에러를 의미하면 true, 그렇지 않으면 false
     */
    private static boolean isDeveloperErrorCode(int billingErrorCode) {
        return billingErrorCode == ResponseCode.NOT_INITIALIZED;
    }

    /**
     * 사용자가 취소작업을 진행했음을 의미하는 에러코드인가 검사합니다.
     *
     * @param billingErrorCode 검사할 청구 에러코드
     * @return 에러코드가 사용자의 취소를 의미하면 true, 그렇지 않으면 false
     */
    private static boolean isUserCanceledCode(int billingErrorCode) {
        return billingErrorCode == ResponseCode.USER_CANCELED;
    }
}
