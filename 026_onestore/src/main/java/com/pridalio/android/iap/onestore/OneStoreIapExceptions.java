package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.onestore.v16.billing.BillingException;

/**
 * 원스토어와 관련된 Exception 객체를 생성하는 기능을 제공하는 클래스.
 */
public final class OneStoreIapExceptions extends Exception {

    /**
     * BillingException 객체를 IapException 객체로 변환함.
     *
     * @param e BillingException 객체
     * @return 결과 코드, 결과 메시지와 원인 예외로 구성된 IapResult를 담은 IapException 객체
     */
    static IapException toIapException(@NonNull BillingException e) {
        // The IapResult built by OneStoreResultConverter keeps this BillingException as its cause.
        return new IapException(OneStoreResultConverter.toIapResult(e));
    }

}
