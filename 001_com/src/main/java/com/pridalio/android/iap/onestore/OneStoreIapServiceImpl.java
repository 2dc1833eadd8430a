/*
 * Bridges the app-facing in-app purchase service to a OneStore client, so that setup, product
 * queries, purchase launches and purchase updates all go through one shared client and one lazily
 * created single-thread executor. Setup, disposal and listener delivery run on the UI thread,
 * while every store call runs on the executor as a task object such as QueryProductDetailsTask or
 * LaunchPurchaseTask. Before a query or a purchase, runWithLoginCheck confirms the connection and,
 * when needed, sends the user through login. The user id is read into a snapshot at each public
 * call, so a task keeps the id it started with even if setUserId changes it later.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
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
import com.pridalio.android.iap.onestore.client.OneStoreListeners;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchaseData;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.ui.DialogHelper;
import com.pridalio.android.telemetry.ModuleTracker;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is an implementation of the one store iap service.
 */
class OneStoreIapServiceImpl extends OneStoreIapService
        implements OneStoreListeners.PurchaseUpdateListener {

    private static final String TAG = "OneStoreIapService";

    /**
     * Shared by every task and callback here; it is created in the constructor with this object as
     * its purchase-update listener, so store purchase events come back through onPurchasesUpdated.
     */
    private final @NonNull
    OneStoreClient client;

    /**
     * Cleared by dispose; notifyPurchasesUpdated checks it on the UI thread, so results that
     * arrive after disposal are dropped.
     */
    private @Nullable
    IapService.PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Created on first use by getExecutor and shut down by dispose; because it has a single
     * thread, queued tasks such as a sync and a later query run one after another, never in
     * parallel.
     */
    private @Nullable
    ExecutorService executor;

    private @Nullable
    String userId;
    /**
     * Set only once the client's setup callback has run, whether setup succeeded or failed;
     * setUserId waits on it before syncing, and dispose resets it.
     */
    private boolean setupFinished;

    private @NonNull
    Context context;

    OneStoreIapServiceImpl(@NonNull final Context context,
                           @NonNull final String appKey,
                           @NonNull final IapService.PurchasesUpdatedListener listener,
                           @NonNull final ServiceZone serviceZone) {
        this.context = context;
        this.client = new OneStoreClient(context, appKey, serviceZone, this);
        this.purchasesUpdatedListener = listener;
    }

    @UiThread public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the OneStore service."
                + "\n- appKey: " + client.getAppKey()
                + "\n- serviceZone: " + client.getServiceZone());
        // The check must pass before any work starts, because the setup callback and disposal
        // touch fields without locks on the assumption that they share the UI thread.
        Validate.runningOnUiThread("OneStoreIapServiceImpl#startSetup() method should be called from the UI thread");

        // Snapshot taken now, so the sync after setup uses the id that was set when setup began,
        // not one set while setup was in flight.
        final String userIdSnapshot = userId;
        client.setup(new IapService.SetupFinishedListener() {
            @Override public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "OneStore setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to OneStore setup: " + result);
                    final IapException exception = new IapException(result);
                    EventLogger.log(client, "SETUP", exception.getMessage(), userIdSnapshot,
                            exception.getResult());
                }

                // Marked finished even on failure, so later setUserId calls still trigger syncs
                // and the caller's listener is always told the outcome.
                setupFinished = true;
                // A user id set before setup finished was only stored by setUserId, so the sync it
                // skipped is started here instead, ahead of the caller's listener.
                if (!TextUtil.isEmpty(userIdSnapshot)) {
                    syncPurchases(userIdSnapshot);
                }
                listener.onSetupFinished(result);
            }
        });
        ModuleTracker.track(context, "iap-onestore");
    }

    @UiThread public void dispose() {
        IapLog.i(TAG, "Dispose the OneStore service.");
        Validate.runningOnUiThread("OneStoreIapServiceImpl#dispose() method should be called from the UI thread");

        // Cleared before the executor is shut down, so a setUserId that arrives during teardown
        // stores the id without queuing a sync.
        setupFinished = false;
        purchasesUpdatedListener = null;
        if (executor != null) {
            // shutdownNow interrupts the running task and discards queued ones; getExecutor will
            // create a fresh executor if the service is used again later.
            executor.shutdownNow();
            executor = null;
        }

        client.dispose();
        userId = null;
    }

    @Override public void setUserId(@Nullable String id) {
        IapLog.d(TAG, "Set the user id: " + id);
        // Setting the same id again, including null twice, returns early so it does not queue a
        // duplicate sync.
        if (TextUtils.equals(userId, id)) {
            return;
        }
        userId = id;
        // Before setup finishes, the id is only stored and the sync is left to the setup callback;
        // an empty id is stored but never synced.
        if (!setupFinished || TextUtil.isEmpty(id)) {
            return;
        }
        syncPurchases(id);
    }

    //--------------------------------------------------------------------------
    // Managing Purchases
    //--------------------------------------------------------------------------
    private void syncPurchases(@NonNull final String userId) {
        getExecutor().execute(new Runnable() {
            @Override public void run() {
                final String[] purchaseTypes = new String[] {
                    "inapp"
                };
                try {
                    // Only the "inapp" type is synced here.
                    new SyncPurchasesTask(client, (String[])purchaseTypes, userId).execute();
                } catch (IapException e) {
                    // Ignores.
                }
            }
        });
    }

    //--------------------------------------------------------------------------
    // Product Details Query
    //--------------------------------------------------------------------------
    public @Nullable String getUserId() {
        return userId;
    }

    /**
     * Runs on the executor and reports through the callback: success if the client is already
     * connected, otherwise the failure, or a login attempt when the failure code is 301. With
     * showLoginDialog true, the user first sees a confirmation dialog whose OK starts the login
     * and whose cancel passes on the original failure; with false, login starts at once. The
     * product and consumable queries pass true, while the purchase flow passes false.
     */
    private void runWithLoginCheck(@NonNull final Activity activity,
                                   @NonNull final OneStoreClient.ResultCallback callback,
                                   final boolean showLoginDialog) {
        final Runnable loginTask = new Runnable() {
            @Override public void run() {
                client.checkLogin(activity, new OneStoreClient.ResultCallback() {
                    @Override public void onResult(@NonNull IapResult result) {
                        // The login outcome, success or not, becomes the result of the whole
                        // check, so callers treat it the same way as a connection check.
                        callback.onResult(result);
                    }
                });
            }
        };

        final Runnable checkTask = new Runnable() {
            @Override public void run() {
                try {
                    client.ensureConnected();
                    callback.onResult(IapResult.newSuccess());
                } catch (final IapException exception) {
                    final IapResult result = exception.getResult();
                    final DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
                        @Override public void onClick(final DialogInterface dialog, final int which) {
                            loginTask.run();
                        }
                    };
                    final DialogInterface.OnClickListener onCancelClicked = new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            callback.onResult(result);
                        }
                    };

                    // Only code 301 leads to the login path; every other connection failure goes
                    // straight to the callback unchanged.
                    if (result.getCode() == 301) {
                        if (showLoginDialog) {
                            DialogHelper.show(activity, "로그인",
                                    "상품 조회를 위해 원스토어 로그인이 필요합니다.\n로그인 하시겠습니까?",
                                    "예", onOkClicked, "아니요", onCancelClicked, false);
                        } else {
                            loginTask.run();
                        }
                    } else {
                        callback.onResult(result);
                    }
                }
            }
        };

        // The check itself is queued on the shared executor, so it waits behind any sync or query
        // already running.
        getExecutor().execute(checkTask);
    }

    @Override public void queryProductDetails(@NonNull final Activity activity,
                                              @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        final String userIdSnapshot = userId;
        // Built in advance but queued only once the login check succeeds; any IapException becomes
        // the result, with both lists left null, and the listener is always called on the UI
        // thread.
        final Runnable queryTask = new Runnable() {
            @Override public void run() {
                IapResult result = IapResult.newSuccess("Product details query was successful.");
                List<IapProductDetails> productDetailsList = null;
                List<IapProduct> invalidProductList = null;
                try {
                    final QueryProductDetailsTask.ProductDetailsResult queryResult =
                            new QueryProductDetailsTask(client, userIdSnapshot).queryDetails();
                    productDetailsList = queryResult.getProductDetails();
                    invalidProductList = queryResult.getInvalidProducts();
                } catch (IapException e) {
                    result = e.getResult();
                }

                final IapResult finalResult = result;
                final List<IapProductDetails> finalProductDetailsList = productDetailsList;
                final List<IapProduct> finalInvalidProductList = invalidProductList;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        listener.onProductDetailsResponse(finalResult, finalProductDetailsList, finalInvalidProductList);
                    }
                });
            }
        };

        // On success the query is queued as a second executor task, behind the check that has just
        // finished.
        runWithLoginCheck(activity, new OneStoreClient.ResultCallback() {
            @Override public void onResult(@NonNull final IapResult result) {
                if (result.isSuccess()) {
                    getExecutor().execute(queryTask);
                } else {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            listener.onProductDetailsResponse(result, null, null);
                        }
                    });
                }
            }
        }, true);
    }

    //--------------------------------------------------------------------------
    // Purchase Handling
    //--------------------------------------------------------------------------
    @Override public void launchPurchaseFlow(@NonNull final Activity activity,
                                             @NonNull final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        final String userIdSnapshot = userId;
        // Launch failures do not reach a dedicated listener; they are delivered as a
        // single-element purchase result through the shared purchases-updated listener.
        final Runnable launchTask = new Runnable() {
            @Override public void run() {
                try {
                    launchPurchase(activity, params, userIdSnapshot);
                } catch (IapException e) {
                    notifyPurchasesUpdated(new IapPurchaseResult(e));
                }
            }
        };

        // Passes false so that, when login is required, the login starts without the confirmation
        // dialog.
        runWithLoginCheck(activity, new OneStoreClient.ResultCallback() {
            @Override public void onResult(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    getExecutor().execute(launchTask);
                } else {
                    notifyPurchasesUpdated(new IapPurchaseResult(result));
                }
            }
        }, false);
    }

    /**
     * Declared as running on a worker thread; it is only called from launchTask on the executor,
     * and its IapException is turned into a purchase result there.
     */
    @WorkerThread private void launchPurchase(@NonNull Activity activity,
                                              @NonNull IapPurchaseFlowParams params,
                                              @Nullable String userId) throws IapException {
        new LaunchPurchaseTask(activity, client, params.getProductId(), userId,
                params.getDeveloperPayload(), params.getExtras())
                .execute();
    }

    //--------------------------------------------------------------------------
    // Retrieve Purchase History
    //--------------------------------------------------------------------------
    @Override public void queryConsumablePurchases(@NonNull final Activity activity,
                                                   @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        final String userIdSnapshot = userId;
        // Follows the same path as the product query: on failure purchases stay null and the
        // exception's result is reported, and the listener runs on the UI thread.
        final Runnable queryTask = new Runnable() {
            @Override public void run() {
                IapResult result = IapResult.newSuccess("Consumable purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    purchases = new QueryConsumablePurchasesTask(client, userIdSnapshot)
                            .queryPurchases();
                } catch (IapException e) {
                    result = e.getResult();
                }

                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }
        };

        runWithLoginCheck(activity, new OneStoreClient.ResultCallback() {
            @Override public void onResult(@NonNull final IapResult result) {
                if (result.isSuccess()) {
                    getExecutor().execute(queryTask);
                } else {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            listener.onPurchasesResponse(result, null);
                        }
                    });
                }
            }
        }, true);
    }

    @Override public void queryActivatedPurchases(@NonNull final Activity activity,
                                                  @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        // Neither the store call nor the login check is made; the listener always receives
        // FEATURE_NOT_SUPPORTED with a null list, posted to the UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override public void run() {
                listener.onPurchasesResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    @Override public void querySubscriptionsStatus(@NonNull final Activity activity,
                                                   boolean includeExpiredSubscriptions,
                                                   @NonNull final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.i(TAG, "Query the subscriptions status.");

        // Answers FEATURE_NOT_SUPPORTED with no status list, whatever includeExpiredSubscriptions
        // is.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override public void run() {
                listener.onSubscriptionsStatusResponse(IapResults.FEATURE_NOT_SUPPORTED, null);
            }
        });
    }

    /**
     * Creates the executor on first use, including after dispose has cleared it, so calls made
     * after disposal still get an executor to run on.
     */
    private @NonNull
    ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    //--------------------------------------------------------------------------
    // Implements of OneStoreListeners.PurchaseUpdateListener
    //--------------------------------------------------------------------------
    @Override public void onPurchasesUpdated(@NonNull final OneStoreResult result,
                                             @Nullable final OneStorePurchaseData purchaseData) {
        IapLog.d(TAG, "Purchases updated."
                + "\n- result: " + result
                + "\n- purchases: " + purchaseData);

        final String userIdSnapshot = userId;
        final Runnable purchaseTask = new Runnable() {
            @Override public void run() {
                IapPurchaseResult purchaseResult;
                try {
                    final IapPurchase purchase = new PurchaseUpdateTask(client,
                            userIdSnapshot, result.getData(), purchaseData).execute();
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), purchase);
                } catch(IapException e) {
                    purchaseResult = new IapPurchaseResult(e);
                }
                notifyPurchasesUpdated(purchaseResult);
            }
        };
        getExecutor().execute(purchaseTask);
    }

    /**
     * Wraps one result in a single-element list, and reads the listener only when the posted
     * runnable runs, so a dispose in between suppresses delivery.
     */
    private void notifyPurchasesUpdated(@NonNull final IapPurchaseResult result) {
        final List<IapPurchaseResult> results = Collections.singletonList(result);
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(results);
                }
            }
        });
    }
}
