/*
 * Implements BillingClient over Amazon's PurchasingService, whose requests return nothing and
 * answer later through one registered PurchasingListener. Each async query first makes sure user
 * data is loaded, then adds a one-shot callback to the list for that request type and fires the
 * request. The listener then hands the matching response to every callback waiting in that list.
 * The blocking methods pass the async response to a BlockingResult holder and return what it
 * yields. User ID, marketplace and the loaded flag are cached from user data responses and reset
 * by dispose.
 */
package com.pridalio.android.iap.amazon.billing;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.amazon.util.AmazonIapUtils;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.Validate;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class BillingClientImpl implements BillingClient {
    private static final String TAG = "AmazonBillingClientImpl";

    @NonNull
    private final Context appContext;

    /**
     * Callbacks waiting for user data. CopyOnWriteArrayList lets each callback remove itself while
     * the listener is still iterating.
     */
    @NonNull
    private final List<ResponseCallback> userDataCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Responses are not matched to the request that caused them: every callback waiting here
     * receives the next product data response. The same holds for the other two lists.
     */
    @NonNull
    private final List<ResponseCallback> productDataCallbacks = new CopyOnWriteArrayList<>();

    @NonNull
    private final List<ResponseCallback> purchaseUpdatesCallbacks = new CopyOnWriteArrayList<>();

    /**
     * The single receiver for purchase responses. While null, purchase responses are only logged.
     */
    @Nullable
    private PurchaseCallback purchaseCallback;

    @Nullable
    private String userId;

    @Nullable
    private String marketplace;

    /**
     * True only after a user data response that had both a user ID and a marketplace. While false,
     * each async query requests user data again first.
     */
    private boolean isUserDataLoaded = false;

    BillingClientImpl(@NonNull Context appContext) {
        this.appContext = appContext;
    }

    /**
     * With cached user data the callback fires at once with SUCCESS. Otherwise it joins the
     * waiting list and a new getUserData request goes out. Concurrent callers can each send a
     * request, but all of them receive the first response that arrives.
     */
    private void queryUserDataAsync(@NonNull final ResponseCallback callback) {
        IapLog.d(TAG, "queryUserDataAsync()");

        if (isUserDataLoaded) {
            callback.onResponse(CommonResponses.SUCCESS);
            return;
        }

        userDataCallbacks.add(new ResponseCallback() {
            @Override
            public void onResponse(@NonNull BillingResponse response) {
                // Removing itself first makes the callback one-shot, so a later user data response
                // does not reach it.
                userDataCallbacks.remove(this);

                callback.onResponse(response);
            }
        });
        PurchasingService.getUserData();
    }

    @Override
    @UiThread
    public void startSetup(@NonNull SetupCallback callback) {
        IapLog.d(TAG, "startSetup()");
        Validate.runningOnUiThread();

        // Registering the listener here is what lets any later response reach the callback lists.
        PurchasingService.registerListener(appContext, purchasingListener);

        IapLog.d(TAG, "Amazon IAP IS_SANDBOX_MODE : " + AmazonIapUtils.isSandboxMode());

        // User data is requested here only for logging. Setup reports success without waiting, so
        // later queries may still find isUserDataLoaded false and fetch user data themselves.
        queryUserDataAsync(new ResponseCallback() {
            @Override
            public void onResponse(
                    @NonNull BillingResponse response) {
                IapLog.d(TAG, "startSetup queryUserDataAsync : " + response);
            }
        });

        callback.onSetupFinished(IapResult.newSuccess());
    }

    private void handleUserDataResponse(
            @NonNull BillingResponse.UserDataBillingResponse response) {
        IapLog.d(TAG, "handleUserDataResponse()");
        UserData userData = response.getUserData();
        // Any failure or missing field clears the cached values and the flag, so later queries ask
        // again instead of using stale data.
        if (BillingResponseUtil.isFailure(response)
                || userData == null
                || userData.getUserId() == null
                || userData.getMarketplace() == null) {
            userId = null;
            marketplace = null;
            isUserDataLoaded = false;
            return;
        }

        userId = userData.getUserId();
        marketplace = userData.getMarketplace();
        isUserDataLoaded = true;
    }

    @Override
    @NonNull
    public String getBillingApiVersion() {
        IapLog.d(TAG, "getBillingApiVersion()");
        // Returns a fixed string rather than asking the library.
        return "2.0.76.4";
    }

    @Override
    public void launchBillingFlow(@NonNull String sku) {
        IapLog.d(TAG, "launchBillingFlow()");
        // Skips the user data step. The result arrives in onPurchaseResponse and goes to
        // purchaseCallback.
        PurchasingService.purchase(sku);
    }

    @Override
    @WorkerThread
    @NonNull
    public List<Product> queryProductData(
            @NonNull List<String> skus) throws BillingException, InterruptedException {
        // Blocking wrapper over queryProductDataAsync. It refuses the UI thread because it waits
        // for the async response.
        Validate.runningNotOnUiThread();

        final BlockingResult.BlockingProductList blockingProductList = new BlockingResult.BlockingProductList();
        queryProductDataAsync(skus, new ResponseCallback() {
            @Override
            public void onResponse(
                    @NonNull BillingResponse response) {
                blockingProductList.setResult(response);
            }
        });

        return blockingProductList.getProducts();
    }

    @Override
    public void queryProductDataAsync(
            @NonNull final List<String> skus, @NonNull final ResponseCallback callback) {
        queryUserDataAsync(new ResponseCallback() {
            @Override
            public void onResponse(
                    @NonNull BillingResponse response) {
                // This checks the cached flag, not the response passed in, so any failed user data
                // lookup yields NOT_INITIALIZED whatever status it carried.
                if (!isUserDataLoaded) {
                    callback.onResponse(CommonResponses.NOT_INITIALIZED);
                    return;
                }

                productDataCallbacks.add(new ResponseCallback() {
                    @Override
                    public void onResponse(
                            @NonNull BillingResponse response) {
                        productDataCallbacks.remove(this);

                        callback.onResponse(response);
                    }
                });
                // Duplicate SKUs collapse in the set sent to the library; for example, [a, a, b]
                // requests {a, b}.
                PurchasingService.getProductData(new HashSet<>(skus));
            }
        });
    }

    @Override
    @WorkerThread
    public void notifyFulfillment(
            @Nullable String receiptId) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult.BlockingBillingResponse blockingResponse = new BlockingResult.BlockingBillingResponse();
        notifyFulfillmentAsync(receiptId, new ResponseCallback() {
            @Override
            public void onResponse(
                    @NonNull BillingResponse response) {
                blockingResponse.setResult(response);
            }
        });

        // The response itself is discarded; only the throwing side of getResponseOrThrow matters
        // here.
        blockingResponse.getResponseOrThrow();
    }

    @Override
    public void notifyFulfillmentAsync(
            @Nullable final String receiptId, @NonNull final ResponseCallback callback) {
        queryUserDataAsync(new ResponseCallback() {
            @Override
            public void onResponse(
                    @NonNull BillingResponse response) {
                if (!isUserDataLoaded) {
                    callback.onResponse(CommonResponses.NOT_INITIALIZED);
                    return;
                }

                // Checked after user data, so an uninitialized client reports NOT_INITIALIZED even
                // when the receipt ID is also empty.
                if (TextUtil.isEmpty(receiptId)) {
                    callback.onResponse(CommonResponses.NO_RECEIPT_ID);
                    return;
                }

                // This call gives no response here, so SUCCESS is reported right after the
                // notification is sent.
                PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
                callback.onResponse(CommonResponses.SUCCESS);
            }
        });
    }

    @Override
    @WorkerThread
    @NonNull
    public Pair<UserData, List<Receipt>> queryPurchaseUpdates() throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult.BlockingPurchaseUpdates purchaseUpdates = new BlockingResult.BlockingPurchaseUpdates();
        queryPurchaseUpdatesAsync(new ResponseCallback() {
            @Override
            public void onResponse(
                    @NonNull BillingResponse response) {
                purchaseUpdates.setResult(response);
            }
        });

        return purchaseUpdates.getUserDataAndReceipts();
    }

    @Override
    public void queryPurchaseUpdatesAsync(@NonNull final ResponseCallback callback) {
        queryUserDataAsync(new ResponseCallback() {
            @Override
            public void onResponse(
                    @NonNull BillingResponse response) {
                if (!isUserDataLoaded) {
                    callback.onResponse(CommonResponses.NOT_INITIALIZED);
                    return;
                }

                purchaseUpdatesCallbacks.add(new ResponseCallback() {
                    @Override
                    public void onResponse(
                            @NonNull BillingResponse response) {
                        purchaseUpdatesCallbacks.remove(this);

                        callback.onResponse(response);
                    }
                });
                // Passing true asks for the full purchase history rather than only changes since
                // the last request.
                PurchasingService.getPurchaseUpdates(true);
            }
        });
    }

    @Override
    public void setPurchaseCallback(@Nullable PurchaseCallback callback) {
        // Replaces any earlier callback; only one purchase receiver exists at a time.
        this.purchaseCallback = callback;
    }

    @Override
    @NonNull
    public String getUserId() throws BillingException {
        IapLog.d(TAG, "getUserId()");
        // Null until a successful user data response is handled, and null again after a failed one
        // or dispose.
        if (userId == null) {
            throw new BillingException(CommonResponses.NO_USER_ID);
        }

        return userId;
    }

    @Override
    @NonNull
    public String getMarketplace() throws BillingException {
        IapLog.d(TAG, "getMarketplace()");
        if (marketplace == null) {
            throw new BillingException(CommonResponses.NO_MARKETPLACE);
        }
        return marketplace;
    }

    @Override
    @UiThread
    public void dispose() {
        IapLog.d(TAG, "dispose()");
        Validate.runningOnUiThread();

        // Pending callbacks are dropped without being invoked.
        userDataCallbacks.clear();
        productDataCallbacks.clear();
        purchaseUpdatesCallbacks.clear();
        purchaseCallback = null;

        userId = null;
        marketplace = null;
        isUserDataLoaded = false;
    }

    /**
     * The single listener for every Amazon response. Each handler wraps the raw response in a
     * BillingResponse and passes it to the matching waiting callbacks.
     */
    private final PurchasingListener purchasingListener = new PurchasingListener() {
        @Override
        public void onUserDataResponse(UserDataResponse userDataResponse) {
            IapLog.d(TAG, "onUserDataResponse() " + userDataResponse);

            BillingResponse.UserDataBillingResponse response =
                    new BillingResponse.UserDataBillingResponse(userDataResponse);
            // The cache is updated before the callbacks run, so their isUserDataLoaded checks see
            // the new state.
            handleUserDataResponse(response);

            for (ResponseCallback callback : userDataCallbacks) {
                callback.onResponse(response);
            }
        }

        @Override
        public void onProductDataResponse(ProductDataResponse productDataResponse) {
            IapLog.d(TAG, "onProductDataResponse() " + productDataResponse);

            for (ResponseCallback callback : productDataCallbacks) {
                callback.onResponse(new BillingResponse.ProductDataBillingResponse(productDataResponse));
            }
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            IapLog.d(TAG, "onPurchaseResponse() " + purchaseResponse);
            // Purchase responses go to the one purchaseCallback, not to a list. With no callback
            // set, or a null response, they are dropped.
            if (purchaseResponse != null && purchaseCallback != null) {
                purchaseCallback.onResponse(new BillingResponse.PurchaseBillingResponse(purchaseResponse));
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            IapLog.d(TAG, "onPurchaseUpdatesResponse() " + purchaseUpdatesResponse);

            for (ResponseCallback callback : purchaseUpdatesCallbacks) {
                callback.onResponse(new BillingResponse.PurchaseUpdatesBillingResponse(purchaseUpdatesResponse));
            }
        }
    };
}
