package com.pridalio.android.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nhnent.mobill.api.core.InAppConfigurationManager;
import com.nhnent.mobill.api.core.InAppServer;
import com.nhnent.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * InAppPurchase over the IAP core: the registered app id, market id and server phase make the
 * core's store service (IapServices.newService), which is set up once and kept while they stay the
 * same; the registered user id is the service's user. Items are the core's product details
 * (itemSeq = product sequence), a purchase is the core's purchase flow, unconsumed purchases its
 * consumable purchases, which the store service lists after finishing the incomplete ones. Callbacks
 * run on the main thread.
 */
class InAppPurchaseImpl implements InAppPurchase, IapService.PurchasesUpdatedListener {
    private static final String TAG = "InAppPurchase";

    private interface ServiceTask {
        void run(IapService service);

        void fail(InAppPurchaseException exception);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<ServiceTask> mWaitingForSetup = new ArrayList<>();

    private IapService mService;
    private String mServiceKey;
    private boolean mSetupFinished;

    private PurchaseCallback mPurchaseCallback;
    private long mPurchaseItemSeq;

    private static InAppConfigurationManager config() {
        return InAppConfigurationManager.getInstance();
    }

    @Override
    public void registerServerPhase(InAppServer serverPhase) {
        config().setServerPhase(serverPhase);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        config().setDebugMode(isDebug);
    }

    @Override
    public void registerAppId(long appId) {
        config().setAppId(appId);
    }

    @Override
    public void registerMarketId(String marketId) {
        config().setMarketId(marketId);
    }

    @Override
    public void registerUserId(String userId) {
        config().setUserId(userId);
    }

    private void debug(String message) {
        if (config().isDebugMode()) {
            Log.d(TAG, message);
        }
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Runs the task with a set-up store service for the registered configuration.
     */
    private void withService(final Activity activity, final ServiceTask task) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InAppConfigurationManager config = config();
                if (config.getAppId() == 0 || TextUtils.isEmpty(config.getMarketId())) {
                    task.fail(new InAppPurchaseException(InAppExceptionType.INAPP_NOT_INITIALIZED));
                    return;
                }

                String key = config.getAppId() + "/" + config.getMarketId() + "/" + config.getServerPhase();
                if (mService != null && !key.equals(mServiceKey)) {
                    mService.dispose();
                    mService = null;
                }

                if (mService == null) {
                    // Gamebase's market id of OneStore is "TS"; the IAP core names that store ONESTORE.
                    IapConfiguration configuration = IapConfiguration.newBuilder(activity.getApplicationContext())
                            .setAppKey(String.valueOf(config.getAppId()))
                            .setStoreCode("TS".equals(config.getMarketId()) ? IapStoreCode.ONE_STORE : config.getMarketId())
                            .setServiceZone(config.getServerPhase().getServiceZone())
                            .setPurchasesUpdatedListener(InAppPurchaseImpl.this)
                            .build();
                    try {
                        mService = IapServices.newService(configuration);
                    } catch (IllegalArgumentException e) {
                        task.fail(new InAppPurchaseException(InAppExceptionType.INAPP_MARKET_NOT_SUPPORTED.getErrorCode(), e.getMessage()));
                        return;
                    }
                    debug("Store service for " + key);
                    mServiceKey = key;
                    mSetupFinished = false;
                    mWaitingForSetup.add(task);
                    mService.setUserId(config.getUserId());
                    final IapService service = mService;
                    service.startSetup(new IapService.SetupFinishedListener() {
                        @Override
                        public void onSetupFinished(IapResult result) {
                            onServiceSetupFinished(service, result);
                        }
                    });
                } else if (!mSetupFinished) {
                    mWaitingForSetup.add(task);
                } else {
                    mService.setUserId(config.getUserId());
                    task.run(mService);
                }
            }
        });
    }

    private void onServiceSetupFinished(IapService service, IapResult result) {
        debug("Setup finished: " + result);
        if (service != mService) {
            return;
        }
        List<ServiceTask> waiting = new ArrayList<>(mWaitingForSetup);
        mWaitingForSetup.clear();
        if (result.isSuccess()) {
            mSetupFinished = true;
            for (ServiceTask task : waiting) {
                task.run(service);
            }
        } else {
            // The next request sets the store up again.
            mService.dispose();
            mService = null;
            for (ServiceTask task : waiting) {
                task.fail(toException(result));
            }
        }
    }

    private static InAppPurchaseException toException(IapResult result) {
        return new InAppPurchaseException(InAppExceptionType.valueOf(result.getCode()).getErrorCode(), result.getMessage());
    }

    private static long parseSeq(String sequence, long fallback) {
        try {
            return Long.parseLong(sequence);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject toReceipt(IapPurchase purchase, long fallbackItemSeq) throws JSONException {
        return new JSONObject()
                .put("itemSeq", parseSeq(purchase.getProductSeq(), fallbackItemSeq))
                .put("price", purchase.getPrice())
                .put("currency", purchase.getPriceCurrencyCode())
                .put("purchaseToken", purchase.getAccessToken())
                .put("paymentSeq", purchase.getPaymentSequence());
    }

    private static JSONArray toReceipts(List<IapPurchase> purchases) throws JSONException {
        JSONArray receipts = new JSONArray();
        if (purchases != null) {
            for (IapPurchase purchase : purchases) {
                receipts.put(toReceipt(purchase, 0));
            }
        }
        return receipts;
    }

    private static JSONObject toItem(IapProduct product) throws JSONException {
        JSONObject item = new JSONObject()
                .put("itemSeq", parseSeq(product.getProductSequence(), 0))
                .put("itemName", product.getProductTitle())
                .put("marketItemId", product.getProductId());
        if (product instanceof IapProductDetails) {
            IapProductDetails details = (IapProductDetails) product;
            item.put("price", details.getPrice()).put("currency", details.getPriceCurrencyCode());
        }
        return item;
    }

    @Override
    public void requestPurchase(final Activity activity, final long itemSeq, final PurchaseCallback callback) {
        withService(activity, new ServiceTask() {
            @Override
            public void run(final IapService service) {
                service.queryProductDetails(activity, new IapService.ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(IapResult result, List<IapProductDetails> details,
                                                         List<IapProduct> notInStore) {
                        if (!result.isSuccess()) {
                            callback.onCallback(null, toException(result));
                            return;
                        }
                        IapProductDetails product = null;
                        if (details != null) {
                            for (IapProductDetails candidate : details) {
                                if (String.valueOf(itemSeq).equals(candidate.getProductSequence())) {
                                    product = candidate;
                                    break;
                                }
                            }
                        }
                        if (product == null) {
                            callback.onCallback(null, new InAppPurchaseException(
                                    InAppExceptionType.INAPP_ITEM_UNAVAILABLE.getErrorCode(),
                                    "No purchasable item with itemSeq " + itemSeq));
                            return;
                        }
                        if (mPurchaseCallback != null) {
                            callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.INAPP_PURCHASE_IN_PROGRESS));
                            return;
                        }
                        mPurchaseCallback = callback;
                        mPurchaseItemSeq = itemSeq;
                        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder()
                                .setProductId(product.getProductId())
                                .build());
                    }
                });
            }

            @Override
            public void fail(InAppPurchaseException exception) {
                callback.onCallback(null, exception);
            }
        });
    }

    /**
     * The outcome of the purchase flow started by requestPurchase.
     */
    @Override
    public void onPurchasesUpdated(final List<IapPurchaseResult> purchaseResults) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (IapPurchaseResult purchaseResult : purchaseResults) {
                    PurchaseCallback callback = mPurchaseCallback;
                    mPurchaseCallback = null;
                    if (callback == null) {
                        debug("Purchase update without a request: " + purchaseResult);
                        continue;
                    }
                    if (!purchaseResult.isSuccess() || purchaseResult.getPurchase() == null) {
                        callback.onCallback(null, toException(purchaseResult.getResult()));
                        continue;
                    }
                    try {
                        callback.onCallback(toReceipt(purchaseResult.getPurchase(), mPurchaseItemSeq), null);
                    } catch (JSONException e) {
                        callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.INAPP_ERROR.getErrorCode(), e.getMessage()));
                    }
                }
            }
        });
    }

    private void queryConsumables(final Activity activity, final IapService service, final PurchaseListCallback callback) {
        service.queryConsumablePurchases(activity, new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(IapResult result, List<IapPurchase> purchases) {
                if (!result.isSuccess()) {
                    callback.onCallback(null, toException(result));
                    return;
                }
                try {
                    callback.onCallback(toReceipts(purchases), null);
                } catch (JSONException e) {
                    callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.INAPP_ERROR.getErrorCode(), e.getMessage()));
                }
            }
        });
    }

    @Override
    public void queryPurchases(final Activity activity, final PurchaseListCallback callback) {
        withService(activity, new ServiceTask() {
            @Override
            public void run(IapService service) {
                queryConsumables(activity, service, callback);
            }

            @Override
            public void fail(InAppPurchaseException exception) {
                callback.onCallback(null, exception);
            }
        });
    }

    @Override
    public void processesIncompletePurchases(final Activity activity, final IncompletePurchasesCallback callback) {
        withService(activity, new ServiceTask() {
            @Override
            public void run(IapService service) {
                // The store service finishes the user's purchases that were paid but not completed
                // before it lists the consumable ones.
                queryConsumables(activity, service, new PurchaseListCallback() {
                    @Override
                    public void onCallback(JSONArray result, InAppPurchaseException exception) {
                        if (exception != null) {
                            callback.onCallback(null, exception);
                            return;
                        }
                        try {
                            callback.onCallback(new JSONObject()
                                    .put("successList", result)
                                    .put("failList", new JSONArray()), null);
                        } catch (JSONException e) {
                            callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.INAPP_ERROR.getErrorCode(), e.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void fail(InAppPurchaseException exception) {
                callback.onCallback(null, exception);
            }
        });
    }

    private void queryItems(final Activity activity, final boolean includeNotInStore, final ItemListCallback callback) {
        withService(activity, new ServiceTask() {
            @Override
            public void run(IapService service) {
                service.queryProductDetails(activity, new IapService.ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(IapResult result, List<IapProductDetails> details,
                                                         List<IapProduct> notInStore) {
                        if (!result.isSuccess()) {
                            callback.onCallback(null, toException(result));
                            return;
                        }
                        try {
                            JSONArray items = new JSONArray();
                            if (details != null) {
                                for (IapProductDetails product : details) {
                                    items.put(toItem(product));
                                }
                            }
                            if (includeNotInStore && notInStore != null) {
                                for (IapProduct product : notInStore) {
                                    items.put(toItem(product));
                                }
                            }
                            callback.onCallback(items, null);
                        } catch (JSONException e) {
                            callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.INAPP_ERROR.getErrorCode(), e.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void fail(InAppPurchaseException exception) {
                callback.onCallback(null, exception);
            }
        });
    }

    @Override
    public void queryItems(Activity activity, ItemListCallback callback) {
        queryItems(activity, false, callback);
    }

    @Override
    public void queryTCConsoleItems(Activity activity, ItemListCallback callback) {
        queryItems(activity, true, callback);
    }
}
