package com.pridalio.android.iap.amazon;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.amazon.billing.BillingException;
import com.pridalio.android.iap.amazon.billing.BillingResults;

/**
 * Convert amazon exceptions to {@linkplain IapException}s.
 */
public final class AmazonIapExceptions extends Exception {

    /**
     * Convert {@link BillingException} to {@link IapException}.
     *
     * @param e the billing exception
     * @return the iap exception
     */
    static IapException toIapException(@NonNull BillingException e) {
        // The billing error goes through BillingResults first, so the thrown IapException carries
        // the same result codes as other IAP failures.
        final IapResult result = BillingResults.fromException(e);
        return new IapException(result);
    }
}
