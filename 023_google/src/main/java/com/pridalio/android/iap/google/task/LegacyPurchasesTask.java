/*
 * Reprocesses purchases held in a local legacy purchase store, as a Callable task meant for a
 * worker thread. reprocessLegacyPurchases loads every stored record and hands each Purchase to the
 * inherited processPurchase with no transaction. It wraps each outcome in an IapPurchaseResult. A
 * record is deleted from the store when processing succeeds or the result code is 8, so any other
 * record stays for a later run. call delegates to that method, and the context used to open the
 * store is taken from the client at construction.
 */
package com.pridalio.android.iap.google.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.database.LegacyPurchaseStore;
import com.pridalio.android.iap.google.log.GoogleLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Legacy 상품 구매 내역을 재처리합니다.
 */
class LegacyPurchasesTask extends PurchaseTask<List<IapPurchaseResult>> {

    /**
     * Context taken from the client, used only to open a LegacyPurchaseStore on each run.
     */
    @NonNull
    private final Context context;

    LegacyPurchasesTask(@NonNull GoogleIapClient client,
                        @NonNull String accessToken,
                        @Nullable GoogleIapUser userSession) {
        super(client, accessToken, userSession);
        this.context = client.getContext();
    }

    /**
     * @hide
     */
    @VisibleForTesting
    LegacyPurchasesTask(@NonNull GoogleIapClient client,
                        @NonNull String accessToken,
                        @Nullable GoogleIapUser userSession,
                        @NonNull GoogleLogger errorReport) {
        super(client, accessToken, userSession, errorReport);
        this.context = client.getContext();
    }

    @WorkerThread
    @NonNull
    public List<IapPurchaseResult> reprocessLegacyPurchases() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the legacy purchases reprocessing task.");
        // A new store is opened on every call, so nothing read from it is cached between runs.
        LegacyPurchaseStore store = new LegacyPurchaseStore(context);

        List<LegacyPurchaseStore.LegacyPurchase> legacyPurchases = store.loadAll();
        // A null list from loadAll counts as zero records and yields an empty result list rather
        // than an error.
        int count = (legacyPurchases == null) ? 0 : legacyPurchases.size();
        IapLog.d("GoogleIapTask", count + " legacy purchases exist.");

        List<IapPurchaseResult> purchaseResults = new ArrayList<>();
        if (legacyPurchases != null) {
            // The event is logged only when at least one record exists, so runs with nothing to
            // reprocess leave no event.
            if (!legacyPurchases.isEmpty()) {
                logEvent("REPROCESS_LEGACY_PURCHASES",
                        "Reprocess legacy purchases(" + legacyPurchases.size() + " purchases).");
            }
            for (LegacyPurchaseStore.LegacyPurchase legacyPurchase : legacyPurchases) {
                IapPurchaseResult purchaseResult;
                Purchase purchase = legacyPurchase.getPurchase();
                IapLog.d("GoogleIapTask", "Legacy purchase: " + purchase);
                try {
                    // Null goes where the update task passes a pending Transaction, because a
                    // stored legacy record carries none here.
                    IapPurchase iapPurchase = processPurchase(purchase, null);
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    IapLog.e("GoogleIapTask", "Failed to reprocess legacy purchase: " + e);
                    // The failure is kept as a result entry instead of being thrown, so one bad
                    // record does not stop the loop over the remaining records.
                    purchaseResult = new IapPurchaseResult(e);
                }

                // 성공했거나 결과 코드가 8인 경우: DB에서 삭제
                if (purchaseResult.isSuccess() || (purchaseResult.getCode() == 8)) {
                    String id = legacyPurchase.getId();
                    IapLog.d("GoogleIapTask", "Delete the legacy purchase(" + id + ") in the database.");
                    logEvent("REPROCESS_LEGACY_PURCHASES",
                            "Delete the legacy purchase(" + id + ") in the database.");
                    store.delete(id);
                }

                // Each loaded record adds exactly one entry, whether or not it was deleted, so the
                // list size equals the loaded count.
                purchaseResults.add(purchaseResult);
            }
        }

        IapLog.d("GoogleIapTask", "Legacy purchases reprocessing task finished: " + purchaseResults);
        return purchaseResults;
    }

    // Callable
    @Override
    @WorkerThread
    @NonNull
    public List<IapPurchaseResult> call() throws IapException {
        return reprocessLegacyPurchases();
    }

}
