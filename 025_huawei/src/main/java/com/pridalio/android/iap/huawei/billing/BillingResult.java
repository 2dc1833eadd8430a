/*
 * Immutable code, message and optional cause for one billing call. Success is decided by the code
 * alone, so a result with code 0 is successful whatever its message or cause.
 */
package com.pridalio.android.iap.huawei.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Result data for in-app billing API calls.
 */
public class BillingResult {

    private final int code;
    @NonNull
    private final String message;
    @Nullable
    private final Throwable cause;

    /**
     * Constructors are package-private, so results are only created inside this package, such as
     * the shared ones referenced through BillingResults.
     */
    BillingResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    BillingResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    public boolean isSuccess() {
        return code == BillingCode.CODE_SUCCESS;
    }

    /**
     * Any non-zero code, for example CODE_DEVELOPER_ERROR (5) or 60000, is a failure.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @Override
    @NonNull
    public String toString() {
        return "BillingResult{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                ", mCause=" + cause +
                '}';
    }
}
