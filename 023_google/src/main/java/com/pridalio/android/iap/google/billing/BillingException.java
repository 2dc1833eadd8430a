/*
 * Carries a failed BillingResult as a checked exception whose message joins the response code and
 * debug message with a colon; getBillingResult returns the original result for mapping.
 */
package com.pridalio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

public class BillingException extends Exception {
    private final BillingResult mResult;

    private static final long serialVersionUID = -1035920662286062294L;

    public BillingException(@NonNull BillingResult result) {
        super(result.getResponseCode() + ":" + result.getDebugMessage());
        mResult = result;
    }

    public BillingResult getBillingResult() {
        return mResult;
    }
}
