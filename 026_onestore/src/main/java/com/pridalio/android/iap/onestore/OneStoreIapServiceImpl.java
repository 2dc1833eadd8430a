/*
 * Adapts a OneStore billing client to the OneStoreIapService API. The supported query and purchase
 * calls each build a task from OneStoreTaskFactory over the shared billingClient, run it on a
 * lazily created IapTaskExecutor, and hand the outcome to the caller's listener through
 * UiThreadHelper. Purchase updates pushed by the billing client arrive in onResult, are converted
 * by another task, and reach the purchases-updated listener. A user ID can be set at any time but
 * is registered with the store only once setup has finished. dispose tears down the executor, the
 * client and the listener.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.BiConsumer;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.IapTaskExecutor;
import com.pridalio.android.iap.onestore.v16.tasks.OneStoreTaskFactory;
import com.pridalio.android.audit.SdkUsageLogger;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;

/**
 * Registered as the billing client's listener in createBillingClient, so the client's purchase
 * updates come back to onResult on this same object.
 */
final class OneStoreIapServiceImpl extends OneStoreIapService implements OneStoreClient.PurchasesResultListener {

    private static final String TAG = "OneStoreIapServiceImpl";

    @NonNull
    private final Context context;

    @NonNull
    private final OneStoreClient billingClient;

    @Nullable
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Created on first use by getTaskExecutor and shut down and cleared by dispose; a call made
     * after dispose builds a fresh executor.
     */
    @Nullable
    private IapTaskExecutor taskExecutor;

    /**
     * May be set before setup; the query, purchase and result tasks receive whatever value it
     * holds when they are built.
     */
    @Nullable
    private String userId;

    /**
     * Becomes true only in the setup callback and false in dispose; setUserId registers a new ID
     * with the store only while it is true.
     */
    private boolean setupFinished;

    OneStoreIapServiceImpl(@NonNull Context context, @NonNull String appId, @NonNull String appKey, @NonNull PurchasesUpdatedListener listener,
                           @NonNull ServiceZone serviceZone) {
        this.context = context;
        // The client is built once here with this instance as its listener; a later startSetup
        // reuses it rather than rebuilding it.
        this.billingClient = createBillingClient(context, appId, appKey, serviceZone);
        this.purchasesUpdatedListener = listener;
    }

    @NonNull
    private OneStoreClient createBillingClient(@NonNull Context context,
                                               @NonNull String appId,
                                               @NonNull String appKey,
                                               @NonNull ServiceZone serviceZone) {
        return new OneStoreClient.ClientBuilder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setAppId(appId)
                .setListener(this)
                .build();
    }

    @Override
    public void startSetup(@NonNull final SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the OneStore v16 billing service.\n" +
                "- appKey: " + billingClient.getAppKey() + "\n" +
                "- serviceZone: " + billingClient.getServiceZone());
        Validate.runningOnUiThread("OneStoreIapService#startSetup() method should be called from the UI thread");

        // Initialize the OneStore service,
        // and bind the user ID if it was set before setup finished.
        final String currentUserId = userId;
        // The setup task is executed directly rather than through getTaskExecutor, and its own
        // callback is a no-op; the caller's listener is reached only through the wrapping
        // SetupFinishedListener.
        OneStoreTaskFactory
                .create(billingClient)
                .createSetupTask(currentUserId, new SetupFinishedListener() {
                    @Override
                    public void onSetupFinished(@NonNull IapResult result) {
                        // Set regardless of the result code, so a failed setup still enables later
                        // user ID registration.
                        setupFinished = true;
                        if (!TextUtils.isEmpty(currentUserId)) {
                            registerUserId(currentUserId);
                        }
                        listener.onSetupFinished(result);
                    }
                })
                .execute(createEmptyCallback());

        SdkUsageLogger.report(context, "iap-onestore-v16");
    }

    @UiThread
    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose");
        Validate.runningOnUiThread("OneStoreIapService#dispose() method should be called from the UI thread");

        // Clearing this first keeps setUserId from registering IDs after disposal until setup
        // finishes again.
        setupFinished = false;
        purchasesUpdatedListener = null;

        // Stop running task executor and dispose the OneStore service.
        if (taskExecutor != null) {
            // Nulling the field after shutdownNow lets getTaskExecutor build a new executor if the
            // service is used again.
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }
        billingClient.dispose();
        userId = null;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "setUserId");
        // TextUtils.equals treats two nulls as equal, so repeating the current ID, null included,
        // returns early and avoids a duplicate registration.
        if (TextUtils.equals(this.userId, userId)) {
            return;
        }

        this.userId = userId;
        // A null or empty ID is stored but never registered; before setup finishes the ID is only
        // stored, and a startSetup that has not yet begun picks it up.
        if (setupFinished && !TextUtil.isEmpty(userId)) {
            registerUserId(this.userId);
        }
    }

    /**
     * Fire-and-forget: runs the factory's simple task for the ID on the shared executor and
     * ignores its result.
     */
    private void registerUserId(@NonNull String userId) {
        getTaskExecutor().execute(
                OneStoreTaskFactory
                        .create(billingClient)
                        .createSimpleTask(userId),
                createEmptyCallback());
    }

    @Override
    @Nullable
    public String getUserId() {
        IapLog.d(TAG, "getUserId");
        return userId;
    }

    @Override
    public void queryProductDetails(@NonNull final Activity activity,
                                    @NonNull final ProductDetailsResponseListener listener) {
        IapLog.d(TAG, "queryProductDetails");
        getTaskExecutor().execute(
                OneStoreTaskFactory
                        .create(billingClient)
                        .createQueryProductDetailsTask(userId),
                new BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>>() {
                    @Override
                    public void accept(@NonNull final IapResult result,
                                       @Nullable final Pair<List<IapProductDetails>, List<IapProduct>> pair) {
                        UiThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<IapProductDetails> productDetailsList = null;
                                List<IapProduct> notFoundList = null;
                                // A null pair yields null for both the found details and the
                                // not-found products.
                                if (pair != null) {
                                    productDetailsList = pair.first;
                                    notFoundList = pair.second;
                                }
                                listener.onProductDetailsResponse(result, productDetailsList, notFoundList);
                            }
                        });
                    }
                });
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull IapPurchaseFlowParams params) {
        IapLog.d(TAG, "launchPurchaseFlow : " + params);
        getTaskExecutor().execute(
                OneStoreTaskFactory
                        .create(billingClient)
                        .createPurchaseFlowTask(activity, userId, params),
                new BiConsumer<IapResult, Void>() {
                    @Override
                    public void accept(IapResult result, Void unused) {
                        // A successful launch reports nothing here; only a failed launch is
                        // wrapped as one IapPurchaseResult and sent down the same path onResult
                        // uses.
                        if (result.isSuccess()) {
                            return;
                        }

                        // Notify the failure as a purchase result.
                        IapPurchaseResult purchaseResult = new IapPurchaseResult(result);
                        notifyPurchasesUpdated(Collections.singletonList(purchaseResult));
                    }
                });
    }

    @Override
    public void queryConsumablePurchases(@NonNull final Activity activity, @NonNull final PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryConsumablePurchases");

        getTaskExecutor().execute(
                OneStoreTaskFactory
                        .create(billingClient)
                        .createQueryConsumablePurchasesTask(userId),
                new BiConsumer<IapResult, List<IapPurchase>>() {
                    @Override
                    public void accept(final IapResult result, final List<IapPurchase> purchaseList) {
                        UiThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPurchasesResponse(result, purchaseList);
                            }
                        });
                    }
                });
    }

    @Override
    public void queryActivatedPurchases(@NonNull final Activity activity, @NonNull final PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryActivatedPurchases");

        // This feature is not supported.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void querySubscriptionsStatus(
            @NonNull final Activity activity,
            final boolean includeExpiredSubscriptions,
            @NonNull final SubscriptionsStatusResponseListener listener) {
        IapLog.d(TAG, "querySubscriptionsStatus");

        // This feature is not supported.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSubscriptionsStatusResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void onResult(
            @NonNull final IapResult result,
            @Nullable final List<OneStoreClient.UpdatedPurchase> purchases) {
        IapLog.d(TAG, "Purchases updated.\n" +
                "- code: " + result.getCode() + "\n" +
                "- message: " + result.getMessage() + "\n" +
                "- purchases: " + purchases);
        // The raw result and purchase list are converted by a purchase-results task using the
        // current userId; an empty converted list means the purchases-updated listener is not
        // called.
        getTaskExecutor().execute(
                OneStoreTaskFactory
                        .create(billingClient)
                        .createPurchaseResultsTask(userId, result, purchases),
                new BiConsumer<IapResult, List<IapPurchaseResult>>() {
                    @Override
                    public void accept(IapResult result, List<IapPurchaseResult> results) {
                        if (!results.isEmpty()) {
                            notifyPurchasesUpdated(results);
                        }
                    }
                });
    }

    private void notifyPurchasesUpdated(@NonNull final List<IapPurchaseResult> purchaseResults) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is read when the runnable runs, not when it is posted, so a dispose in
                // between drops the update.
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchaseResults);
                }
            }
        });
    }

    @NonNull
    private synchronized IapTaskExecutor getTaskExecutor() {
        if (taskExecutor == null) {
            taskExecutor = new IapTaskExecutor();
        }
        return taskExecutor;
    }

    @NonNull
    private static BiConsumer<IapResult, Void> createEmptyCallback() {
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void aVoid) {
            }
        };
    }

}
