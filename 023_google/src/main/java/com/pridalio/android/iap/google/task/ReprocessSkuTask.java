package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.GoogleLogger;

import java.util.List;

/**
 * 특정 SKU Type의 구매 내역을 재처리합니다.
 */
abstract class ReprocessSkuTask<T> extends PurchaseTask<T> {

    ReprocessSkuTask(@NonNull GoogleIapClient client,
                     @NonNull String accessToken,
                     @Nullable GoogleIapUser userSession) {
        super(client, accessToken, userSession);
    }

    /**
     * @hide
     */
    @VisibleForTesting
    ReprocessSkuTask(@NonNull GoogleIapClient client,
                     @NonNull String accessToken,
                     @Nullable GoogleIapUser userSession,
                     @NonNull GoogleLogger errorReport) {
        super(client, accessToken, userSession, errorReport);
    }

    /**
     * 단일 구매 내역을 재처리합니다.
     *
     * @param skuType 상품 종류
     *                (e.g. {@link com.android.billingclient.api.BillingClient.SkuType#INAPP})
     * @param sku Google Play에 등록한 상품 ID
     * @return 복구된 {@link IapPurchase}, 구매 내역이 없을 경우 {@code null}
     * @throws IapException 구매 내역 조회 또는 처리에 실패한 경우
     */
    @WorkerThread
    @Nullable
    IapPurchase reprocessPurchase(@NonNull String skuType, @NonNull String sku)
            throws IapException {
        // A failed purchase query is not caught here and reaches the caller as IapException.
        List<Purchase> purchases = queryPurchases(skuType);
        for (Purchase purchase : purchases) {
            // Only the first purchase with a matching SKU is processed; later matches are ignored.
            // With no match, including an empty list, the method returns null.
            if (sku.equals(purchase.getSku())) {
                logEvent("REPROCESS_PURCHASE",
                        "Reprocess purchases(skuType: " + skuType + ").");
                // A processing failure is not caught here and reaches the caller.
                return processPurchase(purchase, null);
            }
        }
        return null;
    }

}
