package com.pridalio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.error.ErrorMapper;

/**
 * The billing results that the SDK itself gives, and the conversion of a billing failure to an {@link IapException}.
 */
public final class BillingErrors {

    @NonNull
    public static final BillingResult OK =
            BillingResultUtil.buildResult(BillingClient.BillingResponseCode.OK, "OK.");
    @NonNull
    public static final BillingResult CLIENT_NOT_READY =
            BillingResultUtil.buildResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not ready.");
    @NonNull
    public static final BillingResult NULL_RESULT =
            BillingResultUtil.buildResult(BillingClient.BillingResponseCode.ERROR, "Billing client returned no result.");
    @NonNull
    public static final BillingResult TIMEOUT =
            BillingResultUtil.buildResult(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "Timed out waiting for the billing client.");

    private BillingErrors() {
    }

    /**
     * The {@link IapException} of a billing failure: the Play response code as the IAP code, the billing exception
     * as its cause.
     */
    @NonNull
    public static IapException toIapException(@NonNull BillingException exception) {
        BillingResult result = exception.getBillingResult();
        return new IapException(new IapResult(
                ErrorMapper.toIapCode(result.getResponseCode()),
                ErrorMapper.toIapMessage(result.getResponseCode(), result.getDebugMessage()),
                exception));
    }
}
