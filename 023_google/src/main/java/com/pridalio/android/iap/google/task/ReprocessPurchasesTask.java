/*
 * Base task that re-queries owned purchases from Google Play billing, pushes each one through
 * processPurchase and collects per-purchase outcomes. reprocessAllPurchases walks INAPP and then
 * SUBS, calling reprocessPurchasesOfType for each. That method turns per-purchase failures into
 * result entries and, for INAPP only, also runs the legacy reprocessor and appends its results.
 * Only a failed query escapes reprocessPurchasesOfType as an exception, and reprocessAllPurchases
 * swallows that too, so the combined list simply lacks that type.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.GoogleLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 모든 SKU Type의 구매 내역을 재처리합니다.
 */
abstract class ReprocessPurchasesTask<T> extends PurchaseTask<T> {

    ReprocessPurchasesTask(@NonNull GoogleIapClient client,
                           @NonNull String accessToken,
                           @Nullable GoogleIapUser userSession) {
        super(client, accessToken, userSession);
    }

    /**
     * @hide
     */
    @VisibleForTesting
    ReprocessPurchasesTask(@NonNull GoogleIapClient client,
                           @NonNull String accessToken,
                           @Nullable GoogleIapUser userSession,
                           @NonNull GoogleLogger errorReport) {
        super(client, accessToken, userSession, errorReport);
    }

    /**
     * 모든 구매 내역을 재처리합니다.
     *
     * @return 구매 내역 처리 결과
     */
    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessAllPurchases() {
        List<IapPurchaseResult> purchaseResults = new ArrayList<>();

        // The array order fixes the output order: INAPP results, including the legacy ones, come
        // before SUBS results.
        final String[] skuTypes = {BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS};
        for (String skuType : skuTypes) {
            // A failed query skips only its own type. For example, if the INAPP query fails, the
            // list holds just the SUBS results, with no entry marking the failure.
            try {
                purchaseResults.addAll(reprocessPurchasesOfType(skuType));
            } catch (IapException e) {
                // Ignore.
            }
        }

        return purchaseResults;
    }

    /**
     * 특정 SKU Type의 구매 내역을 재처리합니다.
     *
     * @param skuType 상품 종류
     *                (e.g. {@link com.android.billingclient.api.BillingClient.SkuType#INAPP})
     * @return 구매 내역 처리 결과
     * @throws IapException 구매 내역 조회에 실패한 경우
     */
    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessPurchasesOfType(@NonNull String skuType)
            throws IapException {
        // An exception from this query is the only kind that propagates out of this method.
        List<Purchase> purchases = queryPurchases(skuType);
        // The event is logged only for a non-empty query result.
        if (!purchases.isEmpty()) {
            logEvent("REPROCESS_PURCHASES",
                    "Reprocess purchases(skuType: " + skuType + ", " + purchases.size()
                            + " purchases).");
        }

        List<IapPurchaseResult> purchaseResults = new ArrayList<>();
        for (Purchase purchase : purchases) {
            IapLog.d("GoogleIapTask", "Purchase: " + purchase);
            IapPurchaseResult purchaseResult;
            try {
                // Re-queried purchases have no pending Transaction, so null is passed.
                IapPurchase iapPurchase = processPurchase(purchase, null);
                purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);
                // The failure becomes a result entry so that the remaining purchases are still
                // processed.
                purchaseResult = new IapPurchaseResult(e);
            }
            purchaseResults.add(purchaseResult);
        }

        // INAPP인 경우 Legacy 구매 내역도 재처리합니다.
        // 처리 중 오류가 발생해도 호출자에게 전파하지 않습니다.
        if (BillingClient.SkuType.INAPP.equals(skuType)) {
            try {
                // The returned task is run synchronously on this thread by call, so its work
                // finishes before this method returns.
                IapTask<List<IapPurchaseResult>> reprocessTask = legacyReprocessor().reprocessLegacyPurchases();
                List<IapPurchaseResult> legacyPurchaseResults = reprocessTask.call();
                purchaseResults.addAll(legacyPurchaseResults);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);
                // A failed legacy run is added as one extra failure entry after the regular
                // results. This differs from a failed query, which throws.
                purchaseResults.add(new IapPurchaseResult(e));
            }
        }

        return purchaseResults;
    }

}
