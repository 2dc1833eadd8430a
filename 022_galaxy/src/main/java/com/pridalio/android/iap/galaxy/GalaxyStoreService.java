/*
 * Connects the Galaxy Store to the IapService calls. Each query or purchase request becomes a task
 * object that runs on one lazily created single-thread executor, and its outcome is posted back to
 * a listener on the UI thread. The service builds the GalaxyStoreHelper and registers itself as
 * the helper's payment listener, so a purchase started by launchPurchaseFlow finishes later in
 * onPaymentResult. Launch failures and purchase results both reach the PurchasesUpdatedListener
 * through notifyPurchasesUpdated. The user ID and setupFinished flag are shared state: once setup
 * has completed and a non-empty user ID is known, owned purchases are reprocessed, whichever of
 * startSetup or setUserId comes last.
 */
package com.pridalio.android.iap.galaxy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.pridalio.android.iap.galaxy.client.GalaxyStoreResult;
import com.pridalio.android.iap.galaxy.client.PurchaseClientHelper;
import com.pridalio.android.iap.galaxy.client.PurchaseItem;
import com.pridalio.android.audit.SdkUsageLogger;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands itself to the helper as the Galaxy client listener, so purchase results come back through
 * onPaymentResult below.
 */
class GalaxyStoreService extends GalaxyIapService implements PurchaseClientHelper.PaymentResultListener {

    /** The log tag */
    private static final String TAG = "GalaxyStoreIapService";

    /** The context for current type. */
    @NonNull
    private final Context context;

    /** The helper for Galaxy Store. */
    @NonNull
    private final GalaxyStoreHelper helper;

    /** The user ID */
    @Nullable
    private String userId;

    /** The listener on purchases updated from the store */
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /** The executor */
    @Nullable
    private ExecutorService executor;

    /** The setup is finished or not */
    private boolean setupFinished;

    /**
     * Creates a new {@code GalaxyStoreService} object.
     *
     * @param context The Android context
     * @param appKey The Toast AppKey for IAP
     * @param listener Listener on purchases updated from the store
     * @param zone The service zone
     */
    GalaxyStoreService(@NonNull Context context,
                       @NonNull String appKey,
                       @NonNull IapService.PurchasesUpdatedListener listener,
                       @NonNull ServiceZone zone) {
        // The context is kept as given, while the helper switches to the application context; here
        // it is only read by the usage report in startSetup.
        this.context = context;

        // Passing this makes the helper's Galaxy client deliver payment outcomes to
        // onPaymentResult; the helper also builds its billing-server client here and may turn on
        // the acceleration domain from the resolved country code.
        helper = new GalaxyStoreHelper(context, appKey, zone, this);
        purchasesUpdatedListener = listener;
    }

    //
    // IapService Interface Methods
    //

    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the google billing service.\n"
                + "- appKey: " + helper.getAppKey() + "\n"
                + "- serviceZone: " + helper.getServiceZone());

        // Read before setup so the callback acts on the user ID current at this call; an ID set
        // later reaches updateItems through setUserId instead.
        final String userId = this.userId;
        // initialize checks that it runs on the UI thread and calls back at once with a success
        // result, so the steps below complete before startSetup returns.
        helper.initialize(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess() == true) {
                    IapLog.i(TAG, "Galaxy setup was successful.");
                }

                // Set regardless of the result, so any later setUserId with a non-empty ID starts
                // reprocessing directly.
                setupFinished = true;

                // NOTE: 이전에 사용자 ID가 설정되었고 셋업이 완료된 경우 구매 목록 업데이트.
                if (TextUtil.isEmpty(userId) == false) {
                    updateItems(userId);
                }

                // The caller is told setup finished only after reprocessing has been queued; the
                // reprocessing itself runs later on the executor.
                listener.onSetupFinished(result);
            }
        });

        // Toast SDK 방문 통계.
        SdkUsageLogger.report(context, "iap-galaxy");
    }

    public void dispose() {
        IapLog.i(TAG, "Dispose the Galaxy billing service.");

        // dispose must run on the UI thread; Validate enforces this.
        Validate.runningOnUiThread("GalaxyIapService#dispose() method should be called from the UI thread");

        // With the listener null, any notifyPurchasesUpdated post that runs afterward is dropped
        // on the UI thread.
        purchasesUpdatedListener = null;

        if (executor != null) {
            // shutdownNow interrupts the running task and discards queued ones; executor() builds
            // a fresh executor if the service is used again.
            executor.shutdownNow();
            executor = null;
        }

        helper.dispose();

        userId = null;
        // Leaves setupFinished true, so a later setUserId with a non-empty ID starts reprocessing
        // right away.
        setupFinished = true;
    }

    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);

        // Setting the same ID again, including null twice, returns early so repeated calls do not
        // queue duplicate reprocessing.
        if (TextUtils.equals(this.userId, userId) == true) {
            return;
        }

        // Before setup completes the ID is only stored and startSetup picks it up; a null or empty
        // ID clears the user without reprocessing.
        this.userId = userId;

        // NOTE: 셋업이 완료된 이후에 사용자 ID가 설정된 경우 구매 목록 업데이트.
        if (setupFinished == true && TextUtil.isEmpty(userId) == false) {
            updateItems(this.userId);
        }
    }

    /**
     * Queues reprocessing of the user's owned Galaxy purchases in the background, using the Galaxy
     * item type "item".
     */
    private void updateItems(@NonNull final String userId) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                String[] productTypes = { "item" };
                try {
                    // Failures are swallowed because no caller listener is attached to this
                    // background reprocessing.
                    new ReprocessPurchasesTask(helper, productTypes, userId).reprocess();
                } catch (IapException ignored) {
                }
            }
        };

        // All work shares the single-thread executor, so reprocessing, queries and payment results
        // run one at a time in submission order.
        executor().execute(command);
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void queryProductDetails(@NonNull Activity ignored,
                                    @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        // Captured on the calling thread so the task uses the user ID at request time even if
        // setUserId runs before the task starts.
        final String userId = this.userId;
        Runnable command = new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Product details query was successful.");
                // These stay null on failure, so the listener then receives the error result with
                // null lists.
                List<IapProductDetails> productDetailsList = null;
                List<IapProduct> invalidProducts = null;
                try {
                    QueryProductDetailsTask.Result response = new QueryProductDetailsTask(helper, userId).query();
                    productDetailsList = response.getProductDetailsList();
                    invalidProducts = response.getInvalidProducts();
                } catch (IapException e) {
                    result = e.getResult();
                }

                // Copied into final locals so the UI-thread Runnable can capture them.
                final IapResult finalResult = result;
                final List<IapProductDetails> finalProductDetailsList = productDetailsList;
                final List<IapProduct> finalInvalidProducts = invalidProducts;
                // The listener is called on the UI thread whether the query succeeded or failed.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductDetailsResponse(finalResult, finalProductDetailsList, finalInvalidProducts);
                    }
                });
            }
        };

        executor().execute(command);
    }

    public void launchPurchaseFlow(@NonNull Activity ignored,
                                   @NonNull final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);

        final String userId = this.userId;
        Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the product lookup, reservation and opening of the Galaxy payment
                    // happen here; the purchase outcome arrives later in onPaymentResult.
                    launchPurchase(params, userId);
                } catch (IapException e) {
                    // A failure before the store payment opens goes to the purchases-updated
                    // listener, the same channel that later carries completed purchases.
                    IapPurchaseResult purchaseResult = new IapPurchaseResult(e);
                    notifyPurchasesUpdated(purchaseResult);
                }
            }
        };

        executor().execute(command);
    }

    @WorkerThread
    private void launchPurchase(@NonNull IapPurchaseFlowParams params,
                                @Nullable String userId) throws IapException {
        // The user ID may be null here; the task rejects a null or empty one only after looking up
        // the product.
        new LaunchPurchaseFlowTask(helper,
                params.getProductId(),
                userId,
                params.getDeveloperPayload(),
                params.getExtras()).launch();
    }

    public void queryConsumablePurchases(@NonNull Activity ignored,
                                         @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        // Captured at call time, as in queryProductDetails, so a queued query keeps the user it
        // was issued for.
        final String userId = this.userId;
        Runnable command = new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResult.newSuccess("Consumable purchases query was successful.");
                List<IapPurchase> purchases = null;
                try {
                    purchases = new QueryConsumablePurchasesTask(helper, userId).query();
                } catch (IapException e) {
                    // On failure purchases stays null and the listener gets the error result with
                    // a null list.
                    result = e.getResult();
                }

                final IapResult finalResult = result;
                final List<IapPurchase> finalPurchases = purchases;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalResult, finalPurchases);
                    }
                });
            }
        };

        executor().execute(command);
    }

    public void queryActivatedPurchases(@NonNull Activity ignored,
                                        @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");

        // Galaxy는 현재 NonConsumables 상품 타입을 지원하지 않는다.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResults.FEATURE_NOT_SUPPORTED;
                listener.onPurchasesResponse(result, null);
            }
        });
    }

    public void querySubscriptionsStatus(@NonNull Activity ignored,
                                         boolean includeExpiredSubscriptions,
                                         @NonNull final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.i(TAG, "Query the subscriptions status.");

        // Galaxy는 현재 구독 타입 상품을 지원하지 않는다.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResults.FEATURE_NOT_SUPPORTED;
                listener.onSubscriptionsStatusResponse(result, null);
            }
        });
    }

    //
    // Galaxy Store Interface Methods
    //

    @Override
    public void onPaymentResult(@NonNull final GalaxyStoreResult flowResult,
                                @Nullable final PurchaseItem galaxyPurchase) {
        // Called by the Galaxy client with the payment outcome; galaxyPurchase may be null, and
        // UpdatePurchaseTask either turns the outcome into an IapPurchase or throws.
        IapLog.d(TAG, "Purchases updated.\n- result: " + flowResult);

        // The user ID is the one current when the result arrives, not the one used when the
        // purchase was launched.
        final String userId = this.userId;
        Runnable command = new Runnable() {
            @Override
            public void run() {
                IapPurchaseResult purchaseResult;
                try {
                    IapPurchase purchase = new UpdatePurchaseTask(helper, userId, flowResult,
                            galaxyPurchase).update();
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), purchase);
                } catch (IapException e) {
                    // Errors become an IapPurchaseResult carrying the exception, so the listener
                    // sees failures and successes in the same form.
                    purchaseResult = new IapPurchaseResult(e);
                }

                notifyPurchasesUpdated(purchaseResult);
            }
        };

        executor().execute(command);
    }

    private void notifyPurchasesUpdated(@NonNull final IapPurchaseResult purchaseResult) {
        // Wrapped as a one-element list because the listener takes a list of results.
        final List<IapPurchaseResult> results = Collections.singletonList(purchaseResult);
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread when the post runs, so results queued before dispose
                // but run after it are dropped.
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(results);
                }
            }
        });
    }

    @NonNull
    private ExecutorService executor() {
        // Created on first use and again after dispose sets it to null; the single thread keeps
        // tasks in submission order.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
