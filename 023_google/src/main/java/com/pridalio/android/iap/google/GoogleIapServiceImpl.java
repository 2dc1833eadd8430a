/*
 * Adapts the Google billing client to the IapService interface: each query, purchase and user-sync
 * call is built as a task by IapTaskFactory for the shared billingClient and handed to
 * executeTask, which runs it on the IapTaskExecutor created by startSetup. Results return as an
 * IapResult plus a value, and public listeners are called on the UI thread through UiThreadHelper.
 * The lock guards ready and userSession, so a user id set before setup is stored and then synced
 * once startSetup marks the service ready. Purchase updates pushed by billingClient enter through
 * onPurchasesUpdated, become a task, and reach the registered PurchasesUpdatedListener. After
 * dispose, later calls are answered with SERVICE_DISCONNECTED.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.BiConsumer;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.IapTaskExecutor;
import com.pridalio.android.iap.google.task.IapTaskFactory;
import com.pridalio.android.module.ModuleRegistry;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;

/**
 * Registers itself as the billing client's purchases-update listener, so pushed purchase changes
 * arrive at onPurchasesUpdated.
 */
class GoogleIapServiceImpl extends GoogleIapService implements IapBillingClient.PurchasesUpdateListener {

    private static final String TAG = "GoogleIapService";

    @NonNull
    private final Context context;
    @NonNull
    private final IapBillingClient billingClient;

    /**
     * Guards ready and userSession, because setUserId has no UI-thread check and can run alongside
     * startSetup or dispose.
     */
    @NonNull
    private final Object lock = new Object();

    /**
     * Null when no id is set, when the id is empty, or when UserSession.create throws; each task
     * receives whatever value it holds when the task is built.
     */
    @Nullable
    private UserSession userSession;
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Created only in startSetup and nulled by dispose; executeTask treats null as disconnected.
     */
    @Nullable
    private IapTaskExecutor taskExecutor;

    /**
     * True from startSetup until dispose; while false, setUserId only stores the session and
     * executeTask rejects tasks.
     */
    private boolean ready;

    GoogleIapServiceImpl(@NonNull Context context,
            @NonNull String appKey,
            @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener,
            @NonNull ServiceZone serviceZone) {
        this.context = context;
        // Passing this as the listener routes the client's purchase updates into
        // onPurchasesUpdated.
        this.billingClient = new IapBillingClient.Builder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setPurchasesUpdateListener(this)
                .build();

        this.userSession = null;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @UiThread
    @Override
    public void startSetup(@NonNull final IapService.SetupFinishedListener setupFinishedListener) {
        IapLog.d(TAG, "Start setup the google billing service.\n"
                + "- appKey: " + this.billingClient.getAppKey() + "\n"
                + "- serviceZone: " + this.billingClient.getServiceZone());

        Validate.runningOnUiThread("GoogleIapService#startSetup() method should be called from the UI thread");

        // 설정 작업은 task executor 를 거치지 않고 바로 실행한다.
        final IapTask<Void> task = IapTaskFactory.forClient(billingClient)
                .setup(userSession, setupFinishedListener);

        // The setup task runs directly with a no-op callback; its outcome reaches the caller
        // through the setupFinishedListener given to the task.
        task.execute(noOpConsumer());

        // Until this executor exists, executeTask answers every task with SERVICE_DISCONNECTED.
        taskExecutor = new IapTaskExecutor();

        // Setting ready and reading userSession under the same lock as setUserId means a session
        // stored before setup is synced exactly here, and one set afterwards is synced by
        // setUserId itself.
        synchronized (lock) {
            ready = true;

            // user 변경을 대기중이었다면 설정한다.
            if (userSession != null) {
                syncUser(userSession);
            }
        }

        ModuleRegistry.register(context, "iap-google");
    }

    @UiThread
    @Override
    public void dispose() {
        IapLog.i(TAG, "Dispose the google billing service.");

        Validate.runningOnUiThread("GoogleIapService#dispose() method should be called from the UI thread");

        // ready is cleared first, under the lock, so a concurrent setUserId stops syncing and new
        // executeTask calls take the disconnected path.
        synchronized (lock) {
            ready = false;
            userSession = null;
        }

        // Once nulled, every later task gets SERVICE_DISCONNECTED until startSetup creates a new
        // executor.
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
            taskExecutor = null;
        }

        // Clearing the listener makes notifyPurchasesUpdated drop results that arrive after
        // dispose.
        purchasesUpdatedListener = null;

        this.billingClient.dispose();
    }

    @Override
    public void setUserId(@Nullable String externalUserId) {
        synchronized (lock) {
            IapLog.d(TAG, "Set the user id: " + externalUserId);

            final String compareTo = userSession != null ? userSession.getUserId() : null;
            // TextUtils.equals treats two nulls as equal, so repeating the current id (for example
            // setUserId("a") twice), or clearing when no session exists, returns without
            // resyncing.
            if (TextUtils.equals(compareTo, externalUserId)) {
                return;
            }

            // The old session is dropped before creating the new one, so an empty id or a failing
            // UserSession.create leaves no user set.
            userSession = null;
            if (!TextUtil.isEmpty(externalUserId)) {
                try {
                    userSession = UserSession.create(externalUserId);
                } catch (IapException e) {
                    // A failed session creation is reported with the LOGIN labels and the
                    // exception message, or an empty string when the message is null.
                    ErrorLogging.ErrorReport.report(billingClient)
                            .send(
                                "LOGIN", "LOGIN",
                                TextUtil.emptyStringIfNull(e.getMessage()),
                                userSession, e
                            );
                }
            }

            // Before startSetup the session is only stored; startSetup performs the sync later.
            if (!ready || userSession == null) {
                return;
            }

            syncUser(userSession);
        }
    }

    /**
     * Runs a user-sync task for the given session through executeTask and ignores its result.
     */
    private void syncUser(@NonNull UserSession userSession) {
        final IapTask<Void> task = IapTaskFactory.forClient(billingClient)
                .syncUser(userSession);
        executeTask(task, noOpConsumer());
    }

    @Nullable
    @Override
    public String getUserId() {
        synchronized (lock) {
            return (userSession != null) ? userSession.getUserId() : null;
        }
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity, @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        final IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> task = IapTaskFactory.forClient(billingClient)
                .queryProductDetails(userSession);

        executeTask(task, new BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>>() {
            @Override
            public void accept(@NonNull final IapResult result, @Nullable final Pair<List<IapProductDetails>, List<IapProduct>> value) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        @Nullable List<IapProductDetails> details = null;
                        @Nullable List<IapProduct> products = null;
                        // value is null on the disconnected path of executeTask, so the listener
                        // then gets null for both lists.
                        if (value != null) {
                            details = value.first;
                            products = value.second;
                        }
                        listener.onProductDetailsResponse(result, details, products);
                    }
                });
            }
        });
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        final IapTask<Void> task = IapTaskFactory.forClient(billingClient)
                .launchPurchaseFlow(activity, userSession, params);

        executeTask(task, new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void value) {
                // Only failures are reported here: a failed launch is wrapped as an
                // IapPurchaseResult and sent to the purchases-updated listener, and nothing is
                // sent on success.
                if (result.isFailure()) {
                    final IapPurchaseResult canceled = new IapPurchaseResult(result);
                    notifyPurchasesUpdated(Collections.singletonList(canceled));
                }
            }
        });
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        final IapTask<List<IapPurchase>> task = IapTaskFactory.forClient(billingClient)
                .queryConsumablePurchases(userSession);

        executeTask(task, new BiConsumer<IapResult, List<IapPurchase>>() {
            @Override
            public void accept(final IapResult result, final List<IapPurchase> purchases) {
                // The listener is called on the UI thread; on the disconnected path purchases is
                // null.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(result, purchases);
                    }
                });
            }
        });
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        final IapTask<List<IapPurchase>> task = IapTaskFactory.forClient(billingClient)
                .queryActivatedPurchases(userSession);

        executeTask(task, new BiConsumer<IapResult, List<IapPurchase>>() {
            @Override
            public void accept(final IapResult result, final List<IapPurchase> purchases) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(result, purchases);
                    }
                });
            }
        });
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity, boolean includeExpired, @NonNull final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.i(TAG, "Query the subscriptions status.");

        final IapTask<List<IapSubscriptionStatus>> task = IapTaskFactory.forClient(billingClient)
                .querySubscriptionsStatus(userSession, includeExpired);

        executeTask(task, new BiConsumer<IapResult, List<IapSubscriptionStatus>>() {
            @Override
            public void accept(final IapResult result, final List<IapSubscriptionStatus> subscriptionStatusList) {
                // Forwarded on the UI thread; subscriptionStatusList is null on the disconnected
                // path.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSubscriptionsStatusResponse(result, subscriptionStatusList);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull final IapResult result, @Nullable List<IapBillingClient.PurchaseRecord> recordList) {
        IapLog.d(TAG, "Purchases updated.\n"
                + "- code: " + result.getCode() + "\n"
                + "- message: " + result.getCode() + "\n"
                + "- purchases: " + recordList);

        // A task turns the billing result and raw purchase records into IapPurchaseResult entries
        // for the current session.
        final IapTask<List<IapPurchaseResult>> task = IapTaskFactory.forClient(billingClient)
                .purchasesUpdated(userSession, result, recordList);

        executeTask(task, new BiConsumer<IapResult, List<IapPurchaseResult>>() {
            @Override
            public void accept(IapResult result, final List<IapPurchaseResult> purchaseResults) {
                // An empty list is not forwarded, so the listener only hears about updates that
                // produced entries.
                if (!purchaseResults.isEmpty()) {
                    notifyPurchasesUpdated(purchaseResults);
                }
            }
        });
    }

    private void notifyPurchasesUpdated(@NonNull final List<IapPurchaseResult> purchaseResults) {
        // purchasesUpdatedListener is read inside the posted runnable, so if dispose runs before
        // the post executes, the notification is dropped.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchaseResults);
                }
            }
        });
    }

    /**
     * Gates every executed task: when the service is not ready or the executor is gone, the
     * callback runs at once on the caller's thread with SERVICE_DISCONNECTED and a null value;
     * otherwise the executor runs the task and calls the callback later.
     */
    private <T> void executeTask(@NonNull final IapTask<T> task,
            @NonNull final BiConsumer<IapResult, T> callback) {

        // dispose 후에는 executor 가 null 이 될 수 있다.
        if (!ready || taskExecutor == null) {
            callback.accept(IapResults.SERVICE_DISCONNECTED, null);
            return;
        }

        taskExecutor.execute(task, callback);
    }

    /**
     * Returns a new callback that ignores the result, for tasks whose outcome is not forwarded.
     */
    @NonNull
    private static BiConsumer<IapResult, Void> noOpConsumer() {
        return new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void value) {
                // DO NO OP
            }
        };
    }
}
