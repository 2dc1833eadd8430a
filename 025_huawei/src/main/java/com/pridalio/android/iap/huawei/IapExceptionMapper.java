/*
 * Converts a BillingException into an IapException carrying the result IapResultMapper derives
 * from it, including the exception itself.
 */
package com.pridalio.android.iap.huawei;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.huawei.billing.BillingException;

/**
 * IapException에 대한 매퍼
 */
/*package*/ class IapExceptionMapper {

    /*package*/ static IapException toIapException(@NonNull BillingException ex) {
        return new IapException(IapResultMapper.toIapResult(ex));
    }

}
