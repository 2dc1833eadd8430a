/*
 * Implements the Huawei in-app purchase service on top of a HuaweiIapClient, turning each public
 * call into a task from IapTaskFactory and running it on an IapTaskExecutor. startSetup must run
 * first: it starts the setup task, creates the executor and sets isSetUp. Until then, or after
 * dispose, every task-based call is answered at once with SERVICE_DISCONNECTED. isSetUp and userId
 * are shared across threads under lock, and a user set before setup is logged in once setup has
 * run. Query results go back on the UI thread through the caller's listener, while purchase
 * outcomes, including updates the client pushes into onPurchaseUpdated, go to the single
 * PurchasesUpdatedListener given at construction.
 */
package com.pridalio.android.iap.huawei;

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
import com.pridalio.android.iap.huawei.task.IapTaskFactory;
import com.pridalio.android.audit.SdkUsageLogger;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;

final class HuaweiIapServiceImpl extends HuaweiIapService implements HuaweiIapClient.UpdatedPurchaseListener {

    private static final String TAG = "HuaweiIapServiceImpl";

    @NonNull
    private final Context context;
    @NonNull
    private final HuaweiIapClient client;
    @NonNull
    private final Object lock = new Object();

    /**
     * True between startSetup and dispose; execute refuses to run tasks while it is false.
     */
    private boolean isSetUp;
    @Nullable
    private String userId;

    @Nullable
    private IapTaskExecutor taskExecutor;
    @Nullable
    private PurchasesUpdatedListener purchaseListener;

    HuaweiIapServiceImpl(@NonNull Context context, @NonNull String appKey,
                         @NonNull PurchasesUpdatedListener listener, @NonNull ServiceZone zone) {
        this.context = context;
        // The client is built with this instance as its updated-purchase listener, so purchases
        // the client reports arrive in onPurchaseUpdated.
        this.client = createClient(context, appKey, zone);
        this.purchaseListener = listener;
    }

    @NonNull
    private HuaweiIapClient createClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone zone) {
        return new HuaweiIapClient.Builder(context)
                .setAppKey(appKey)
                .setServiceZone(zone)
                .setUpdatedPurchaseListener(this)
                .build();
    }

    @Override
    public void startSetup(@NonNull SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the Huawei billing service.\n"
                + "- appKey: " + client.getAppKey() + "\n"
                + "- serviceZone: " + client.getServiceZone());
        Validate.runningOnUiThread("HuaweiIapService#startSetup() method should be called from the UI thread");

        // Read before setup so the setup task receives the user already set, if any.
        String preInitUserId = userId;
        // Executed directly rather than through execute, which would reject it while isSetUp is
        // still false; its result is ignored.
        IapTaskFactory.create(client)
                .createSetupTask(preInitUserId, listener)
            .execute(emptyConsumer());

        taskExecutor = new IapTaskExecutor();
        // Setting isSetUp and checking userId under the same lock means a racing setUserId either
        // runs before this block and leaves its id here to be logged in, or runs after it, sees
        // isSetUp true and logs in itself.
        synchronized (lock) {
            isSetUp = true;
            if (userId != null) {
                loginUser(userId);
            }
        }

        SdkUsageLogger.report(context, "iap-huawei");
    }

    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose");
        Validate.runningOnUiThread("HuaweiIapService#dispose() method should be called from the UI thread");

        // With both cleared under lock, a later setUserId only stores the id, and no login runs
        // until the next startSetup.
        synchronized (lock) {
            isSetUp = false;
            userId = null;
        }

        // After shutdown the field is nulled, so later execute calls answer SERVICE_DISCONNECTED
        // synchronously instead of touching a stopped executor.
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }

        purchaseListener = null;
        client.dispose();
    }

    @Override
    public void setUserId(@Nullable String newUserId) {
        synchronized (lock) {
            IapLog.d(TAG, "setUserId");

            // TextUtils.equals treats two nulls as equal, so setting the same id again, or null
            // twice, triggers no second login.
            if (TextUtils.equals(userId, newUserId)) {
                // userId is already newUserId.
                return;
            }

            userId = newUserId;

            // A null or empty id is still stored but never logged in; before setup the id waits
            // for startSetup.
            if (!isSetUp || TextUtil.isEmpty(newUserId)) {
                return;
            }

            loginUser(userId);
        }
    }

    private void loginUser(@NonNull String userId) {
        // The login result is discarded, so a failed login is not reported to any caller.
        execute(
            IapTaskFactory.create(client).createLoginTask(userId),
            emptyConsumer()
        );
    }

    @Nullable
    @Override
    public String getUserId() {
        synchronized (lock) {
            IapLog.d(TAG, "getUserId");
            return userId;
        }
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity, @NonNull ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        // The task gets the userId current at call time, read without taking lock.
        final String preQueryUserId = userId;
        execute(
            IapTaskFactory.create(client).createQueryProductsTask(preQueryUserId),
            new BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>>() {
                @Override
                public void accept(@NonNull final IapResult result, @Nullable final Pair<List<IapProductDetails>, List<IapProduct>> productDetailsPair) {
                    // A null pair, as on the SERVICE_DISCONNECTED path of execute, gives the
                    // listener null for both lists.
                    final List<IapProductDetails> productDetails = productDetailsPair != null ? productDetailsPair.first : null;
                    final List<IapProduct> unfetchedProducts = productDetailsPair != null ? productDetailsPair.second : null;
                    // The consumer may run on the executor or synchronously inside execute, so the
                    // listener call is moved onto the UI thread either way.
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProductDetailsResponse(result, productDetails, unfetchedProducts);
                        }
                    });
                }
            }
        );
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        final String prePurchaseUserId = userId;
        execute(
            IapTaskFactory.create(client).createLaunchPurchaseFlowTask(activity, params, prePurchaseUserId),
            new BiConsumer<IapResult, Void>() {
                @Override
                public void accept(@NonNull final IapResult result, Void value) {
                    // Only a failed launch is reported here, as a purchase result without a
                    // purchase; a successful launch notifies nothing from this callback.
                    if (result.isFailure()) {
                        IapPurchaseResult purchaseResult = new IapPurchaseResult(result);
                        notifyPurchase(purchaseResult);
                    }
                }
            }
        );
    }

    @Override
    public void onPurchaseUpdated(@NonNull IapResult result, @Nullable HuaweiIapClient.UpdatedPurchase updatedPurchase) {
        IapLog.d(TAG, "Purchases updated.\n"
                + "- code: " + result.getCode() + "\n"
                + "- message: " + result.getCode() + "\n"
                + "- purchase: " + updatedPurchase);

        final String prePurchaseUserId = userId;
        // Each client update is run through an update task with the current userId; the resulting
        // code and purchase, the purchase being null on the SERVICE_DISCONNECTED path, become one
        // IapPurchaseResult for purchaseListener.
        execute(
            IapTaskFactory.create(client).createUpdatePurchaseTask(result, updatedPurchase, prePurchaseUserId),
            new BiConsumer<IapResult, IapPurchase>() {
                @Override
                public void accept(@NonNull IapResult result, @Nullable IapPurchase purchase) {
                    IapPurchaseResult purchaseResult = new IapPurchaseResult(result, purchase);
                    notifyPurchase(purchaseResult);
                }
            }
        );
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        final String preQueryUserId = userId;
        execute(
            IapTaskFactory.create(client).createQueryPurchasesTask(preQueryUserId),
            new BiConsumer<IapResult, List<IapPurchase>>() {
                @Override
                public void accept(@NonNull final IapResult result, @Nullable final List<IapPurchase> purchases) {
                    // As in queryProductDetails, the listener always runs on the UI thread,
                    // whichever thread delivered the result.
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPurchasesResponse(result, purchases);
                        }
                    });
                }
            }
        );
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        // Not offered by this implementation: the listener always gets FEATURE_NOT_SUPPORTED and
        // null, posted to the UI thread, whether or not setup has run.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity, boolean includeExpiredSubscriptions,
                                         @NonNull SubscriptionsStatusResponseListener listener) {
        IapLog.i(TAG, "Query the subscriptions status.");

        // Same as queryActivatedPurchases: always FEATURE_NOT_SUPPORTED with null, regardless of
        // includeExpiredSubscriptions or setup state.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSubscriptionsStatusResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    private void notifyPurchase(@NonNull final IapPurchaseResult purchaseResult) {
        // The null check runs on the UI thread, where dispose also clears purchaseListener, so a
        // result posted before dispose but run after it is silently dropped.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchaseListener != null) {
                    purchaseListener.onPurchasesUpdated(Collections.singletonList(purchaseResult));
                }
            }
        });
    }

    /**
     * Hands the task to the executor, which later calls consumer with the result; if setup has not
     * run or dispose has, consumer is called right away on the calling thread with
     * SERVICE_DISCONNECTED and a null value.
     */
    private <T> void execute(@NonNull IapTask<T> task, @NonNull BiConsumer<IapResult, T> consumer) {
        if (!isSetUp || taskExecutor == null) {
            consumer.accept(IapResults.SERVICE_DISCONNECTED, null);
            return;
        }

        taskExecutor.execute(task, consumer);
    }

    @NonNull
    private static BiConsumer<IapResult, Void> emptyConsumer() {
        // Used where only the task's effect matters, for setup and login.
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void value) {
                // Ignore result and value.
            }
        };
    }
}
