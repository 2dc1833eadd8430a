package com.pridalio.android.iap.huawei.task;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.huawei.HuaweiIapClient;

import java.util.List;

/**
 * The factory class for creating IAP task instances.
 */
public final class IapTaskFactory {
    /**
     * Every task created by this factory shares this one client.
     */
    @NonNull
    private final HuaweiIapClient client;

    /**
     * Instances come only from create().
     */
    private IapTaskFactory(@NonNull HuaweiIapClient client) {
        this.client = client;
    }

    /**
     * Creates a {@link SetupTask} instance that will initialize the IAP package with the given user ID.
     *
     * @param userId The user ID
     * @param listener The listener that will be notified when setup is complete
     * @return The {@link SetupTask} instance
     */
    @NonNull
    public IapTask<Void> createSetupTask(@Nullable String userId,
                                         @NonNull IapService.SetupFinishedListener listener) {
        // The user ID may be null here; tasks that need it fail later through requireUserId.
        return new SetupTask(client, userId, listener);
    }

    /**
     * Creates a {@link LoginTask} instance that will update the user ID.
     *
     * @param userId The user ID
     * @return The {@link LoginTask} instance
     */
    @NonNull
    public IapTask<Void> createLoginTask(@Nullable String userId) {
        // The login task reprocesses purchases for the given user ID and returns no value.
        return new LoginTask(client, userId);
    }

    /**
     * Creates a {@link QueryProductsDetailsTask} instance that will query the products and their details.
     *
     * @param userId The current user ID
     * @return The {@link QueryProductsDetailsTask} instance
     */
    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createQueryProductsTask(
            @Nullable String userId) {
        // The pair holds the Huawei-backed product details and the Toast product list.
        return new QueryProductsDetailsTask(client, userId);
    }

    /**
     * Creates a {@link LaunchPurchaseFlowTask} instance that will launch the purchase flow for an item with the given parameters.
     *
     * @param activity The current activity
     * @param params The parameters required to launch the purchase flow
     * @param userId The current user ID
     * @return The {@link LaunchPurchaseFlowTask} instance
     */
    @NonNull
    public IapTask<Void> createLaunchPurchaseFlowTask(@NonNull Activity activity,
                                                      @NonNull IapPurchaseFlowParams params,
                                                      @Nullable String userId) {
        // The flow parameters are unpacked into product ID, developer payload and extras by the
        // task.
        return new LaunchPurchaseFlowTask(client, activity, params, userId);
    }

    /**
     * Creates an {@link UpdatePurchaseTask} instance to verify the purchase.
     *
     * @param result The result of the purchase request
     * @param updatedPurchase The updated purchase
     * @param userId The current user ID
     * @return The {@link UpdatePurchaseTask} instance
     */
    @NonNull
    public IapTask<IapPurchase> createUpdatePurchaseTask(@NonNull IapResult result,
                                                         @Nullable HuaweiIapClient.UpdatedPurchase updatedPurchase,
                                                         @Nullable String userId) {
        // The updated purchase may be null; the result describes the outcome of the purchase
        // request.
        return new UpdatePurchaseTask(client, result, updatedPurchase, userId);
    }

    /**
     * Creates a {@link QueryConsumablePurchasesTask} instance that will query the unconsumed consumables belonging to the user.
     *
     * @param userId The current user ID
     * @return The {@link QueryConsumablePurchasesTask} instance
     */
    @NonNull
    public IapTask<List<IapPurchase>> createQueryPurchasesTask(@Nullable String userId) {
        // Despite the method name, the task queries only unconsumed consumable purchases.
        return new QueryConsumablePurchasesTask(client, userId);
    }

    /**
     * Creates a new {@link IapTaskFactory} instance with the given {@link HuaweiIapClient} instance.
     *
     * @param client The {@link HuaweiIapClient} instance to use for creating task objects
     * @return The {@link IapTaskFactory} instance
     */
    public static IapTaskFactory create(@NonNull HuaweiIapClient client) {
        // The only way to obtain a factory; the client is passed on to every task.
        return new IapTaskFactory(client);
    }
}
