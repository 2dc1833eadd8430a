/*
 * Turns Google billing results into IapResult values: a BillingResult is wrapped in a
 * BillingException so both entry points share one mapping, where ErrorMapper derives the code and
 * message from the response code and debug message and the exception is attached.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.error.ErrorMapper;

class GoogleResultConverter {

    static IapResult fromBillingResult(@NonNull BillingResult result) {
        return fromBillingException(new BillingException(result));
    }

    static IapResult fromBillingException(@NonNull BillingException exception) {
        final int responseCode = exception.getBillingResult().getResponseCode();
        final String debugMessage = exception.getBillingResult().getDebugMessage();
        return new IapResult(
                ErrorMapper.toIapCode(responseCode),
                ErrorMapper.toIapMessage(responseCode, debugMessage),
                exception);
    }
}
