/*
 * Checked exception carrying a failed BillingResult, whose code and message form the exception
 * message and whose cause becomes the exception cause.
 */
package com.pridalio.android.iap.huawei.billing;

import androidx.annotation.NonNull;

public class BillingException extends Exception {

    private static final long serialVersionUID = 1667829580053812182L;

    @NonNull
    private final BillingResult mResult;

    public BillingException(@NonNull BillingResult result) {
        // For example code 6 with message "Error." yields the message "6:Error.".
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    @NonNull
    public BillingResult getResult() {
        return mResult;
    }
}
