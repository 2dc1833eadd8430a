/*
 * Wraps the Amazon store client with the checks, logging and error handling shared by every Amazon
 * purchase task. Subclasses run these steps in sequence. A typical purchase looks up the product,
 * checks it, fetches its details, reserves the purchase and then launches the purchase. Later it
 * verifies the purchase (reserved or unreserved), marks verification complete and consumes it.
 * Each wrapper calls the store, and on an IapException writes the debug log and the event logger
 * under its own action label, then rethrows the same exception. All state is final and set at
 * construction: the store, a task-wide action label, an optional user id and the event logger.
 */
package com.pridalio.android.iap.amazon.task;

import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.iap.amazon.transaction.BaseTransaction;
import com.pridalio.android.iap.amazon.transaction.ReservedTransaction;
import com.pridalio.android.iap.amazon.transaction.UnreservedTransaction;
import com.pridalio.android.iap.amazon.log.AmazonEventLogger;
import com.pridalio.android.iap.amazon.log.AmazonLogEvent;
import com.pridalio.android.iap.amazon.util.AmazonIapUtils;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.pridalio.android.iap.mobill.QueryProductDetailsParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;
import com.pridalio.android.iap.util.IapHelper;
import com.pridalio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AmazonIapTask<T> extends IapTask<T> {

    private static final String TAG = "AmazonIapTask";

    @NonNull
    private final AmazonIapClient store;

    /**
     * Label of the whole task, sent with every log entry next to the per-step action such as
     * RESERVE_PURCHASE, so entries from one task can be grouped.
     */
    @NonNull
    private final String actionName;

    /**
     * May be null; only getUserId rejects it, and the log calls pass it as is, so steps can log
     * before any user is known.
     */
    @Nullable
    private final String userId;

    @NonNull
    private final AmazonEventLogger logger;

    AmazonIapTask(@NonNull final AmazonIapClient store, @NonNull final String actionName,
                  @Nullable final String userId, @NonNull final AmazonEventLogger logger) {
        this.store = store;
        this.actionName = actionName;
        this.userId = userId;
        this.logger = logger;
    }

    AmazonIapTask(@NonNull final AmazonIapClient store, @NonNull final String actionName,
                  @Nullable final String userId) {
        // The logger is built by AmazonEventLogger.create from the same store the task uses.
        this(store, actionName, userId, AmazonEventLogger.create(store));
    }

    boolean isSupportedProductType(@NonNull final String productType) {
        return store.isSupportedProductType(productType);
    }

    @NonNull
    String[] getSupportedProductTypes() {
        return store.getSupportedProductTypes();
    }

    void checkProduct(@NonNull final IapProduct product) throws IapException {
        // Activation is checked before type, so an inactive product of an unsupported type fails
        // with the not-activated error.
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    @VisibleForTesting
    void checkProductActivated(@NonNull final IapProduct product) throws IapException {
        if (!product.isActivated()) {
            final IapException e = IapExceptions.newProductNotActivated(product.getProductId());
            // Only this check attaches the product to the log event; the type check below logs the
            // bare error.
            final AmazonLogEvent event = AmazonLogEvent.builder().withProduct(product).build();
            logError("CHECK_PRODUCT", e, event);
            throw e;
        }
    }

    void checkProductType(@NonNull final String productType) throws IapException {
        if (!isSupportedProductType(productType)) {
            final IapException e = IapExceptions.newProductTypeNotSupported(productType);
            logError("CHECK_PRODUCT", e);
            throw e;
        }
    }

    void checkUserId() throws IapException {
        // Called only for its throw; the returned id is dropped.
        getUserId();
    }

    @AnyThread
    @NonNull
    String getUserId() throws IapException {
        final String userId = this.userId;
        // A null or empty id, as TextUtil.isEmpty judges it, ends with the shared
        // USER_ID_NOT_REGISTERED exception, logged under CHECK_USER_ID before each throw.
        if (TextUtil.isEmpty(userId)) {
            final IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logError("CHECK_USER_ID", e);
            throw e;
        }
        return userId;
    }

    @UiThread
    void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        // The wrapper writes a failed setup to the event logger but forwards every result, success
        // or failure, to the caller's listener unchanged.
        store.startSetup(new IapClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull final IapResult result) {
                if (result.isSuccess()) {
                    IapLog.d(TAG, "Amazon setup was successful.");
                } else {
                    IapLog.d(TAG, "Failed to Amazon setup: " + result);
                    final IapException e = new IapException(result);
                    logError("SETUP", e);
                }
                listener.onSetupFinished(result);
            }
        });
    }

    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts() throws IapException {
        // The params carry the activated flag set to false; queryProduct below sends the same
        // params for its single-id lookup.
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();
        try {
            return store.queryProducts(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            logError("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull final String productId) throws IapException {
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();
        try {
            // The single-id lookup goes through store.queryCachedProduct, and only here is the
            // product id added to the error event.
            return store.queryCachedProduct(params, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            final AmazonLogEvent event = AmazonLogEvent.builder().withProductId(productId).build();
            logError("QUERY_PRODUCT", e, event);
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    Product queryProductDetails(@NonNull final IapProduct product) throws IapException {
        try {
            // The stored type string is mapped with AmazonIapUtils.toProductType before the lookup
            // by id.
            return store.getProduct(
                    AmazonIapUtils.toProductType(product.getProductType()), product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logError("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    List<Product> queryProductDetailsList(@NonNull final String productType,
                                          @NonNull final List<String> productIds) throws IapException {
        try {
            // Unlike queryProductDetails, the type string is passed to the store as given, without
            // mapping.
            return store.getProducts(productType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logError("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull final IapProduct product,
                                   @NonNull final Product productDetails,
                                   @NonNull final String countryCode,
                                   @Nullable final String developerPayload,
                                   @Nullable Map<String, String> extras) throws IapException {
        // Converts the store Product into IapProductDetails with the marketplace-based conversion,
        // then reserves with it.
        return reservePurchase(toProductDetails(product, productDetails), countryCode, developerPayload, extras);
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull final IapProductDetails productDetails,
                                   @NonNull final String countryCode,
                                   @Nullable final String developerPayload,
                                   @Nullable Map<String, String> extras) throws IapException {
        // The user id is checked first, so a missing id throws before the extras map is touched or
        // the store is called.
        final String userId = getUserId();
        // A non-null map from the caller is written into in place, so it must be mutable; null is
        // replaced with a new HashMap.
        if (extras == null) {
            extras = new HashMap<>();
        }
        final boolean isTestPurchase = AmazonIapUtils.isSandboxMode();
        // Stored as the string true or false from the sandbox check, overwriting any value the
        // caller put under isTestPurchase.
        extras.put("isTestPurchase", Boolean.toString(isTestPurchase));

        try {
            // The price goes out as a float that IapHelper derives from the micros amount, with
            // the currency code alongside; an IapException from building the params is caught and
            // logged under RESERVE_PURCHASE too.
            final ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductType(productDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(countryCode)
                    .setExtras(extras)
                    .build();
            final IapReservation reservation = store.reservePurchase(params);
            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());
            // The success entry carries the returned reservation, while the failure entry below
            // can only carry the product details.
            logInfo("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    AmazonLogEvent.builder().withReservation(reservation).build());
            return reservation;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);
            final AmazonLogEvent event = AmazonLogEvent.builder()
                    .withProductDetails(productDetails)
                    .build();
            logError("RESERVE_PURCHASE", e, event);
            throw e;
        }
    }

    @WorkerThread
    void launchPurchaseFlow(@NonNull final Product productDetails,
                            @NonNull final IapReservation reservation) {
        // Nothing is awaited: the reservation is handed to store.purchase and the method returns,
        // so the purchase outcome does not come back through it.
        final AmazonLogEvent event = AmazonLogEvent.builder().withReservation(reservation).build();
        logInfo("LAUNCH_PURCHASE", "Launch purchase flow(" + productDetails.getSku() + ").", event);
        store.purchase(reservation);
    }

    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull final AmazonIapClient.Purchase purchase, @NonNull final BaseTransaction transaction) throws IapException {
        // Dispatch is by the concrete transaction class; any other BaseTransaction ends in an
        // unchecked IllegalStateException, which catch blocks for IapException do not catch.
        if (transaction instanceof ReservedTransaction) {
            return verifyReservedPurchase(purchase, (ReservedTransaction) transaction);
        } else if (transaction instanceof UnreservedTransaction) {
            return verifyUnreservedPurchase(purchase, (UnreservedTransaction) transaction);
        } else {
            throw new IllegalStateException("Transaction could not be processed.");
        }
    }
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull final AmazonIapClient.Purchase purchase,
                                       @NonNull final ReservedTransaction request) throws IapException {
        final AmazonLogEvent event = AmazonLogEvent.builder().withPurchase(purchase).build();
        // The purchase JSON is built once and reused for the request and the success log.
        final String purchaseData = purchase.toJsonString();
        final HashMap<String, String> extras = new HashMap<>();
        // marketUserKey holds the user id taken from the store purchase, not the task's userId
        // field; the sandbox flag is added as in reservePurchase.
        extras.put("marketUserKey", purchase.getUserId());
        final boolean isTestPurchase = AmazonIapUtils.isSandboxMode();
        extras.put("isTestPurchase", Boolean.toString(isTestPurchase));
        // The payment sequence ties this verification to the earlier reservation; the params are
        // built outside the try, so only a failing store call is logged here.
        final ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPaymentSequence(request.getPaymentSequence())
                .setPurchaseData(purchaseData)
                .setExtras(extras)
                .build();
        try {
            final IapPurchase iapPurchase = store.verifyPurchase(params);
            IapLog.d(TAG, "Purchase verification was successful: " + purchaseData);
            logInfo("VERIFY_PURCHASE", "Purchase verification was successful.", event);
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e, event);
            throw e;
        }
    }

    // Unreserved 구매 검증
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull final AmazonIapClient.Purchase purchase,
                                       @NonNull final UnreservedTransaction transaction) throws IapException {
        // Without a reservation, the price, currency, user id and country code are sent with the
        // verification itself, taken from the transaction, the task and the store.
        final AmazonLogEvent event = AmazonLogEvent.builder().withPurchase(purchase).build();
        final HashMap<String, String> extras = new HashMap<>();
        extras.put("marketUserKey", purchase.getUserId());
        final boolean isTestPurchase = AmazonIapUtils.isSandboxMode();
        extras.put("isTestPurchase", Boolean.toString(isTestPurchase));
        // getUserId runs while the params are built, before the try, so a missing id fails under
        // CHECK_USER_ID and no VERIFY_PURCHASE error is logged.
        final UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPurchaseData(purchase.toJsonString())
                .setPrice(IapHelper.priceFloatValueOfMicros(transaction.getPriceAmountMicros()))
                .setPriceCurrencyCode(transaction.getPriceCurrencyCode())
                .setUserId(getUserId())
                .setCountryCode(store.getCountryCode())
                .setExtras(extras)
                .build();
        try {
            final IapPurchase iapPurchase = store.verifyPurchase(params);
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logInfo("VERIFY_PURCHASE", "Purchase verification was successful.", event);
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e, event);
            throw e;
        }
    }

    @WorkerThread
    void completeVerification(@NonNull final IapPurchase purchase) throws IapException {
        final AmazonLogEvent event = AmazonLogEvent.builder().withPurchase(purchase).build();
        // Marks the verified purchase as VERIFY_COMPLETED, identified only by its access token.
        final ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .build();
        try {
            store.changePurchaseStatus(params);
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());
            logInfo("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.",
                    event);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            logError("CHANGE_PURCHASE_STATUS", e, event);
            // Every failure is logged, but a result code of 104 is swallowed and the method
            // returns as if the change succeeded; any other code is rethrown.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    @WorkerThread
    void consumePurchase(@NonNull final AmazonIapClient.Purchase purchase) throws IapException {
        final AmazonLogEvent event = AmazonLogEvent.builder().withPurchase(purchase).build();
        try {
            // The purchase is consumed through store.fulfill.
            store.fulfill(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProductId());
            logInfo("CONSUME_PURCHASE", "Purchase consumption was successful.", event);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            logError("CONSUME_PURCHASE", e, event);
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases() throws IapException {
        // A missing user id throws before the query; the list is returned as the store gives it.
        final String userId = getUserId();
        final QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder(
        )
                .setUserId(userId)
                .build();
        try {
            final List<IapPurchase> purchases = store.queryConsumablePurchases(params);
            return purchases;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            logError("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    // 아마존스토어에서 구매 기록 쿼리하는 메소드 입니다.
    @WorkerThread
    @NonNull
    Pair<UserData, List<Receipt>> queryPurchaseUpdates() throws IapException {
        // There is no try block: a store failure propagates without an event-log entry, and only
        // success is debug-logged with the user data and receipts pair.
        final Pair<UserData, List<Receipt>> purchases = store.getPurchaseHistory();
        IapLog.d(TAG, "Query purchase updates was successful: " + purchases);
        return purchases;
    }

    /**
     * Uses the store's marketplace, whose locale the localized price is read in.
     */
    @NonNull
    IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull Product productDetails) throws IapException {
        return AmazonIapUtils.toProductDetails(product, productDetails, store.getMarketplace());
    }

    /**
     * Amazon answers product data for the marketplace of the signed-in user only.
     */
    @WorkerThread
    @NonNull
    List<String> getMarketplaces() throws IapException {
        // singletonList gives an immutable list with one entry, so callers must not add to it.
        return Collections.singletonList(store.getMarketplace());
    }

    /**
     * Asks the store for the products of each supported type; the store answers for the user's marketplace.
     */
    @WorkerThread
    @NonNull
    Collection<Product> requestProducts(@NonNull final String marketplace,
                                        @NonNull final List<String> productIds) throws IapException {
        // The marketplace argument only reaches this debug line; each store query below gets just
        // a type and the ids.
        IapLog.d(TAG, "Request products of marketplace " + marketplace + ": " + productIds);
        final List<Product> products = new ArrayList<>();
        // One request per supported type with the same id list, results appended in type order; a
        // failure for any type aborts the whole call after queryProductDetailsList logs it.
        for (String productType : getSupportedProductTypes()) {
            products.addAll(queryProductDetailsList(productType, productIds));
        }
        return products;
    }

    void logInfo(@NonNull String action, @NonNull String message) {
        // Both info overloads tag entries with the task's actionName and userId; the second adds a
        // structured event.
        logger.logInfo(actionName, action, message, userId);
    }

    void logInfo(@NonNull String action, @NonNull String message, @NonNull AmazonLogEvent event) {
        logger.logInfo(actionName, action, message, userId, event);
    }

    private void logError(@NonNull final String action, @NonNull final IapException e) {
        // The exception message becomes the log message, or an empty string when the exception has
        // none.
        logger.logError(actionName, action, TextUtil.emptyStringIfNull(e.getMessage()), userId, e);
    }

    void logError(@NonNull final String action, @NonNull final String message, @NonNull final IapException e) {
        // Lets the caller supply the message instead of taking the exception's.
        logger.logError(actionName, action, message, userId, e);
    }
    void logError(@NonNull final String action, @NonNull final IapException e, @NonNull final AmazonLogEvent event) {
        logger.logError(actionName, action, TextUtil.emptyStringIfNull(e.getMessage()), userId, e, event);
    }
}
