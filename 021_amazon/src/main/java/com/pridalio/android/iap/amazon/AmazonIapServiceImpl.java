/*
 * Adapts the Amazon billing client to the generic IapService interface. The constructor builds an
 * AmazonIapClient that reports purchase changes back to this object. startSetup starts the setup
 * task, creates the task executor and marks the service ready; until then, executeTask answers
 * every task-based call with SERVICE_DISCONNECTED. Each query builds a task through TaskFactory
 * with the current user ID and hands its result back on the UI thread. Failed purchase launches
 * and client-reported updates both reach the single PurchasesUpdatedListener, which dispose clears
 * along with the executor and user ID.
 */
package com.pridalio.android.iap.amazon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.IapTaskExecutor;
import com.pridalio.android.iap.amazon.task.TaskFactory;
import com.pridalio.android.audit.SdkUsageLogger;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;

/**
 * Amazon implementation of IapService. Store calls run as IapTasks on taskExecutor, and listener
 * callbacks are posted to the UI thread. Purchase changes reported by the billing client arrive
 * through onPurchasesUpdated.
 */
final class AmazonIapServiceImpl extends AmazonIapService
        implements AmazonIapClient.UpdatedPurchasesListener {
    private static final String TAG = "AmazonIapServiceImpl";

    /**
     * Guards userId and isReady so that setUserId, getUserId, startSetup and dispose see the two
     * fields change together.
     */
    @NonNull
    private final Object lock = new Object();

    @NonNull
    private final Context appContext;

    @NonNull
    private final AmazonIapClient billingClient;

    /**
     * Nullable because dispose clears it, and notifyPurchasesUpdated checks for null before
     * calling it.
     */
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * The last ID given to setUserId. It is kept even before setup so startSetup can log it in
     * once ready, and it is passed to each task built here.
     */
    @Nullable
    private String userId;

    /**
     * Set true by startSetup and false by dispose. While false, executeTask skips the task.
     */
    private boolean isReady;

    /**
     * Created in startSetup and dropped in dispose. It is null before setup and after disposal,
     * which executeTask also treats as disconnected.
     */
    @Nullable
    private IapTaskExecutor taskExecutor;

    /**
     * AmazonIapServiceImpl Constructor.
     *
     * @param appContext Application context
     * @param appKey App key of Amazon
     * @param purchasesUpdatedListener A callback that is called when purchase state is updated by Amazon
     */
    AmazonIapServiceImpl(@NonNull Context appContext, @NonNull String appKey,
                         @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener,
                         @NonNull ServiceZone zone) {
        this.appContext = appContext;
        this.billingClient = createBillingClient(appContext, appKey, zone);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @NonNull
    private AmazonIapClient createBillingClient(@NonNull Context appContext,
                                                    @NonNull String appKey,
                                                    @NonNull ServiceZone zone) {
        // Registers this object as the client's purchase listener, so purchase changes reported by
        // the client arrive in onPurchasesUpdated.
        return new AmazonIapClient.Builder(appContext)
                .setAppKey(appKey)
                .setServiceZone(zone)
                .setPurchasesUpdatedListener(this)
                .build();
    }

    @Override
    public void startSetup(@NonNull IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the Amazon billing service."
                + "\n- appKey: " + billingClient.getAppKey()
                + "\n- serviceZone: " + billingClient.getServiceZone());
        Validate.runningOnUiThread("AmazonIapService#startSetup() method should be called from the UI thread");

        // The setup task runs directly rather than through executeTask, because isReady is still
        // false and no executor exists yet. The caller's listener is handed to the task itself, so
        // the consumer here ignores the result.
        TaskFactory.create(billingClient)
            .createSetupTask(userId, listener)
            .execute(noOpConsumer());
        // The executor is created only after setup has started. Any task sent to executeTask
        // before this point is answered with SERVICE_DISCONNECTED.
        taskExecutor = new IapTaskExecutor();

        // Marking ready and applying an earlier ID happen under the lock. A concurrent setUserId
        // either sees isReady false and leaves the login to this block, or runs afterwards and
        // logs in itself. For example, setUserId("a") before setup only stores "a", and this block
        // then runs the login task for "a".
        synchronized (lock) {
            isReady = true;
            if (userId != null) {
                applyUserId(userId);
            }
        }

        SdkUsageLogger.report(appContext, "iap-amazon");
    }

    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose");
        Validate.runningOnUiThread("AmazonIapService#dispose() method should be called from the UI thread");

        // Clearing userId means a later setup starts with no login until setUserId is called
        // again.
        synchronized (lock) {
            isReady = false;
            userId = null;
        }
        // The executor is shut down and dropped. With the field null, executeTask reports
        // SERVICE_DISCONNECTED for any later call.
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }
        // Clearing the listener makes notifyPurchasesUpdated drop results from runnables already
        // posted to the UI thread.
        this.purchasesUpdatedListener = null;
        this.billingClient.dispose();
    }

    @Override
    public void setUserId(@Nullable String userId) {
        synchronized (lock) {
            IapLog.d(TAG, "setUserId : [" + userId + "]");
            // TextUtils.equals treats two nulls as equal, so repeating the same ID, null included,
            // does nothing.
            if (TextUtils.equals(this.userId, userId)) {
                return;
            }

            this.userId = userId;
            // Before setup the ID is only stored; startSetup applies it later.
            if (!isReady) {
                return;
            }

            // An empty ID replaces the previous one but runs no login task.
            if (TextUtil.isEmpty(this.userId)) {
                return;
            }

            applyUserId(this.userId);
        }
    }

    /**
     * The login runs with a no-op consumer, so its failures are reported to no caller.
     */
    private void applyUserId(@NonNull String userId) {
        executeTask(TaskFactory.create(billingClient)
                .createLoginTask(userId), noOpConsumer());
    }

    @Nullable
    @Override
    public String getUserId() {
        IapLog.d(TAG, "getUserId");
        synchronized (lock) {
            return userId;
        }
    }

    @Override
    public void queryProductDetails(
            @NonNull Activity activity,
            @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.d(TAG, "queryProductDetails");
        // The task yields a pair of product details and products, and the listener gets each half.
        // When the pair is null, as on the SERVICE_DISCONNECTED path, both halves are null. The
        // call is posted so the listener runs on the UI thread.
        executeTask(TaskFactory.create(billingClient)
                .createQueryProductDetailsTask(userId), new BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>>() {
            @Override
            public void accept(@NonNull final IapResult result, @Nullable final Pair<List<IapProductDetails>, List<IapProduct>> pair) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        listener.onProductDetailsResponse(
                                result,
                                pair == null ? null : pair.first,
                                pair == null ? null : pair.second);
                    }
                });
            }
        });
    }

    @Override
    public void launchPurchaseFlow(
            @NonNull Activity activity,
            @NonNull IapPurchaseFlowParams params) {
        IapLog.d(TAG, "launchPurchaseFlow : " + params);
        // A successful launch reports nothing here. Only a failed launch is wrapped in an
        // IapPurchaseResult and sent to the purchases-updated listener as a one-element list.
        executeTask(TaskFactory.create(billingClient)
                .createLaunchPurchaseFlowTask(activity, userId, params), new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void d) {
                if (result.isSuccess()) {
                    return;
                }
                IapPurchaseResult purchaseResult = new IapPurchaseResult(result);
                notifyPurchasesUpdated(Collections.singletonList(purchaseResult));
            }
        });
    }

    @Override
    public void queryConsumablePurchases(
            @NonNull Activity activity,
            @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryConsumablePurchases");
        // The query result goes unchanged to the listener on the UI thread. On the
        // SERVICE_DISCONNECTED path the list is null.
        executeTask(TaskFactory.create(billingClient)
                .createQueryPurchasesTask(userId), new BiConsumer<IapResult, List<IapPurchase>>() {
            @Override
            public void accept(final IapResult result, final List<IapPurchase> purchases) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        listener.onPurchasesResponse(result, purchases);
                    }
                });
            }
        });
    }

    @Override
    public void queryActivatedPurchases(
            @NonNull Activity activity,
            @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.d(TAG, "queryActivatedPurchases");
        // Activated purchases are not queried at all. The listener gets FEATURE_NOT_SUPPORTED with
        // a null list, posted to the UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResults.FEATURE_NOT_SUPPORTED;
                listener.onPurchasesResponse(result, null);
            }
        });
    }

    @Override
    public void querySubscriptionsStatus(
            @NonNull Activity activity,
            boolean includeExpiredSubscriptions,
            @NonNull final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.d(TAG, "querySubscriptionsStatus");
        // As with activated purchases, subscription status is unsupported here and
        // includeExpiredSubscriptions is ignored.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResults.FEATURE_NOT_SUPPORTED;
                listener.onSubscriptionsStatusResponse(result, null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(
            @NonNull IapResult result,
            @Nullable List<AmazonIapClient.UpdatedPurchase> updatedPurchases) {
        IapLog.d(TAG, "Purchases updated."
                + "\n- code: " + result.getCode()
                + "\n- message: " + result.getMessage()
                + "\n- purchases: " + updatedPurchases);
        // A task converts the client's raw updates using the current user ID. The listener is
        // notified only when that task returns a non-empty list, so empty or null results,
        // including the SERVICE_DISCONNECTED path, produce no callback.
        executeTask(TaskFactory.create(billingClient)
                .createUpdatePurchasesTask(userId, result, updatedPurchases), new BiConsumer<IapResult, List<IapPurchaseResult>>() {
            @Override
            public void accept(IapResult result, List<IapPurchaseResult> purchases) {
                if (purchases != null && !purchases.isEmpty()) {
                    notifyPurchasesUpdated(purchases);
                }
            }
        });
    }

    /**
     * The listener field is read when the runnable runs on the UI thread, so a dispose that
     * happens in between suppresses the callback.
     */
    private void notifyPurchasesUpdated(@NonNull final List<IapPurchaseResult> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchases);
                }
            }
        });
    }

    private <T> void executeTask(@NonNull IapTask<T> task,
                                 @NonNull final BiConsumer<IapResult, T> consumer) {
        // This is checked on each call. Before startSetup or after dispose, the consumer is called
        // at once on the calling thread with SERVICE_DISCONNECTED and null data, and the task
        // never runs.
        if (!isReady || taskExecutor == null) {
            consumer.accept(IapResults.SERVICE_DISCONNECTED, null);
            return;
        }
        taskExecutor.execute(task, consumer);
    }

    /**
     * Used for tasks whose outcome is reported elsewhere or not needed.
     */
    @NonNull
    private static BiConsumer<IapResult, Void> noOpConsumer() {
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void data) {

            }
        };
    }
}
