/*
 * Turns billing statuses into the generic IapResult. fromResponse wraps the response in a
 * BillingException and defers to fromException. fromException maps the status code and message
 * through BillingErrorUtil and attaches the exception to the result.
 */
package com.pridalio.android.iap.amazon.billing;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapResult;

/**
 * Utility class for generating IapResult.
 */
public final class BillingResults {

    public static IapResult fromResponse(@NonNull BillingResponse response) {
        return fromException(new BillingException(response));
    }

    public static IapResult fromException(@NonNull BillingException exception) {
        BillingRequestStatus status = exception.getBillingRequestStatus();
        int code = status.getCode();
        String message = status.getMessage();

        return new IapResult(BillingErrorUtil.mapErrorCode(code),
                BillingErrorUtil.getErrorMessage(code, message),
                exception);
    }

}
