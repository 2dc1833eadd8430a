/*
 * Wraps the Play billing client so that each request first makes sure the billing service is
 * connected, then forwards the call. Each request passes through startServiceConnection, which
 * moves onto the UI thread and calls connect. connect runs a small state machine kept in
 * connectionState: DISCONNECTED, then CONNECTING, then CONNECTED, or CLOSED after endConnection.
 * It hands the setup result to a callback that either reports the error to the caller's listener
 * or makes the real library call. startConnection must run first to create the client; before
 * that, and after endConnection, requests get CLIENT_NOT_READY. The blocking variants for worker
 * threads wrap the async ones with a BlockingResult that the callback completes.
 */
package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;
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
 * A billing client wrapper around the Google Play billing library.
 */
class GoogleBillingWrapper implements PurchasesUpdatedListener, BillingClientFacade {

    private static final String TAG = "GoogleBillingClientImpl";

    /**
     * Kept in billingVersion until a setup attempt reads the version, and also stored when there
     * is no client or the reflective read fails.
     */
    private static final int UNKNOWN_VERSION = -1;

    // Connection states.
    private static final int DISCONNECTED = 0;
    /**
     * Set while billingClient.startConnection is pending, so that connect polls instead of
     * starting a second connection.
     */
    private static final int CONNECTING = 1;
    /**
     * Reached only when the library reports an OK setup result; it lasts until the service
     * disconnects or startConnection or endConnection resets it.
     */
    private static final int CONNECTED = 2;
    /**
     * Set by endConnection together with a null billingClient, so connect answers CLIENT_NOT_READY
     * before its switch ever sees this state.
     */
    private static final int CLOSED = 3;

    // Application context.
    @NonNull
    private final Context appContext;

    // It is null after the connection has been ended.
    @Nullable
    private BillingClient billingClient;

    /**
     * Receives forwarded purchase updates and launchBillingFlow setup failures; while it is null,
     * those results are dropped.
     */
    @Nullable
    private PurchasesUpdatedListener purchasesListener;

    // Billing library version read from the billing client.
    private int billingVersion = UNKNOWN_VERSION;

    // The current connection state.
    private int connectionState = DISCONNECTED;

    /**
     * @param context Application context.
     */
    GoogleBillingWrapper(@NonNull Context context) {
        // Without a listener, purchase updates are dropped until setPurchasesListener is called.
        this(context, null);
    }

    /**
     * @param context Application context.
     * @param listener The purchases updated listener.
     */
    GoogleBillingWrapper(@NonNull Context context, @Nullable PurchasesUpdatedListener listener) {
        // The application context is kept rather than the one passed in, so an Activity given here
        // is not held by the wrapper.
        this.appContext = context.getApplicationContext();
        this.purchasesListener = listener;
    }

    @Override
    public int getConnectionState() {
        return billingVersion;
    }

    @Override
    public int getLastResponseCode() {
        return connectionState;
    }

    @Override
    public void onPurchasesUpdated(
            @NonNull BillingResult billingResult,
            @Nullable List<Purchase> purchases) {
        IapLog.i(TAG, "Purchase updated.");

        // An OK result with no purchases has nothing to forward, so it is dropped. Any non-OK
        // result is forwarded even when the list is null.
        if (BillingResultUtil.isOk(billingResult) && (purchases == null || purchases.isEmpty())) {
            return;
        }

        if (purchasesListener != null) {
            purchasesListener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * Starts connecting asynchronously.
     *
     * @param listener The setup-finished-listener.
     */
    @Override
    @UiThread
    public void startConnection(@NonNull final SetupFinishedListener listener) {
        log("Starting setup.");
        // Required because createBillingClient and connect both insist on the UI thread.
        Validate.runningOnUiThread();

        // A fresh client starts DISCONNECTED, so the connect below begins a real connection. For
        // example, after endConnection had set CLOSED, the state would otherwise never reach the
        // DISCONNECTED branch.
        billingClient = createBillingClient();
        connectionState = DISCONNECTED;

        startServiceConnection(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Disconnects the service connection and releases the billing client.
     */
    @Override
    @UiThread
    public void endConnection() {
        log("Disposing the billing client.");
        Validate.runningOnUiThread();

        // Marked CLOSED and the client is released. From then on connect finds billingClient null
        // and answers CLIENT_NOT_READY until startConnection runs again.
        connectionState = CLOSED;

        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    /**
     * Sets a purchases updated listener.
     *
     * @param listener The purchases updated listener.
     */
    @Override
    public void setPurchasesListener(@Nullable PurchasesUpdatedListener listener) {
        // Applies to later updates and to later launchBillingFlow failures; passing null drops
        // them.
        this.purchasesListener = listener;
    }

    /**
     * Performs a purchase flow.
     *
     * @param activity The activity.
     * @param params The params.
     */
    @Override
    public void launchBillingFlow(
            @NonNull final Activity activity,
            @NonNull final BillingFlowParams params) {
        // Setup failures are reported to the purchases listener with a null list, the same channel
        // through which onPurchasesUpdated delivers the flow's outcome.
        startServiceConnection(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                if (BillingResultUtil.isError(result)) {
                    if (purchasesListener != null) {
                        purchasesListener.onPurchasesUpdated(result, null);
                    }
                    return;
                }

                // Checked again because endConnection may have released the client while the setup
                // was pending.
                if (billingClient == null) {
                    if (purchasesListener != null) {
                        purchasesListener.onPurchasesUpdated(BillingResults.CLIENT_NOT_READY, null);
                    }
                    return;
                }

                log("Launching in-app purchase flow. Replace old SKU? "
                        + (params.getOldSku() != null));
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    /**
     * Returns the list of SKU details synchronously.
     *
     * @param params The params.
     * @return A list of sku details.
     * @throws BillingException It occurs when no result is available.
     * @throws InterruptedException It occurs when it's interrupted.
     */
    @Override
    @WorkerThread
    @NonNull
    public List<SkuDetails> querySkuDetails(@NonNull final SkuDetailsParams params)
            throws BillingException, InterruptedException {
        // Must not block the UI thread. The setup callback that leads to blockingResult.complete
        // is run on the UI thread by startServiceConnection, so waiting there would stall it.
        Validate.runningNotOnUiThread();

        final BlockingResult<List<SkuDetails>> blockingResult = new BlockingResult<>();

        querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(
                    @NonNull BillingResult billingResult,
                    @Nullable List<SkuDetails> skuDetailsList) {
                blockingResult.complete(billingResult, skuDetailsList);
            }
        });

        // await waits for complete. A null list, such as the one passed on every setup error,
        // becomes a BillingException with EMPTY_RESULT.
        List<SkuDetails> result = blockingResult.await();
        if (result == null) {
            throw new BillingException(BillingResults.EMPTY_RESULT);
        }
        return result;
    }

    /**
     * Returns the list of SKU details asynchronously.
     *
     * @param params Parameter to request a sku details.
     * @param listener The SKU details response listener.
     */
    @Override
    public void querySkuDetailsAsync(
            @NonNull final SkuDetailsParams params,
            @NonNull final SkuDetailsResponseListener listener) {
        startServiceConnection(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                if (BillingResultUtil.isError(result)) {
                    listener.onSkuDetailsResponse(result, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onSkuDetailsResponse(BillingResults.CLIENT_NOT_READY, null);
                    return;
                }

                // The caller's listener is handed to the library unchanged, so it receives the
                // library's own result and list.
                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /**
     * Returns a list of purchased items synchronously.
     *
     * @param skuType The sku type.
     * @return A list of purchases.
     * @throws BillingException It occurs when no result is available.
     * @throws InterruptedException It occurs when it's interrupted.
     */
    @Override
    @WorkerThread
    @NonNull
    public List<Purchase> queryPurchases(
            @BillingClient.SkuType @NonNull final String skuType)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult<List<Purchase>> blockingResult = new BlockingResult<>();

        queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(
                    @NonNull BillingResult billingResult,
                    @Nullable List<Purchase> purchases) {
                blockingResult.complete(billingResult, purchases);
            }
        });

        // Same rule as for SKU details: a null purchases list after await is turned into a
        // BillingException with EMPTY_RESULT.
        List<Purchase> result = blockingResult.await();
        if (result == null) {
            throw new BillingException(BillingResults.EMPTY_RESULT);
        }
        return result;
    }

    /**
     * Returns a list of purchased items asynchronously.
     *
     * @param skuType The sku type.
     * @param listener The purchases response listener.
     */
    @Override
    public void queryPurchasesAsync(
            @NonNull @BillingClient.SkuType final String skuType,
            @NonNull final PurchasesResponseListener listener) {
        startServiceConnection(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                if (BillingResultUtil.isError(result)) {
                    listener.onPurchasesResponse(result, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onPurchasesResponse(BillingResults.CLIENT_NOT_READY, null);
                    return;
                }

                // The library's queryPurchases returns its result object directly, so the listener
                // is called right here on the UI thread with that code and list.
                com.android.billingclient.api.Purchase.PurchasesResult purchasesResult =
                        billingClient.queryPurchases(skuType);

                listener.onPurchasesResponse(
                        purchasesResult.getBillingResult(),
                        purchasesResult.getPurchasesList());
            }
        });
    }

    /**
     * Consumes asynchronously a purchased item, in a synchronous manner.
     *
     * @param params Parameters to consume a purchase.
     * @throws BillingException It occurs when the result code is not OK.
     * @throws InterruptedException It occurs when it's interrupted.
     */
    @Override
    @WorkerThread
    public void consumePurchase(@NonNull final ConsumeParams params)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult<Void> blockingResult = new BlockingResult<>();

        consumePurchaseAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(
                    @NonNull BillingResult billingResult,
                    @NonNull String purchaseToken) {
                // Only the billing result is passed on; the purchase token is ignored, so the Void
                // value stays null.
                blockingResult.complete(billingResult, null);
            }
        });

        // The value from await is always null here, so it is not read; the call only waits for the
        // consume to finish.
        blockingResult.await();
    }

    /**
     * Consumes asynchronously a purchased item.
     *
     * @param params Parameters to consume a purchase.
     * @param listener The consume response listener.
     */
    @Override
    public void consumePurchaseAsync(
            @NonNull final ConsumeParams params,
            @NonNull final ConsumeResponseListener listener) {
        startServiceConnection(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                if (BillingResultUtil.isError(result)) {
                    // The token from params is passed back, so the listener can match the failure
                    // to its purchase just as it would with the library's own callback.
                    listener.onConsumeResponse(result, params.getPurchaseToken());
                    return;
                }

                if (billingClient == null) {
                    listener.onConsumeResponse(
                            BillingResults.CLIENT_NOT_READY, params.getPurchaseToken());
                    return;
                }

                billingClient.consumeAsync(params, listener);
            }
        });
    }

    /**
     * Acknowledges asynchronously a purchased item, in a synchronous manner.
     *
     * @param params Parameters to acknowledge a purchase.
     * @throws BillingException It occurs when the result code is not OK.
     * @throws InterruptedException It occurs when it's interrupted.
     */
    @Override
    @WorkerThread
    public void acknowledgePurchase(@NonNull final AcknowledgePurchaseParams params)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult<Void> blockingResult = new BlockingResult<>();

        acknowledgePurchaseAsync(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                blockingResult.complete(billingResult, null);
            }
        });

        blockingResult.await();
    }

    /**
     * Acknowledges asynchronously a purchased item.
     *
     * @param params Parameters to acknowledge a purchase.
     * @param listener The acknowledge purchase response listener.
     */
    @Override
    public void acknowledgePurchaseAsync(
            @NonNull final AcknowledgePurchaseParams params,
            @NonNull final AcknowledgePurchaseResponseListener listener) {
        startServiceConnection(new SetupCallback() {
            @Override
            public void onResult(@NonNull BillingResult result) {
                // No purchase data travels with an acknowledgement, so the error path passes on
                // only the setup result.
                if (BillingResultUtil.isError(result)) {
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }

                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(BillingResults.CLIENT_NOT_READY);
                    return;
                }

                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    @AnyThread
    private void startServiceConnection(@NonNull final SetupCallback callback) {
        log("Start service connection.");
        // Posting to the UI thread keeps connect on the same thread as startConnection and
        // endConnection, so connectionState and billingClient change on one thread while requests
        // may come from any thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connect(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        callback.onResult(billingResult);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Reconnection happens on the next request.
                    }
                });
            }
        });
    }

    @VisibleForTesting
    @UiThread
    void connect(@NonNull final BillingClientStateListener listener) {
        Validate.runningOnUiThread();
        log("Current connection state: " + connectionStateToString(connectionState));

        // There is no client before startConnection or after endConnection, so the caller is
        // answered at once instead of switching on the state.
        if (billingClient == null) {
            listener.onBillingSetupFinished(BillingResults.CLIENT_NOT_READY);
            return;
        }

        switch (connectionState) {
            case DISCONNECTED:
                log("Try connecting to a billing service.");
                // Set before startConnection, so requests that arrive while it is pending take the
                // CONNECTING branch and wait rather than opening a second connection.
                connectionState = CONNECTING;
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        log("Billing setup is finished. Response code: "
                                + billingResult.getResponseCode());

                        if (BillingResultUtil.isOk(billingResult)) {
                            log("Billing service connection succeeded.");
                            connectionState = CONNECTED;
                        } else {
                            log("Billing service connection failed.");
                            connectionState = DISCONNECTED;
                        }

                        // The version is read after every setup attempt, whether it succeeded or
                        // failed.
                        readBillingVersion();

                        // The listener is called only after the state and version are updated, so
                        // request callbacks see CONNECTED or DISCONNECTED, never CONNECTING.
                        listener.onBillingSetupFinished(billingResult);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        log("Billing service has been disconnected.");
                        // Returns to DISCONNECTED so that the next request reconnects through the
                        // first branch. The listener from startServiceConnection does nothing on
                        // this event.
                        connectionState = DISCONNECTED;
                        listener.onBillingServiceDisconnected();
                    }
                });
                break;

            // Polls until the pending setup changes the state. If setup fails, the state becomes
            // DISCONNECTED and the retry starts a new connection; if it succeeds, the retry gets
            // ALREADY_CONNECTED.
            case CONNECTING:
                log("Billing service is connecting.");

                // Try again after 10 millis
                postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(listener);
                    }
                }, 10L);
                break;

            case CONNECTED:
                log("Billing service is already connected.");
                // The original setup result is not replayed; later callers get the fixed
                // ALREADY_CONNECTED result. Their callbacks go on to the request only if
                // BillingResultUtil.isError treats that result as no error.
                listener.onBillingSetupFinished(BillingResults.ALREADY_CONNECTED);
                break;

            default:
                // Reaching this needs a non-null client while CLOSED, which startConnection and
                // endConnection never leave behind.
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    @NonNull
    private String connectionStateToString(int connectionState) {
        switch (connectionState) {
            case DISCONNECTED:
                return "DISCONNECTED";
            case CONNECTING:
                return "CONNECTING";
            case CONNECTED:
                return "CONNECTED";
            case CLOSED:
                return "CLOSED";
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    @VisibleForTesting
    @NonNull
    BillingClient createBillingClient() {
        // Builds BillingClient must be run on UI Thread.
        Validate.runningOnUiThread();

        // Registers this wrapper as the purchases listener, so library updates pass through
        // onPurchasesUpdated's filter before reaching purchasesListener. Pending purchases are
        // enabled on the builder.
        return BillingClient.newBuilder(appContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    @VisibleForTesting
    void readBillingVersion() {
        int version = UNKNOWN_VERSION;
        if (billingClient != null) {
            try {
                // The version is read by reflection on the client. Each of the three checked
                // failures is printed, and version stays UNKNOWN_VERSION.
                version = BillingClientReflector.getBillingApiVersion(billingClient);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        log("Billing version: " + version);

        // Overwrites any earlier value, so a failed read after a successful one resets it to
        // UNKNOWN_VERSION.
        billingVersion = version;
    }

    @VisibleForTesting
    void postOnUiThreadDelayed(@NonNull Runnable runnable, long delayMillis) {
        // The CONNECTING branch posts its 10 ms retry through this single method, so overriding it
        // changes how that retry is scheduled.
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayMillis);
    }

    // Debug logging is disabled.
    private static void log(@NonNull String message) {
    }

    /**
     * Receives the setup result from startServiceConnection; each request uses it to decide
     * whether to report an error or make its library call.
     */
    private interface SetupCallback {
        void onResult(@NonNull BillingResult result);
    }
}
