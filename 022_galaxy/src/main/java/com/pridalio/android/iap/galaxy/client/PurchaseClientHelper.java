/*
 * Wraps the Galaxy Store IapHelper so that callers can query owned purchases and product details,
 * and consume purchases, as blocking calls. Payment stays callback-based. The constructor reads
 * the operation mode and two dialog flags from the app's manifest meta-data and applies them to
 * the IapHelper. Each blocking method registers an SDK listener and then waits on a private lock
 * until the listener sets a done flag or timeoutMillis elapses. Timeouts, interruptions and
 * failing store results are turned into GalaxyStoreException. Store value objects are copied into
 * PurchaseItem and GalaxyProduct through their builders, and dispose releases the IapHelper on the
 * UI thread.
 */
package com.pridalio.android.iap.galaxy.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class helps the communication between the client and the Galaxy Store in-app purchase service.
 * These operations can be accessed synchronously.
 *
 */
public class PurchaseClientHelper {
    private static final String TAG = "PurchaseClientHelper";

    /**
     * Manifest meta-data keys.
     */
    private static final String OPERATION_MODE_KEY = "com.pridalio.sdk.iap.galaxy.operation_mode";
    private static final String ERROR_DIALOG_ENABLED_KEY = "com.pridalio.sdk.iap.galaxy.error_dialog_enabled";
    private static final String PURCHASE_SUCCESS_DIALOG_ENABLED_KEY = "com.pridalio.sdk.iap.galaxy.purchase_success_dialog_enabled";

    /**
     * Only these two exact strings change the mode. Any other meta-data string leaves the
     * IapHelper in whatever mode it already has.
     */
    private static final String OPERATION_MODE_TEST_VALUE = "OPERATION_MODE_TEST";
    private static final String OPERATION_MODE_TEST_FAILURE_VALUE = "OPERATION_MODE_TEST_FAILURE";

    /**
     * Time to wait for in-app billing operations to complete.
     */
    private final long timeoutMillis = 30000; // 30 sec

    /**
     * Used only inside the constructor, to obtain the IapHelper and to read manifest meta-data. No
     * other method reads it.
     */
    @NonNull
    private final Context context;
    /**
     * Obtained once from IapHelper.getInstance. Every query, payment, consume and dispose call
     * goes through this instance.
     */
    @NonNull
    private final IapHelper iapHelper;
    /**
     * Receives startPayment outcomes. The blocking methods report through return values and
     * exceptions instead.
     */
    @NonNull
    private final PaymentResultListener listener;

    /**
     * Read from meta-data in the constructor and passed to every startPayment call. It keeps its
     * default false when getInstance returned null or the key is absent.
     */
    private boolean purchaseSuccessDialogEnabled;

    /**
     * Invoked from the SDK payment callback, and invoked directly on the caller's thread when the
     * payment request is refused.
     */
    public interface PaymentResultListener {
        /**
         * The result object is built even when the payment succeeded, so callers must inspect it
         * rather than treat its presence as an error. The item is null when the store delivered no
         * PurchaseVo or the request was refused.
         */
        void onPaymentResult(@NonNull GalaxyStoreResult error, @Nullable PurchaseItem item);
    }

    /**
     * Create PurchaseClientHelper and configure the IapHelper from the manifest meta-data.
     *
     * @param context  context
     * @param listener callback
     */
    public PurchaseClientHelper(@NonNull final Context context, @NonNull final PaymentResultListener listener) {
        this.context = context;
        this.listener = listener;
        // When getInstance returns null, the whole configuration block below is skipped and no
        // meta-data is read.
        iapHelper = IapHelper.getInstance(this.context);

        if (iapHelper != null) {
            // readOperationMode gives null on a failed package lookup, a missing meta-data bundle
            // or a non-String value. The TextUtil check keeps equals from running on null.
            final String operationMode = readOperationMode(this.context);
            if (!TextUtil.isEmpty(operationMode)) {
                if (operationMode.equals(OPERATION_MODE_TEST_VALUE)) {
                    iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
                } else if (operationMode.equals(OPERATION_MODE_TEST_FAILURE_VALUE)) {
                    iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE);
                }
            }

            // The flag is always passed on, so an absent or false key turns error dialogs off
            // rather than leaving the IapHelper's prior setting.
            final boolean errorDialogEnabled = isErrorDialogEnabled(this.context);
            iapHelper.setShowErrorDialog(errorDialogEnabled);

            // Each of the three meta-data helpers calls getApplicationInfo on its own, so
            // construction performs three PackageManager lookups.
            this.purchaseSuccessDialogEnabled = isPurchaseSuccessDialogEnabled(this.context);
        }
    }

    /**
     * Returns true only when the meta-data bundle holds ERROR_DIALOG_ENABLED_KEY and
     * Bundle.getBoolean reads it as true. A failed package lookup, a missing bundle, a missing key
     * or a value of another type all give false.
     */
    private boolean isErrorDialogEnabled(@NonNull Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        if (applicationInfo.metaData == null) {
            return false;
        }

        if (applicationInfo.metaData.get(ERROR_DIALOG_ENABLED_KEY) == null) {
            return false;
        }

        return applicationInfo.metaData.getBoolean(ERROR_DIALOG_ENABLED_KEY);
    }

    /**
     * Same lookup as isErrorDialogEnabled, but for PURCHASE_SUCCESS_DIALOG_ENABLED_KEY, with the
     * same false results on every missing piece.
     */
    private boolean isPurchaseSuccessDialogEnabled(@NonNull Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        if (applicationInfo.metaData == null) {
            return false;
        }

        if (applicationInfo.metaData.get(PURCHASE_SUCCESS_DIALOG_ENABLED_KEY) == null) {
            return false;
        }

        return applicationInfo.metaData.getBoolean(PURCHASE_SUCCESS_DIALOG_ENABLED_KEY);
    }

    /**
     * Read the configured Operation Mode from the manifest meta-data.
     */
    @Nullable
    private String readOperationMode(@NonNull Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (applicationInfo.metaData == null) {
            return null;
        }
        // A manifest value that Android stores as a number or boolean is not a String here, so it
        // yields null and the operation mode stays unchanged.
        final Object value = applicationInfo.metaData.get(OPERATION_MODE_KEY);
        if (value instanceof String) {
            return String.valueOf(value);
        } else {
            return null;
        }
    }

    /**
     * Query to retrieve the item purchased by the user from Galaxy Store Server.
     *
     * @param itemType item type
     * @return List of {@link PurchaseItem}
     * @throws GalaxyStoreException occurs exception when query failure
     */
    @NonNull
    @WorkerThread
    public List<PurchaseItem> getOwnedItems(@NonNull final String itemType) throws GalaxyStoreException {
        // A fresh lock, done flag and result holders are made per call, so separate queries share
        // no state. The one-element arrays let the anonymous listener write back into these
        // effectively final locals.
        final Object lock = new Object();
        final List<PurchaseItem> resultItems = new ArrayList<>();
        final GalaxyStoreResult[] asyncQueryError = new GalaxyStoreResult[1];
        final boolean[] done = {false};

        // getOwnedList's boolean only says whether the request was accepted. The result arrives
        // later through the listener, which is why every write to the shared holders happens
        // inside synchronized(lock).
        final boolean requestResult = iapHelper.getOwnedList(itemType,
                new OnGetOwnedListListener() {
                    @Override
                    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedProducts) {
                        synchronized (lock) {
                            // An ErrorVo is recorded whether it signals success or failure. Only
                            // the isFailure check after the wait decides whether the call throws.
                            if (errorVo != null) {
                                asyncQueryError[0] = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                            } else {
                                asyncQueryError[0] = new GalaxyStoreResult(-9999, "Result is null.");
                            }

                            // A null list leaves resultItems empty. Owned products carry no
                            // orderId, image or download URL, verify URL, signature or reserved
                            // fields, so those stay null in each PurchaseItem.
                            if (ownedProducts != null) {
                                for (OwnedProductVo product : ownedProducts) {
                                    PurchaseItem purchaseItem = new PurchaseItem.Builder()
                                            .setProductId(product.getItemId())
                                            .setProductName(product.getItemName())
                                            .setPrice(product.getItemPrice())
                                            .setPriceString(product.getItemPriceString())
                                            .setCurrencyCode(product.getCurrencyCode())
                                            .setCurrencyUnit(product.getCurrencyUnit())
                                            .setItemDesc(product.getItemDesc())
                                            .setType(product.getType())
                                            .setConsumable(product.getIsConsumable())
                                            .setPaymentId(product.getPaymentId())
                                            .setPurchaseId(product.getPurchaseId())
                                            .setPurchaseDate(product.getPurchaseDate())
                                            .setPassThroughParam(product.getPassThroughParam())
                                            .setJsonString(product.getJsonString())
                                            .build();

                                    resultItems.add(purchaseItem);
                                }
                            }

                            // done is set before notifyAll under the same lock. This lets the
                            // waiting thread tell a real completion from a timed-out wait.
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }
                });

        // A refused request throws at once with -9999 instead of waiting out the 30 s timeout.
        if (!requestResult) {
            throw new GalaxyStoreException(new GalaxyStoreResult(-9999, "getOwnedList request failed"));
        }

        synchronized (lock) {
            try {
                // done is checked before waiting because the callback may already have run and
                // notified before this thread took the lock. Without the check that notification
                // would be lost and the call would sit out the whole timeout.
                if (!done[0]) {
                    lock.wait(timeoutMillis);
                }

                if (!done[0]) {
                    // The item type is prefixed to the message. For example, itemType "item" gives
                    // -1011 "item Query failure: Timed out after".
                    throw new GalaxyStoreException(new GalaxyStoreResult(-1011, itemType + " Query failure: Timed out after"));
                }

                // A recorded result is thrown only when it is a failure. A null ErrorVo is
                // recorded as -9999 "Result is null." and goes through the same check. Items
                // collected so far are then discarded.
                if (asyncQueryError[0] != null && asyncQueryError[0].isFailure()) {
                    throw new GalaxyStoreException(asyncQueryError[0]);
                }
            } catch (InterruptedException e) {
                // Interruption maps to -1009, and a null exception message becomes an empty
                // string.
                String errorMessage = (e.getMessage() == null ? "" : e.getMessage());
                throw new GalaxyStoreException(new GalaxyStoreResult(-1009, errorMessage));
            }
        }

        // Reached only when the recorded result was not a failure. The list may be empty.
        return resultItems;
    }

    /**
     * Starts the store payment flow without blocking. The outcome reaches the caller only through
     * the PaymentResultListener given at construction.
     */
    public void startPayment(@NonNull final PurchaseParams purchaseRequest) {
        final boolean requestResult = iapHelper.startPayment(
                purchaseRequest.productId(),
                purchaseRequest.developerPayload(),
                this.purchaseSuccessDialogEnabled,
                new OnPaymentListener() {
                    @Override
                    public void onPayment(ErrorVo errorVo, PurchaseVo purchase) {
                        GalaxyStoreResult error;
                        // A null ErrorVo becomes -9999 "Result is null." and is still delivered,
                        // together with whatever item was built from the PurchaseVo.
                        error = errorVo != null
                                ? new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString())
                                : new GalaxyStoreResult(-9999, "Result is null.");

                        PurchaseItem purchaseItem = null;
                        // Unlike getOwnedItems, this path also fills orderId, the image and
                        // download URLs, verifyUrl, udpSignature and both reserved fields.
                        if (purchase != null) {
                            purchaseItem = new PurchaseItem.Builder()
                                    .setProductId(purchase.getItemId())
                                    .setProductName(purchase.getItemName())
                                    .setPrice(purchase.getItemPrice())
                                    .setPriceString(purchase.getItemPriceString())
                                    .setCurrencyUnit(purchase.getCurrencyUnit())
                                    .setCurrencyCode(purchase.getCurrencyCode())
                                    .setItemDesc(purchase.getItemDesc())
                                    .setType(purchase.getType())
                                    .setConsumable(purchase.getIsConsumable())
                                    .setPaymentId(purchase.getPaymentId())
                                    .setPurchaseId(purchase.getPurchaseId())
                                    .setOrderId(purchase.getOrderId())
                                    .setPurchaseDate(purchase.getPurchaseDate())
                                    .setPassThroughParam(purchase.getPassThroughParam())
                                    .setItemImageUrl(purchase.getItemImageUrl())
                                    .setItemDownloadUrl(purchase.getItemDownloadUrl())
                                    .setVerifyUrl(purchase.getVerifyUrl())
                                    .setUdpSignature(purchase.getUdpSignature())
                                    .setReserved1(purchase.getReserved1())
                                    .setReserved2(purchase.getReserved2())
                                    .setJsonString(purchase.getJsonString())
                                    .build();
                        }

                        // The listener runs on whatever thread the SDK uses for onPayment.
                        listener.onPaymentResult(error, purchaseItem);
                    }
                });

        // On a refused request the listener is called synchronously, before startPayment returns,
        // with a -9999 result and a null item.
        if (!requestResult) {
            GalaxyStoreResult error = new GalaxyStoreResult(-9999, "startPayment request failed");
            listener.onPaymentResult(error, null);
        }
    }

    /**
     * Convert {@link ProductVo} to {@link GalaxyProduct}
     */
    private GalaxyProduct toProduct(@NonNull ProductVo productVo) {
        // getIsConsumable() is unboxed here, so a null value throws NullPointerException.
        // GalaxyProduct keeps no show dates, download URL or reserved fields; nothing reads them.
        return new GalaxyProduct.Builder()
                .setProductId(productVo.getItemId())
                .setProductName(productVo.getItemName())
                .setPrice(productVo.getItemPrice())
                .setPriceString(productVo.getItemPriceString())
                .setCurrencyUnit(productVo.getCurrencyUnit())
                .setCurrencyCode(productVo.getCurrencyCode())
                .setItemDesc(productVo.getItemDesc())
                .setProductType(productVo.getType())
                .setConsumable(productVo.getIsConsumable().booleanValue())
                .setIconUrl(productVo.getItemImageUrl())
                .build();
    }

    /**
     * Maps a store type to the label that getProducts compares with each ProductVo's getType().
     * "AUTO_RENEWABLE" and "CONSUMABLE_AUTO_RENEWABLE" give "subscription", while "CONSUMABLE" and
     * every other value give "item". A null type throws NullPointerException from the string
     * switch.
     */
    @NonNull
    private String toProductType(@NonNull String type) {
        switch (type) {
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return "subscription";
            case "CONSUMABLE":
            default:
                return "item";
        }
    }

    /**
     * Synchronously look up the details of specific IDs of items from the sales item list.
     *
     * @param itemType   item type
     * @param productIds list of productId
     * @return list of a products
     * @throws GalaxyStoreException occurs exception when query failure
     */
    @NonNull
    @WorkerThread
    public List<GalaxyProduct> getProducts(@NonNull final String itemType, @NonNull final List<String> productIds) throws GalaxyStoreException {
        final Object lock = new Object();
        final List<GalaxyProduct> resultList = new ArrayList<>();
        final GalaxyStoreResult[] asyncQueryError = new GalaxyStoreResult[1];
        final boolean[] done = {false};
        // Joins the IDs with commas. For example, ["a", "b"] builds "a,b," and the trim below
        // turns it into "a,b". An empty list stays "".
        final StringBuilder builder = new StringBuilder();

        for (String productId : productIds) {
            builder.append(productId);
            builder.append(",");
        }

        // The guard keeps setLength from receiving -1 when the list was empty.
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }

        // The label is computed once outside the callback. For example, itemType "CONSUMABLE"
        // yields "item", so only products whose type string is exactly "item" reach the result
        // list.
        final String productType = toProductType(itemType);
        iapHelper.getProductsDetails(builder.toString(),
                new OnGetProductsDetailsListener() {
                    @Override
                    public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> products) {
                        synchronized (lock) {
                            if (errorVo != null) {
                                asyncQueryError[0] = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                            } else {
                                asyncQueryError[0] = new GalaxyStoreResult(-9999, "Result is null.");
                            }

                            if (products != null && !products.isEmpty()) {
                                for (ProductVo productVo : products) {
                                    final String type = productVo.getType();
                                    // Products whose type does not match are dropped silently
                                    // rather than reported.
                                    if (productType.equals(type)) {
                                        resultList.add(toProduct(productVo));
                                    }
                                }
                            }

                            done[0] = true;
                            // Only the calling thread ever waits on this local lock, so notify
                            // wakes the same single waiter that notifyAll would.
                            lock.notify();
                        }
                    }
                });

        synchronized (lock) {
            try {
                if (!done[0]) {
                    lock.wait(timeoutMillis);
                }

                if (!done[0]) {
                    // Timeouts and interruptions map to the same -1011 and -1009 results as in
                    // getOwnedItems.
                    throw new GalaxyStoreException(new GalaxyStoreResult(-1011, itemType + " Query failure: Timed out after"));
                }

                if (asyncQueryError[0] != null && asyncQueryError[0].isFailure()) {
                    throw new GalaxyStoreException(asyncQueryError[0]);
                }
            } catch (InterruptedException e) {
                String errorMessage = (e.getMessage() == null ? "" : e.getMessage());
                throw new GalaxyStoreException(new GalaxyStoreResult(-1009, errorMessage));
            }
        }

        return resultList;
    }

    /**
     * Try to consume the consumable product.
     * Call this method in a background thread.
     *
     * @param purchaseItem {@link PurchaseItem}
     * @throws GalaxyStoreException occurs exception when consume failure
     */
    @WorkerThread
    public void consumePurchase(@NonNull final PurchaseItem purchaseItem) throws GalaxyStoreException {
        log("Consume purchase.");
        // The call can block for up to timeoutMillis, so the thread is checked through Validate
        // before any request is sent.
        Validate.runningNotOnUiThread();

        final Object lock = new Object();
        final GalaxyStoreResult[] asyncQueryError = new GalaxyStoreResult[1];
        final boolean[] done = {false};

        // Consumption is requested by purchaseId alone. No other field of the PurchaseItem is
        // read.
        final boolean requestResult = iapHelper.consumePurchasedItems(purchaseItem.getPurchaseId(), new OnConsumePurchasedItemsListener() {
            @Override
            public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> purchasedItems) {
                synchronized (lock) {
                    if (errorVo != null) {
                        asyncQueryError[0] = new GalaxyStoreResult(errorVo.getErrorCode(), errorVo.getErrorString());
                    } else {
                        asyncQueryError[0] = new GalaxyStoreResult(-9999, "Result is null.");
                    }

                    // Only the first ConsumeVo is inspected, and a null or empty list leaves the
                    // ErrorVo-based result in place.
                    if (purchasedItems != null) {
                        if (!purchasedItems.isEmpty()) {
                            ConsumeVo consumeVo = purchasedItems.get(0);
                            // Status codes 0 and 4 keep the recorded result. Any other code
                            // replaces it with -9999 and "code:statusString", so status 2 with
                            // text "x" gives "2:x".
                            if (consumeVo.getStatusCode() != 0 && consumeVo.getStatusCode() != 4) {
                                asyncQueryError[0] = new GalaxyStoreResult(-9999, consumeVo.getStatusCode() + ":" + consumeVo.getStatusString());
                            }
                        }
                    }

                    done[0] = true;
                    lock.notifyAll();
                }
            }
        });

        // A refused request throws at once instead of waiting for a callback.
        if (!requestResult) {
            throw new GalaxyStoreException(new GalaxyStoreResult(-9999, "consumePurchasedItems request failed"));
        }

        synchronized (lock) {
            try {
                if (!done[0]) {
                    lock.wait(timeoutMillis);
                }

                if (!done[0]) {
                    // Unlike the two queries, this timeout message carries no item type.
                    throw new GalaxyStoreException(new GalaxyStoreResult(-1011, "consume purchase failure: Timed out after"));
                }

                // Both a failing ErrorVo and a rejected status code surface through this one
                // check. Returning normally is the only success signal.
                if (asyncQueryError[0] != null && asyncQueryError[0].isFailure()) {
                    throw new GalaxyStoreException(asyncQueryError[0]);
                }
            } catch (InterruptedException e) {
                String errorMessage = (e.getMessage() == null ? "" : e.getMessage());
                throw new GalaxyStoreException(new GalaxyStoreResult(-1009, errorMessage));
            }
        }
    }

    private static void log(@NonNull final String message) {
    }

    /**
     * Dispose the underlying IapHelper.
     */
    @UiThread
    public void dispose() {
        log("Disposing the purchase client.");
        // dispose checks through Validate that it runs on the UI thread before it releases the
        // IapHelper.
        Validate.runningOnUiThread();
        iapHelper.dispose();
    }
}
