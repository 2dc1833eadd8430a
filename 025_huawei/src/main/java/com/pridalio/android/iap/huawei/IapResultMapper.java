/*
 * Turns billing results and billing exceptions into shared IapResult values, translating codes and
 * messages through ResultCodeUtil.
 */
package com.pridalio.android.iap.huawei;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.huawei.billing.BillingException;
import com.pridalio.android.iap.huawei.billing.BillingResult;
import com.pridalio.android.iap.huawei.util.ResultCodeUtil;

/**
 * IapResult에 대한 매퍼
 */
/*package*/ class IapResultMapper {

    /*package*/ static IapResult toIapResult(@NonNull BillingResult result) {
        // The result is wrapped in a BillingException first so both inputs share one conversion.
        // As a result, the IapResult always holds an exception, even for success.
        return toIapResult(new BillingException(result));
    }

    /*package*/ static IapResult toIapResult(@NonNull BillingException ex) {
        int responseCode = ex.getResult().getCode();
        String responseMessage = ex.getResult().getMessage();

        // The code is translated by ResultCodeUtil, and the message is chosen from the code and
        // the billing message.
        return new IapResult(
            ResultCodeUtil.toIapResultCode(responseCode),
            ResultCodeUtil.getResultMessage(responseCode, responseMessage),
            ex);
    }

}
