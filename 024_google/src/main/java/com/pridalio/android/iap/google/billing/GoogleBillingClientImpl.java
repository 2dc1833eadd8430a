package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * The {@link GoogleBillingClient} interface implementation class.
 */
class GoogleBillingClientImpl implements PurchasesUpdatedListener, GoogleBillingClient {

    private static final String TAG = "GoogleBillingClientImpl";
    private static final int UNKNOWN_VERSION = -1;

    @NonNull
    private final Context appContext;

    @Nullable
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * This is null before the first setup and after dispose, and it is replaced on every setup
     * attempt.
     */
    @Nullable
    private BillingClient billingClient;

    /**
     * This is true only between a successful setup and a disconnect or dispose. While it is false,
     * every request first rebuilds and reconnects the client.
     */
    private boolean ready;

    /**
     * This stays -1 until the first setup attempt finishes and is rewritten after every attempt.
     */
    private int billingVersion = UNKNOWN_VERSION;

    /**
     * {@link GoogleBillingClientImpl} constructor.
     * @param context the context
     */
    GoogleBillingClientImpl(@NonNull Context context) {
        this(context, null);
    }

    /**
     * {@link GoogleBillingClientImpl} constructor.
     * @param context the context
     * @param listener the default listener to use when a purchase updates (refresh)
     */
    GoogleBillingClientImpl(@NonNull Context context, @Nullable PurchasesUpdatedListener listener) {
        // Only the application context is kept, so the client never holds an Activity past that
        // Activity's lifetime.
        this.appContext = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
    }

    /**
     * 获取 Google Play Billing 客户端库的版本信息。
     *
     * @return Google Play Billing Library的当前版本，未知时为 -1
     */
    @Override
    public int getBillingVersion() {
        return billingVersion;
    }

    /**
     * 当应用请求购买或者商品的购买状态发生变化时，
     * 你可以在 {@link PurchasesUpdatedListener} instance的
     * {@link #onPurchasesUpdated(BillingResult, List)} 方法接收购买状态变化的结果。
     *
     * @param billingResult The {@link BillingResult} instance
     * @param purchases The list of updated purchases
     *
     * @see PurchasesUpdatedListener#onPurchasesUpdated(BillingResult, List)
     */
    @Override
    public void onPurchasesUpdated(
            @NonNull BillingResult billingResult,
            @Nullable List<Purchase> purchases)
    {
        IapLog.i(TAG, "Purchase updated.");
        // 如果购买结果成功但 purchases 列表为空，忽略此回调。
        if (BillingResultUtil.isOk(billingResult)) {
            // A successful update with no purchases carries nothing to act on and is dropped. A
            // failed result is forwarded even with a null or empty list.
            if (purchases == null || purchases.isEmpty()) {
                return;
            }
        }

        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * 启动客户端安装处理。
     *
     * @param listener The {@link GoogleBillingClient.SetupFinishedListener} instance
     * @see #dispose()
     */
    @Override
    public void startSetup(@NonNull final SetupFinishedListener listener) {
        logDebug("Starting setup.");
        // Setup must be started from the UI thread.
        Validate.runningOnUiThread();
        // If the client is already ready, the listener gets OK without reconnecting. Otherwise it
        // gets the setup result, failure included.
        runWhenReady(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * 清理 BillingClient 的资源。
     *
     * @see #startSetup(GoogleBillingClient.SetupFinishedListener)
     */
    @Override
    public void dispose() {
        logDebug("Disposing the billing client.");
        Validate.runningOnUiThread();
        // Dispose is not final. A later call to any request method finds ready false and sets up a
        // new client.
        ready = false;
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    /**
     * 设置接收购买更新的默认 Listener。
     *
     * @param listener The {@link PurchasesUpdatedListener} instance
     */
    @Override
    public void setPurchasesUpdatedListener(@Nullable PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * 启动 Google Play Billing 流程的方法。
     *
     * 此方法是异步的。 可以从任意线程调用。
     *
     * <p class="note"><b>Note:</b>
     * 购买响应将通过默认的 {@link PurchasesUpdatedListener} 进行监听。</p>
     *
     * @param activity Activity instance to launching the purchase flow
     * @param params The {@link BillingFlowParams} instance
     *
     * @see PurchasesUpdatedListener#onPurchasesUpdated(BillingResult, List)
     */
    @Override
    public void launchPurchaseFlow(
            @NonNull final Activity activity,
            @NonNull final BillingFlowParams params)
    {
        runWhenReady(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                // This method has no per-call listener, so a setup failure or a missing client
                // goes to the default purchases listener with a null list. If no default listener
                // is set, the failure is lost.
                if (BillingResultUtil.isError(result)) {
                    if (purchasesUpdatedListener != null) {
                        purchasesUpdatedListener.onPurchasesUpdated(result, null);
                    }
                    return;
                }

                // A null client is reported to the listener as CLIENT_NOT_READY instead of
                // throwing.
                if (billingClient == null) {
                    if (purchasesUpdatedListener != null) {
                        purchasesUpdatedListener.onPurchasesUpdated(BillingErrors.CLIENT_NOT_READY, null);
                    }
                    return;
                }

                logDebug("Launching in-app purchase flow. Replace old SKU? " + (params.getOldSku() != null));
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    /**
     * 请求查询商品的详细信息。 此方法是同步的，会阻塞等待直到查询完成后再返回。
     *
     * <p>注意：该方法会阻塞，请不要在 UI 线程中调用它。</p>
     *
     * @param params The {@link SkuDetailsParams} instance
     *
     * @return {@link SkuDetails} 的列表
     *
     * @throws BillingException if the function fails
     * @throws InterruptedException if the thread waiting for the response of
     * a request is interrupted during the wait
     */
    @Override
    @WorkerThread
    @NonNull
    public List<SkuDetails> querySkuDetails(@NonNull SkuDetailsParams params)
            throws BillingException, InterruptedException
    {
        // The async result comes back through runWhenReady, which runs on the UI thread. Waiting
        // for it on that same thread could block the step that produces it, so this check rejects
        // the call.
        Validate.runningNotOnUiThread();
        final BlockingResult<List<SkuDetails>> blockingResult = new BlockingResult<>();
        querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(
                    @NonNull BillingResult billingResult,
                    @Nullable List<SkuDetails> skuDetailsList)
            {
                blockingResult.complete(billingResult, skuDetailsList);
            }
        });

        // If get() returns null, the caller gets BillingException(NULL_RESULT) instead, which
        // keeps the @NonNull return.
        final List<SkuDetails> result = blockingResult.await();
        if (result == null) {
            throw new BillingException(BillingErrors.NULL_RESULT);
        }
        return result;
    }

    /**
     * 请求查询商品的详细信息。 此方法是异步的。 可以从任意线程调用。
     *
     * @param params The {@link SkuDetailsParams} instance
     * @param listener The {@link SkuDetailsResponseListener} instance
     */
    @Override
    public void querySkuDetailsAsync(
            @NonNull final SkuDetailsParams params,
            @NonNull final SkuDetailsResponseListener listener)
    {
        runWhenReady(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult setupResult) {
                if (BillingResultUtil.isError(setupResult)) {
                    listener.onSkuDetailsResponse(setupResult, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onSkuDetailsResponse(BillingErrors.CLIENT_NOT_READY, null);
                    return;
                }

                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /**
     * 查询 Google Play 中已经购买的商品。 此方法是同步的，会阻塞等待直到查询完成后再返回。
     *
     * <p>注意：该方法会阻塞，请不要在 UI 线程中调用它。</p>
     *
     * @param skuType The {@link BillingClient.SkuType} string类型
     *
     * @return Purchase 的列表
     *
     * @throws BillingException if the function fails
     * @throws InterruptedException if the thread waiting for the response of
     * a request is interrupted during the wait
     */
    @Override
    @WorkerThread
    @NonNull
    public List<Purchase> queryPurchases(@NonNull String skuType)
            throws BillingException, InterruptedException
    {
        Validate.runningNotOnUiThread();
        final BlockingResult<List<Purchase>> blockingResult = new BlockingResult<>();
        queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(
                    @NonNull BillingResult billingResult,
                    @Nullable List<Purchase> purchases)
            {
                blockingResult.complete(billingResult, purchases);
            }
        });

        // If get() returns null, the caller gets BillingException(NULL_RESULT) instead of a null
        // list.
        final List<Purchase> result = blockingResult.await();
        if (result == null) {
            throw new BillingException(BillingErrors.NULL_RESULT);
        }
        return result;
    }

    /**
     * 查询 Google Play 中已经购买的商品。 此方法是异步的。 可以从任意线程调用。
     *
     * @param skuType The {@link BillingClient.SkuType} string类型
     * @param listener The {@link PurchasesResponseListener} instance
     */
    @Override
    public void queryPurchasesAsync(
            @NonNull final String skuType,
            @NonNull final PurchasesResponseListener listener)
    {
        runWhenReady(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult setupResult) {
                if (BillingResultUtil.isError(setupResult)) {
                    listener.onPurchasesResponse(setupResult, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onPurchasesResponse(BillingErrors.CLIENT_NOT_READY, null);
                    return;
                }

                // This library query is synchronous and runs on the UI thread here. The listener
                // is called before run() returns, with the list passed through as returned.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
                listener.onPurchasesResponse(
                    purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
            }
        });
    }

    /**
     * 用户消费一个购买到的商品。 此方法是同步的，会阻塞等待直到消费操作完成后在返回。
     *
     * @param params The {@link ConsumeParams} instance
     *
     * @throws BillingException if the function fails
     * @throws InterruptedException if the thread waiting for the response of
     * a request is interrupted during the wait
     */
    @Override
    @WorkerThread
    public void consumePurchase(@NonNull ConsumeParams params)
            throws BillingException, InterruptedException
    {
        Validate.runningNotOnUiThread();
        // The value type is Void and nothing is stored; get() is called only to wait for the
        // result.
        final BlockingResult<Void> blockingResult = new BlockingResult<>();
        consumePurchaseAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(
                    @NonNull BillingResult billingResult,
                    @NonNull String purchaseToken)
            {
                // The purchase token is ignored; only the billing result matters to the blocking
                // caller.
                blockingResult.complete(billingResult, null);
            }
        });

        // 阻塞等待消费结果
        blockingResult.await();
    }

    /**
     * 用户消费一个购买到的商品。 此方法是异步的。 可以从任意线程调用。
     *
     * <p>结果被用在{@link ConsumeResponseListener} 中。</p>
     *
     * <p>注意：</p>
     *
     * <ul>
     * <li>该方法表示已经向用户提供了商品，并且允许 Google Play 可再次购买商品。</li>
     * <li>如果你尝试消耗未被用户拥有的商品，会收到 ITEM_NOT_OWNED 这个错误信息，
     * 例如：用户使用同一个账户在这之前的不同设备上用掉了商品。</li>
     * </ul>
     *
     * @param params The {@link ConsumeParams} instance
     * @param listener The {@link ConsumeResponseListener} instance
     */
    @Override
    public void consumePurchaseAsync(
            @NonNull final ConsumeParams params,
            @NonNull final ConsumeResponseListener listener)
    {
        runWhenReady(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult setupResult) {
                if (BillingResultUtil.isError(setupResult)) {
                    // Failure paths still pass the purchase token from params, so a listener
                    // tracking several consumptions can tell which one failed.
                    listener.onConsumeResponse(setupResult, params.getPurchaseToken());
                    return;
                }

                if (billingClient == null) {
                    listener.onConsumeResponse(BillingErrors.CLIENT_NOT_READY, params.getPurchaseToken());
                    return;
                }

                billingClient.consumeAsync(params, listener);
            }
        });
    }

    /**
     * 用户在应用内确认一个购买。 此方法是同步的，会阻塞等待直到操作完成后在返回。
     *
     * @param params The {@link AcknowledgePurchaseParams} 实例
     *
     * @throws BillingException if the function fails
     * @throws InterruptedException if the thread waiting for the response of
     * a request is interrupted during the wait
     *
     * @see BillingClient#acknowledgePurchase(AcknowledgePurchaseParams, AcknowledgePurchaseResponseListener)
     */
    @Override
    @WorkerThread
    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params)
            throws BillingException, InterruptedException
    {
        Validate.runningNotOnUiThread();
        final BlockingResult<Void> blockingResult = new BlockingResult<>();
        acknowledgePurchaseAsync(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                blockingResult.complete(billingResult, null);
            }
        });

        // 阻塞等待确认结果
        blockingResult.await();
    }

    /**
     * 用户在应用内确认一个购买。 此方法是异步的。 可以从任意线程调用。
     *
     * <p>结果被用在{@link AcknowledgePurchaseResponseListener} 中。</p>
     *
     * @param params The {@link AcknowledgePurchaseParams} instance
     * @param listener The {@link AcknowledgePurchaseResponseListener} instance
     */
    @Override
    public void acknowledgePurchaseAsync(
            @NonNull final AcknowledgePurchaseParams params,
            @NonNull final AcknowledgePurchaseResponseListener listener)
    {
        runWhenReady(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult setupResult) {
                if (BillingResultUtil.isError(setupResult)) {
                    listener.onAcknowledgePurchaseResponse(setupResult);
                    return;
                }

                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(BillingErrors.CLIENT_NOT_READY);
                    return;
                }

                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    /**
     * Runs the callback on the UI thread, setting up the BillingClient first if it is not ready.
     * @param callback the callback notified with the setup result.
     */
    private void runWhenReady(@NonNull final SetupCallback callback) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both branches run inside the runnable handed to UiThreadHelper.runOnUiThread, so
                // the ready flag, billingClient and every SetupCallback are handled there. When
                // not ready, each request starts a fresh connection. Two requests made before
                // setup finishes each create a client, and the second replaces the first.
                if (ready) {
                    callback.onResult(BillingErrors.OK);
                } else {
                    startBillingClient(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            logDebug("Setup finished. Response code: " + billingResult.getResponseCode());
                            // Only a successful setup marks the client ready. A failed setup still
                            // reaches the callback, so the request reports that result, and the
                            // next request tries setup again.
                            if (BillingResultUtil.isOk(billingResult)) {
                                ready = true;
                            }
                            // 记录当前计费库的版本信息。
                            updateBillingVersion();
                            // The callback runs after the version is recorded, so
                            // getBillingVersion() already reflects this attempt inside the
                            // callback, whether setup succeeded or failed.
                            callback.onResult(billingResult);
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // A lost connection only clears the flag. Pending requests are not
                            // notified, and the next request rebuilds and reconnects the client.
                            ready = false;
                        }
                    });
                }
            }
        });
    }

    @UiThread
    private void startBillingClient(@NonNull BillingClientStateListener stateListener) {
        Validate.runningOnUiThread();
        // Ending the old client first leaves at most one live client delivering updates to this
        // object's onPurchasesUpdated.
        if (billingClient != null) {
            billingClient.endConnection();
        }

        logDebug("Creating billing client.");
        billingClient = createBillingClient();

        billingClient.startConnection(stateListener);
    }

    /**
     * 创建 {@link BillingClient} 实例。
     * @return billing client instance
     * @see #startBillingClient(BillingClientStateListener)
     */
    @VisibleForTesting
    BillingClient createBillingClient() {
        Validate.runningOnUiThread();
        // The library requires enablePendingPurchases() before build. setListener(this) sends
        // every purchase update through onPurchasesUpdated, which filters updates before
        // forwarding them.
        return BillingClient.newBuilder(appContext)
            .enablePendingPurchases()
            .setListener(this)
            .build();
    }

    /**
     * 读取当前 BillingClient 的计费库版本并保存。
     */
    @VisibleForTesting
    void updateBillingVersion() {
        // This starts at -1 on every call, so a missing client or a reflection failure resets the
        // stored version to unknown rather than keeping an older value.
        int billingVersion = UNKNOWN_VERSION;
        if (billingClient != null) {
            try {
                billingVersion = BillingClientReflector.getBillingApiVersion(billingClient);
            } catch (ClassNotFoundException e) {
                // These reflection failures are printed and leave the version at -1. Any other
                // exception from read() leaves the setup handler before the callback runs.
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        logDebug("Billing version: " + billingVersion);
        this.billingVersion = billingVersion;
    }

    /**
     * Billing setup callback.
     */
    private interface SetupCallback {

        /**
         * This is called once per request with OK when the client is already ready, and otherwise
         * with the setup result.
         */
        void onResult(@NonNull BillingResult result);
    }

    /**
     * Debug log hook; does nothing.
     * @param message The message to log.
     */
    private static void logDebug(String message) {}
}
