/*
 * Checked exception carrying the BillingRequestStatus of a BillingResponse. Its message joins the
 * status code and message with a colon, so code 3 with "No data." gives "3:No data.".
 */
package com.pridalio.android.iap.amazon.billing;

import androidx.annotation.NonNull;

public class BillingException extends Exception {
    private static final long serialVersionUID = 332149002867040381L;

    private final BillingRequestStatus mBillingRequestStatus;

    public BillingException(@NonNull BillingResponse response) {
        super(response.getStatus().getCode() + ":" + response.getStatus().getMessage());

        this.mBillingRequestStatus = response.getStatus();
    }

    @NonNull
    public BillingRequestStatus getBillingRequestStatus() {
        return mBillingRequestStatus;
    }
}
