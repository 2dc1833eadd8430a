/*
 * Creates each OneStore v16 task around the single OneStoreClient the factory holds, so every task
 * it returns works with the same client. Each method picks the task class for one operation and
 * passes the user id through unchanged.
 */
package com.pridalio.android.iap.onestore.v16.tasks;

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
import com.pridalio.android.iap.onestore.OneStoreClient;

import java.util.List;

/**
 * A task factory to create specialized {@link IapTask} for OneStore v16.
 */
public final class OneStoreTaskFactory {

    @NonNull
    private final OneStoreClient store;

    /**
     * Private; instances come only from create.
     */
    private OneStoreTaskFactory(@NonNull OneStoreClient store) {
        this.store = store;
    }

    @NonNull
    public IapTask<Void> createSetupTask(@Nullable String userId,
                                         @NonNull IapService.SetupFinishedListener listener) {
        return new SetupTask(store, userId, listener);
    }

    /**
     * Returns a LoginTask; the simple task here is the login one.
     */
    @NonNull
    public IapTask<Void> createSimpleTask(@Nullable String userId) {
        return new LoginTask(store, userId);
    }
    
    /**
     * Unpacks the purchase flow params into product id, developer payload and extras for the task,
     * alongside the activity that hosts the flow.
     */
    public IapTask<Void> createPurchaseFlowTask(@NonNull Activity activity,
                                                @Nullable String userId,
                                                @NonNull IapPurchaseFlowParams params) {
        return new LaunchPurchaseFlowTask(store, userId, activity, params.getProductId(), params.getDeveloperPayload(), params.getExtras());
    }

    /**
     * Hands the purchase-update result and the possibly null list of updated purchases to
     * UpdatePurchasesTask as they are.
     */
    @NonNull
    public IapTask<List<IapPurchaseResult>> createPurchaseResultsTask(@Nullable String userId,
                                                                      @NonNull IapResult result,
                                                                      @Nullable List<OneStoreClient.UpdatedPurchase> updatedPurchases) {

        return new UpdatePurchasesTask(store, userId, result, updatedPurchases);
    }

    /**
     * The task's result pairs a list of product details with a list of products.
     */
    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createQueryProductDetailsTask(
            @Nullable String userId) {
        return new QueryProductDetailsTask(store, userId);
    }

    @NonNull
    public IapTask<List<IapPurchase>> createQueryConsumablePurchasesTask(@Nullable String userId) {
        return new QueryConsumablePurchasesTask(store, userId);
    }

    public static OneStoreTaskFactory create(@NonNull OneStoreClient store) {
        return new OneStoreTaskFactory(store);
    }
}
