/*
 * Translates a store result code string into this library's numeric result code and a default
 * message. Both public methods first test the raw string for the two success forms and then test
 * the parsed integer against the range predicates in the same order, so any code lands in matching
 * branches of the two. The predicate ranges do not overlap, so their order changes no outcome.
 * Non-numeric strings other than the success forms parse to Integer.MAX_VALUE, match nothing and
 * fall through to 9999 or "Unknown error.".
 */
package com.pridalio.android.iap.onestore.v16.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.TextUtil;

public final class ResultCodes {

    /**
     * Get result code.
     * @param resultCode origin result code in response.
     * @return mapped result code.
     */
    public static int getResultCode(@NonNull String resultCode) {
        // Examples: "1015" parses to 1015, which is in the purchase range and gives 6; "-1002" is
        // in the unavailable range and gives 2; "SP00" fails to parse, but the string check
        // returns 0.
        final int code = parseCode(resultCode);

        // Success is tested on the raw string, because "SP00" has no integer form. "0000" would
        // parse to 0, which no range covers.
        if (isSuccess(resultCode)) {
            return 0;
        } else if (isDeveloperErrorCode(code) || isBadRequestCode(code)) {
            return 5;
        }else if (isFatalErrorCode(code)
            || isPurchaseErrorCode(code)
            || isPaymentErrorCode(code)
            || isPlanErrorCode(code)
            || isContentErrorCode(code)
            || isNetworkErrorCode(code)
            || isApiActionErrorCode(code)
            || isInternalErrorCode(code)) {
            return 6;
        } else if (isReceiptErrorCode(code)) {
            return 103;
        } else if (isUserCanceledCode(code)) {
            return 1;
        } else if (isServiceUnavailableCode(code)) {
            return 2;
        } else if (isUpdateRequiredCode(code)) {
            return 302;
        }
        return 9999;
    }

    @NonNull
    public static String getResultMessage(@NonNull String resultCode, @Nullable String customMessage) {
        // A non-empty custom message wins outright, and the code is not examined at all, success
        // included.
        if (!TextUtil.isEmpty(customMessage)) {
            return customMessage;
        }

        final int code = parseCode(resultCode);
        final String resultMessage;

        if (isSuccess(resultCode)) {
            resultMessage = "Success.";
        } else if (isDeveloperErrorCode(code) || isBadRequestCode(code)) {
            resultMessage = "Developer error.";
        } else if (isFatalErrorCode(code)
                || isPurchaseErrorCode(code)
                || isPaymentErrorCode(code)
                || isPlanErrorCode(code)
                || isContentErrorCode(code)
                || isNetworkErrorCode(code)
                || isApiActionErrorCode(code)
                || isInternalErrorCode(code)) {
            resultMessage = "Fatal error during the API action.";
        } else if (isReceiptErrorCode(code)) {
            resultMessage = "Receipt verification error.";
        } else if (isUserCanceledCode(code)) {
            resultMessage = "User canceled.";
        } else if (isServiceUnavailableCode(code)) {
            resultMessage = "Service is unavailable.";
        } else if (isUpdateRequiredCode(code)) {
            resultMessage = "OneStore service is not updated or installed.";
        } else {
            resultMessage = "Unknown error.";
        }

        return resultMessage;
    }

    private static int parseCode(@Nullable String resultCode) {
        try {
            // Any parse failure, including a null or empty string, is caught and mapped to
            // Integer.MAX_VALUE, which lies outside every range below.
            return Integer.parseInt(resultCode);
        } catch (Exception ignored) {}

        return Integer.MAX_VALUE;
    }

    /**
     * '0000', 'SP00' - 결과코드가 성공이면 0
     */
    private static boolean isSuccess(@NonNull String resultCode) {
        return "0000".equals(resultCode) || "SP00".equals(resultCode);
    }

    /**
     * '0005' - 개발자 오류
     */
    private static boolean isDeveloperErrorCode(int code) {
        // Leading zeros are dropped by parsing, so "5" and "0005" both count as developer errors.
        return code == Integer.parseInt("0005");
    }

    /**
     * '0006' - 치명적 오류
     */
    private static boolean isFatalErrorCode(int code) {
        return code == Integer.parseInt("0006");
    }

    /**
     * '0010' - 영수증 검증 오류
     */
    private static boolean isReceiptErrorCode(int code) {
        return code == Integer.parseInt("0010");
    }

    private static boolean isPurchaseErrorCode(int code) {
        // All range bounds are inclusive on both ends, so 1000 and 1029 both count.
        return (1000 <= code && code <= 1029);
    }

    private static boolean isPaymentErrorCode(int code) {
        return (2001 <= code && code <= 2107);
    }

    private static boolean isPlanErrorCode(int code) {
        return (3001 <= code && code <= 3211);
    }

    private static boolean isContentErrorCode(int code) {
        return (4100 <= code && code <= 5407);
    }

    private static boolean isNetworkErrorCode(int code) {
        return code == 9001;
    }

    private static boolean isUserCanceledCode(int code) {
        return code == 9100;
    }

    private static boolean isApiActionErrorCode(int code) {
        return (code == 9000) || (9113 <= code && code <= 9116);
    }

    private static boolean isInternalErrorCode(int code) {
        // The internal-error codes sit between the negative groups: -1004 is a bad request, -1003
        // to -1001 are service unavailable and -3002 to -3000 need an update, so none of them
        // overlap.
        return (-4 <= code && code <= -1) || code == -1000 || code == -5000;
    }

    private static boolean isBadRequestCode(int code) {
        return code == -1004;
    }

    private static boolean isServiceUnavailableCode(int code) {
        return (-1003 <= code && code <= -1001);
    }

    private static boolean isUpdateRequiredCode(int code) {
        return (-3002 <= code && code <= -3000);
    }

}
