/*
 * Adapts the Huawei IAP client to the BillingClient interface. Every query, consume and purchase
 * call first goes through connect, which checks isEnvReady once on the main thread and caches the
 * outcome in connectionState. It then issues the matching IapClient request and turns the task's
 * result or exception into a BillingResult through BillingResults. The synchronous variants wrap
 * the callback variants in a BillingFuture and read its result with get. A purchase is started by
 * launching ProxyBillingActivity with the product extras, and its outcome comes back as a local
 * broadcast that purchasesUpdatedReceiver passes to onPurchasesUpdated and then to the
 * PurchaseListener. startSetup must come first, because it creates iapClient and registers the
 * receiver; after dispose drops the client, every call that connects reports CLIENT_NULL.
 */
package com.pridalio.android.iap.huawei.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.HuaweiApi;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implementation of {@link BillingClient} for AppGallery Kit(Huawei Mobile Service).
 */
final class HuaweiBillingClientImpl implements BillingClient {

    /**
     * Tag for logcat.
     */
    private static final String TAG = "HuaweiBillingClientImpl";

    /**
     * Defines the connection state of the client
     * into one of the finite cases.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConnectionState {
        /**
         * DISCONNECTED is both the start state and the state after a failed isEnvReady check, so
         * the next connect makes a fresh attempt instead of keeping the failure.
         */
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        /**
         * Set only by dispose, together with nulling iapClient, so connectNow returns CLIENT_NULL
         * before its switch ever sees this value.
         */
        int CLOSED = 3;
    }

    /**
     * Factory interface for creating an {@link IapClient}.
     */
    interface IapClientFactory {

        /**
         * Creates a {@link IapClient}.
         *
         * @param context The Context used to create the {@link IapClient}.
         * @return A newly created instance of {@link IapClient}.
         */
        @NonNull
        IapClient create(@NonNull Context context);
    }

    /**
     * Callback interface for connection to the billing service on the main thread.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    interface ConnectCallback {

        /**
         * Called to notify that connection is complete and informed of the result.
         *
         * @param result The BillingResult of the connection process.
         */
        void onResult(@NonNull BillingResult result);
    }

    /**
     * The context used to initialize the {@link IapClient}.
     */
    @NonNull
    private final Context context;

    /**
     * A factory for creating an {@link IapClient}.
     */
    @NonNull
    private final IapClientFactory iapClientFactory;

    /**
     * The listener by which the observer of purchases updates.
     */
    @Nullable
    private PurchaseListener purchaseListener;

    /**
     * Receiver for waiting the result of purchase from {@link ProxyBillingActivity}.
     */
    @NonNull
    private final BroadcastReceiver purchasesUpdatedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(@NonNull Context context, @Nullable Intent intent) {
            // The intent may be null; onPurchasesUpdated reports that case as NO_DATA.
            onPurchasesUpdated(intent);
        }
    };

    /**
     * The client used to connect to the Billing API of AppGallery Kit(Huawei Mobile Service).
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @Nullable
    IapClient iapClient;

    /**
     * The state of the connection to the client.
     *
     * @see ConnectionState
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @ConnectionState int connectionState = ConnectionState.DISCONNECTED;

    /**
     * Constructs a client with a {@link IapClientFactory}.
     *
     * This constructor focus on constructing a client in tests
     * because of the obtainment of a {@link IapClient} through
     * the {@link Iap#getIapClient(Context)} method.
     *
     * @param context The context used to {@link IapClient}.
     * @param iapClientFactory A factory for creating an {@link IapClient}.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    HuaweiBillingClientImpl(@NonNull Context context, @NonNull IapClientFactory iapClientFactory) {
        // Tests pass their own factory here, so no real Iap.getIapClient call is needed; the
        // client itself is created only later, in startSetup.
        this.context = context;
        this.iapClientFactory = iapClientFactory;
    }

    /**
     * Constructs a client with a context.
     *
     * @param context The context used to {@link IapClient}.
     */
    /* package */
    HuaweiBillingClientImpl(@NonNull Context context) {
        this(
                context,
                new IapClientFactory() {
                    @Override
                    @NonNull
                    public IapClient create(@NonNull Context context) {
                        // The default factory builds the real client from whichever context the
                        // factory is given, which is the stored context.
                        return Iap.getIapClient(context);
                    }
                }
        );
    }

    @Override
    @UiThread
    public void startSetup(@NonNull final SetupFinishedListener listener) {
        IapLog.d(TAG, "startSetup()");

        Validate.runningOnUiThread();

        // A fresh client is created on each setup, replacing any earlier one.
        iapClient = iapClientFactory.create(context);
        // Resetting to DISCONNECTED makes the connect below run a new isEnvReady check, even if an
        // earlier client had reached CONNECTED.
        connectionState = ConnectionState.DISCONNECTED;
        // Registered before connecting, so a purchase result broadcast after setup is not lost;
        // without this, onPurchasesUpdated would never run.
        registerPurchasesUpdatedReceiver();
        connect(
                new ConnectCallback() {
                    @Override
                    public void onResult(@NonNull BillingResult result) {
                        // The listener gets either CLIENT_NULL, SUCCESS, or the status of the
                        // isEnvReady check, as produced by connectNow.
                        listener.onSetupFinished(result);
                    }
                }
        );
    }

    @Override
    @UiThread
    public void dispose() {
        IapLog.d(TAG, "dispose()");

        Validate.runningOnUiThread();

        // The receiver is unregistered first, so a purchase result broadcast after this point no
        // longer reaches the PurchaseListener.
        unregisterPurchasesUpdatedReceiver();
        connectionState = ConnectionState.CLOSED;
        // With the client gone, connectNow answers every later request with CLIENT_NULL, and
        // getBillingApiVersion returns -1.
        iapClient = null;
    }

    private void registerPurchasesUpdatedReceiver() {
        // Only intents with this exact action reach purchasesUpdatedReceiver, so whatever
        // broadcasts purchase results must use the same string.
        IntentFilter filter = new IntentFilter("com.pridalio.android.iap.huawei.PURCHASES_UPDATED");
        LocalBroadcastManager.getInstance(context).registerReceiver(purchasesUpdatedReceiver, filter);
    }

    private void unregisterPurchasesUpdatedReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(purchasesUpdatedReceiver);
    }

    @Override
    public int getBillingApiVersion() {
        IapLog.d(TAG, "getBillingApiVersion()");

        // Also false when iapClient is null, before startSetup or after dispose, so those cases
        // fall through to -1.
        if (iapClient instanceof HuaweiApi) {
            HuaweiApi api = (HuaweiApi) iapClient;
            return api.getKitSdkVersion();
        } else {
            return -1;
        }
    }

    @Override
    public void setPurchaseListener(@Nullable PurchaseListener listener) {
        // Passing null detaches the listener; onPurchasesUpdated then discards incoming results,
        // and launchPurchaseFlow drops connection failures.
        purchaseListener = listener;
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity,
                                   final int priceType,
                                   @NonNull final String productId,
                                   @Nullable final String developerPayload) {
        connect(
                new ConnectCallback() {
                    @Override
                    public void onResult(@NonNull BillingResult result) {
                        // A connection failure is reported through the PurchaseListener rather
                        // than by an exception; with no listener set it goes unreported.
                        if (result.isFailure()) {
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseUpdated(result, null);
                            }
                            return;
                        }

                        // The extra keys price_type, product_id and developer_payload are what
                        // ProxyBillingActivity receives; the result later arrives as a broadcast,
                        // not as a return value.
                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                        intent.putExtra("price_type", priceType);
                        intent.putExtra("product_id", productId);
                        intent.putExtra("developer_payload", developerPayload);
                        activity.startActivity(intent);
                    }
                }
        );
    }

    /**
     * Translates a purchase-result broadcast into a BillingResult plus an optional Purchase, and
     * always makes exactly one listener call when a listener is set.
     */
    private void onPurchasesUpdated(@Nullable Intent resultData) {
        if (purchaseListener == null) {
            return;
        }

        // A broadcast without an intent carries no purchase, so it is reported as NO_DATA.
        if (resultData == null) {
            purchaseListener.onPurchaseUpdated(BillingResults.NO_DATA, null);
            return;
        }

        // A missing response_code defaults to 6, and a missing or empty message is filled from the
        // code by BillingResults.create; for example, an intent holding only response_code 0 gives
        // code 0 with the default text for 0.
        BillingResult result = BillingResults.create(
                resultData.getIntExtra("response_code", 6),
                resultData.getStringExtra("response_message")
        );

        Purchase purchase = null;
        // Purchase data is read only on success; for a failure code, the listener gets that result
        // with a null purchase.
        if (result.isSuccess()) {
            String purchaseData = resultData.getStringExtra("purchase_data");
            String signatureData = resultData.getStringExtra("signature_data");

            // Both strings are required. If either is absent, a success code is downgraded to
            // NO_DATA, so the listener never sees success without a purchase.
            if (purchaseData != null && signatureData != null) {
                try {
                    purchase = new Purchase(purchaseData, signatureData);
                } catch (JSONException e) {
                    // Purchase data that is not valid JSON turns the success into code 6 with the
                    // message Error., carrying the JSONException as its cause.
                    result = BillingResults.fromThrowable(e);
                }
            } else {
                result = BillingResults.NO_DATA;
            }
        }

        // After the steps above, a non-null purchase is passed only together with a success
        // result.
        purchaseListener.onPurchaseUpdated(result, purchase);
    }

    @Override
    @WorkerThread
    @NonNull
    public List<ProductInfo> queryProducts(int priceType, @NonNull List<String> productIds)
            throws BillingException, InterruptedException {
        // The blocking variant is refused on the main thread, because connect needs the main
        // thread to finish and the callback could not arrive while it was blocked.
        Validate.runningNotOnUiThread();

        // The future receives whatever result and list the callback variant produces; get then
        // turns that outcome into a return value or a BillingException.
        final BillingFuture<List<ProductInfo>> syncResult = new BillingFuture<>();
        queryProducts(
                priceType,
                productIds,
                new ProductsCallback() {
                    @Override
                    public void onProductsResult(@NonNull BillingResult result, @Nullable List<ProductInfo> products) {
                        syncResult.complete(result, products);
                    }
                }
        );

        return syncResult.get();
    }

    @Override
    public void queryProducts(final int priceType, @NonNull final List<String> productIds,
                              @NonNull final ProductsCallback callback) {
        connect(
                new ConnectCallback() {
                    @Override
                    public void onResult(@NonNull BillingResult result) {
                        if (result.isFailure()) {
                            callback.onProductsResult(result, null);
                            return;
                        }
                        // connectNow checked iapClient earlier, but the connect callback may fire
                        // later from the isEnvReady task, and dispose may have cleared the field
                        // in between.
                        if (iapClient == null) {
                            callback.onProductsResult(BillingResults.CLIENT_NULL, null);
                            return;
                        }

                        ProductInfoReq req = new ProductInfoReq();
                        req.setPriceType(priceType);
                        req.setProductIds(productIds);

                        // Both listeners are attached to the same task, so exactly one of
                        // onSuccess or onFailure reports back to the caller.
                        iapClient.obtainProductInfo(req)
                                .addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
                                    @Override
                                    public void onSuccess(@Nullable ProductInfoResult result) {
                                        // A null task result is reported as NO_RESULT rather than
                                        // being passed on.
                                        if (result == null) {
                                            callback.onProductsResult(BillingResults.NO_RESULT, null);
                                            return;
                                        }

                                        BillingResult billingResult = BillingResults.fromResult(result);

                                        List<ProductInfo> products = null;
                                        // Products are passed only on success, and a null list
                                        // becomes an empty one, so a success never comes with null
                                        // products.
                                        if (billingResult.isSuccess()) {
                                            products = result.getProductInfoList();
                                            if (products == null) {
                                                products = new ArrayList<>();
                                            }
                                        }

                                        callback.onProductsResult(billingResult, products);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Failures reported as IapApiException keep their status
                                        // code and message; any other exception becomes the
                                        // 999999999 unknown result.
                                        callback.onProductsResult(BillingResults.fromException(e), null);
                                    }
                                });
                    }
                }
        );
    }

    @Override
    @WorkerThread
    @NonNull
    public List<Purchase> queryPurchases(int priceType) throws BillingException, InterruptedException {
        // Same main-thread rule as the blocking queryProducts, for the same reason.
        Validate.runningNotOnUiThread();

        final BillingFuture<List<Purchase>> syncResult = new BillingFuture<>();
        queryPurchases(
                priceType,
                new PurchasesCallback() {
                    @Override
                    public void onPurchasesResult(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
                        syncResult.complete(result, purchases);
                    }
                }
        );

        return syncResult.get();
    }

    @Override
    public void queryPurchases(final int priceType, @NonNull final PurchasesCallback callback) {
        connect(
                new ConnectCallback() {
                    @Override
                    public void onResult(@NonNull BillingResult result) {
                        if (result.isFailure()) {
                            callback.onPurchasesResult(result, null);
                            return;
                        }
                        if (iapClient == null) {
                            callback.onPurchasesResult(BillingResults.CLIENT_NULL, null);
                            return;
                        }

                        // The first page is requested with no accumulated purchases and a null
                        // continuation token.
                        queryOwnedPurchases(iapClient, priceType, null, null, callback);
                    }
                }
        );
    }

    /**
     * Fetches one page of owned purchases and recurses while the service returns a continuation
     * token, carrying the purchases collected so far. The callback fires only once, after the last
     * page or on the first failure.
     */
    private static void queryOwnedPurchases(@NonNull final IapClient iapClient,
                                            final int priceType,
                                            @Nullable final List<Purchase> previousPurchases,
                                            @Nullable String continuationToken,
                                            @NonNull final PurchasesCallback callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        // A null token asks for the first page; later calls pass the token from the previous page.
        req.setContinuationToken(continuationToken);

        iapClient.obtainOwnedPurchases(req)
                .addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
                    @Override
                    public void onSuccess(@Nullable OwnedPurchasesResult result) {
                        if (result == null) {
                            callback.onPurchasesResult(BillingResults.NO_RESULT, null);
                            return;
                        }

                        BillingResult billingResult = BillingResults.fromResult(result);

                        List<Purchase> purchases = null;
                        if (billingResult.isSuccess()) {
                            // A new list is built for each page, so the list from the previous
                            // page is not changed when it is passed along.
                            purchases = new ArrayList<>();
                            if (previousPurchases != null) {
                                purchases.addAll(previousPurchases);
                            }
                            purchases.addAll(parsePurchases(result));

                            // A non-empty token means more pages remain to be fetched.
                            String continuationToken = result.getContinuationToken();
                            // For example, page one holds two purchases and the token "t", so this
                            // recurses with those two; page two adds one purchase and returns an
                            // empty token, so the callback gets three purchases.
                            if (!TextUtils.isEmpty(continuationToken)) {
                                queryOwnedPurchases(iapClient, priceType, purchases, continuationToken, callback);
                                return;
                            }
                        }

                        // When the status is not a success, purchases is null, and any pages
                        // collected earlier are discarded.
                        callback.onPurchasesResult(billingResult, purchases);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failure on a later page also loses the purchases from earlier pages;
                        // the caller gets only the error.
                        callback.onPurchasesResult(BillingResults.fromException(e), null);
                    }
                });
    }

    @Override
    @WorkerThread
    @NonNull
    public String consumePurchase(@NonNull String purchaseToken) throws BillingException, InterruptedException {
        // Same main-thread rule as the other blocking calls.
        Validate.runningNotOnUiThread();

        final BillingFuture<String> syncResult = new BillingFuture<>();
        consumePurchase(
                purchaseToken,
                new ConsumeCallback() {
                    @Override
                    public void onConsumeFinished(@NonNull BillingResult result, @Nullable String purchaseToken) {
                        syncResult.complete(result, purchaseToken);
                    }
                }
        );

        return syncResult.get();
    }

    @Override
    public void consumePurchase(@NonNull final String purchaseToken, @NonNull final ConsumeCallback callback) {
        connect(
                new ConnectCallback() {
                    @Override
                    public void onResult(@NonNull BillingResult result) {
                        if (result.isFailure()) {
                            callback.onConsumeFinished(result, null);
                            return;
                        }
                        if (iapClient == null) {
                            callback.onConsumeFinished(BillingResults.CLIENT_NULL, null);
                            return;
                        }

                        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
                        req.setPurchaseToken(purchaseToken);

                        iapClient.consumeOwnedPurchase(req)
                                .addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
                                    @Override
                                    public void onSuccess(@Nullable ConsumeOwnedPurchaseResult result) {
                                        if (result == null) {
                                            callback.onConsumeFinished(BillingResults.NO_RESULT, null);
                                            return;
                                        }

                                        // The token sent back is the caller's own token, and it is
                                        // passed whatever the status code of billingResult, so
                                        // callers must check the result first.
                                        BillingResult billingResult = BillingResults.fromResult(result);
                                        callback.onConsumeFinished(billingResult, purchaseToken);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // On a task failure the token is withheld, and only the
                                        // converted error is reported.
                                        callback.onConsumeFinished(BillingResults.fromException(e), null);
                                    }
                                });
                    }
                }
        );
    }

    /**
     * Establish a connection to the client available for the Billing API.
     *
     * @param callback The callback to notify that connection is complete and informed of the result.
     */
    private void connect(@NonNull final ConnectCallback callback) {
        log("Start service connection.");

        // Always defers to a main-thread run of connectNow, which validates its thread, so connect
        // can be called from any thread and connectionState changes stay on one thread.
        UiThreadHelper.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        connectNow(callback);
                    }
                }
        );
    }

    /**
     * Establish a connection to the client without delay.
     *
     * @param callback The callback to notify that connection is complete and informed of the result.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @UiThread
    void connectNow(@NonNull final ConnectCallback callback) {
        // connectionState is read and written without locks, so this check is what keeps every
        // access on the main thread.
        Validate.runningOnUiThread();

        log("Current connection state: " + connectionStateName(connectionState));

        // Checked before the switch, so a disposed or never-set-up client is answered at once, and
        // the CLOSED state never has to be handled below.
        if (iapClient == null) {
            callback.onResult(BillingResults.CLIENT_NULL);
            return;
        }

        switch (connectionState) {
            case ConnectionState.DISCONNECTED: {
                log("Try connecting to a billing service.");
                // Moving to CONNECTING before the asynchronous check makes concurrent callers wait
                // and retry rather than start a second isEnvReady request.
                connectionState = ConnectionState.CONNECTING;
                iapClient.isEnvReady()
                        .addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                            @Override
                            public void onSuccess(IsEnvReadyResult result) {
                                // The outcome is cached: success makes later calls answer SUCCESS
                                // immediately, and failure returns to DISCONNECTED so the next
                                // call tries again.
                                BillingResult billingResult = BillingResults.fromResult(result);
                                if (billingResult.isSuccess()) {
                                    log("Billing service connection succeeded.");
                                    connectionState = ConnectionState.CONNECTED;
                                } else {
                                    log("Billing service connection failed.");
                                    connectionState = ConnectionState.DISCONNECTED;
                                }
                                callback.onResult(billingResult);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                log("Billing service connection failed.");
                                connectionState = ConnectionState.DISCONNECTED;
                                // A thrown error is converted the same way as in the queries: an
                                // IapApiException keeps its status code, and any other exception
                                // becomes the unknown result.
                                callback.onResult(BillingResults.fromException(e));
                            }
                        });
                break;
            }
            case ConnectionState.CONNECTING: {
                log("Billing service is connecting.");
                // Polls every 100 ms until the pending check settles. A waiter then gets SUCCESS
                // once the state is CONNECTED, or starts its own attempt if the state went back to
                // DISCONNECTED.
                postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                connectNow(callback);
                            }
                        }, 100L
                );
                break;
            }
            case ConnectionState.CONNECTED: {
                log("Billing service is already connected.");
                // Once connected, the cached SUCCESS is reported without contacting the service
                // again.
                callback.onResult(BillingResults.SUCCESS);
                break;
            }
            default: {
                // Reached only with CLOSED and a non-null client, a combination that dispose and
                // startSetup avoid by setting both fields together.
                throw new IllegalStateException("Invalid connection state.");
            }
        }
    }

    /**
     * Gets a name for a connection state.
     *
     * @param state A valid connection state.
     * @return The name of the connection state.
     *
     * @see ConnectionState
     */
    @NonNull
    private static String connectionStateName(@ConnectionState int state) {
        // Used only to build log text; any value outside the four states throws.
        switch (state) {
            case ConnectionState.DISCONNECTED: {
                return "DISCONNECTED";
            }
            case ConnectionState.CONNECTING: {
                return "CONNECTING";
            }
            case ConnectionState.CONNECTED: {
                return "CONNECTED";
            }
            case ConnectionState.CLOSED: {
                return "CLOSED";
            }
            default: {
                throw new IllegalStateException("Invalid connection state.");
            }
        }
    }

    /**
     * Parses a list of purchases from an {@link OwnedPurchasesResult}.
     *
     * @param result An owned purchases result to parse.
     * @return A list of parsed purchases.
     */
    @NonNull
    private static List<Purchase> parsePurchases(@NonNull OwnedPurchasesResult result) {
        List<Purchase> purchases = new ArrayList<>();

        // The two lists are parallel: the entry at each index in one list is paired with the entry
        // at the same index in the other.
        List<String> purchaseDataList = result.getInAppPurchaseDataList();
        List<String> signatureDataList = result.getInAppSignature();

        if (purchaseDataList != null && signatureDataList != null) {
            // Pairs only up to the shorter list; for example, three data entries and two
            // signatures yield at most two purchases, and a null list yields none.
            for (int i = 0; i < purchaseDataList.size() && i < signatureDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signatureData = signatureDataList.get(i);

                try {
                    purchases.add(new Purchase(purchaseData, signatureData));
                } catch (JSONException ignore) {
                    // An entry that is not valid JSON is skipped after its stack trace is printed,
                    // so one bad entry does not fail the whole page.
                    ignore.printStackTrace();
                }
            }
        }

        return purchases;
    }

    /**
     * Posts a runnable to the main thread after the given delay.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        // connectNow schedules its 100 ms retry through this single method.
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayMillis);
    }

    /**
     * Does nothing, so the connection messages passed to it are discarded, while the IapLog.d
     * calls elsewhere remain.
     */
    private static void log(@NonNull String message) {
        // Connection logging is disabled.
    }
}
