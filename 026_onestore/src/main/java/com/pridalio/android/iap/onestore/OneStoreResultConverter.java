/*
 * Turns a store Response or a BillingException into an IapResult, wrapping a Response in a
 * BillingException first so both share one conversion that maps the code and message through
 * ResultCodes and passes the exception along.
 */
package com.pridalio.android.iap.onestore;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.onestore.v16.billing.BillingException;
import com.pridalio.android.iap.onestore.v16.helper.ResultCodes;

public final class OneStoreResultConverter {

    public static IapResult toIapResult(@NonNull Response response) {
        return toIapResult(new BillingException(response));
    }

    static IapResult toIapResult(@NonNull BillingException e) {
        // Kept as the code when the response has no result or its code is empty.
        String resultCode = "0009";
        String resultMessage = "";

        Response.Result result = e.getResponse().result;
        if (result != null) {
            if (!TextUtils.isEmpty(result.code)) {
                resultCode = result.code;
            }

            resultMessage = result.message;
        }

        return new IapResult(
            ResultCodes.getResultCode(resultCode),
            ResultCodes.getResultMessage(resultCode, resultMessage), e);
    }
}
