/*
 * Builds the Amazon purchase tasks, each bound to the one store client given to create. Every
 * method returns a new task per call and passes the user id through unchanged, even when it is
 * null. Within this module, create is the only way to obtain a factory.
 */
package com.pridalio.android.iap.amazon.task;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.amazon.AmazonIapClient;

import java.util.List;

public final class TaskFactory {

    @NonNull
    private final AmazonIapClient store;

    /**
     * Private, so instances come only from create.
     */
    private TaskFactory(@NonNull AmazonIapClient store) {
        this.store = store;
    }

    @NonNull
    public IapTask<Void> createSetupTask(@Nullable final String userId,
                                         @NonNull final IapService.SetupFinishedListener listener) {
        return new SetupTask(store, userId, listener);
    }

    // 서비스 로그인 task
    @NonNull
    public IapTask<Void> createLoginTask(@Nullable String userId) {
        return new LoginTask(store, userId);
    }

    @NonNull
    public IapTask<Void> createLaunchPurchaseFlowTask(@NonNull Activity activity, @Nullable String userId,
                                                      @NonNull IapPurchaseFlowParams params) {
        // Unpacks the flow params into product id, developer payload and extras; the extras map,
        // if any, reaches the task as given.
        return new LaunchPurchaseFlowTask(store, userId, activity, params.getProductId(),
                params.getDeveloperPayload(), params.getExtras());
    }

    @NonNull
    public IapTask<List<IapPurchaseResult>> createUpdatePurchasesTask(@Nullable String userId, @NonNull IapResult result,
                                                                      @Nullable List<AmazonIapClient.UpdatedPurchase> purchaseList) {
        // The store result and the possibly null updated purchase list are handed to the task
        // unchanged.
        return new UpdatePurchasesTask(store, userId, result, purchaseList);
    }

    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createQueryProductDetailsTask(@Nullable String userId) {
        return new QueryProductDetailsTask(store, userId);
    }

    @NonNull
    public IapTask<List<IapPurchase>> createQueryPurchasesTask(@Nullable String userId) {
        // Queries for purchases are served by the consumable purchases task.
        return new QueryConsumablePurchasesTask(store, userId);
    }

    /**
     * Each call returns a new factory for the given store.
     */
    public static TaskFactory create(@NonNull AmazonIapClient store) { return  new TaskFactory(store);}
}
