// Stand-in for Samsung IAP's callback (com.samsung.android.sdk.iap.lib.listener.OnPaymentListener): answers a payment.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {
    void onPayment(ErrorVo errorVo, PurchaseVo purchase);
}
