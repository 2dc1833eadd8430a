package com.pridalio.android.iap.huawei.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.huawei.hms.iap.entity.ProductInfo;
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
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.billing.Purchase;
import com.pridalio.android.iap.huawei.log.IapLogger;
import com.pridalio.android.iap.huawei.log.LogParams;
import com.pridalio.android.iap.huawei.model.ProductBase;
import com.pridalio.android.iap.huawei.model.PurchaseDetails;
import com.pridalio.android.iap.huawei.model.PaymentProduct;
import com.pridalio.android.iap.huawei.util.PurchaseHelper;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.pridalio.android.iap.mobill.QueryProductDetailsParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;
import com.pridalio.android.iap.util.IapHelper;
import com.pridalio.android.util.TextUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An abstract base class for all asynchronous operation units in the Huawei In-App Purchases package.
 * The class operates on non-UI threads unless explicitly called out.
 *
 * @param <T> The return type of the task operation
 */
abstract class HuaweiIapTask<T> extends IapTask<T> {
    private static final String TAG = "HuaweiIapTask";

    @NonNull
    private final HuaweiIapClient client;
    @NonNull
    private final IapLogger eventLogger;
    @NonNull
    private final String taskName;
    @Nullable
    private final String userId;

    /**
     * Lets the event logger be injected; the other constructor builds one from the client.
     */
    HuaweiIapTask(@NonNull HuaweiIapClient client, @NonNull IapLogger eventLogger, @NonNull String taskName,
                  @Nullable String userId) {
        this.client = client;
        this.eventLogger = eventLogger;
        this.taskName = taskName;
        this.userId = userId;
    }

    /**
     * The constructor
     *
     * @param client The {@link HuaweiIapClient} instance from which to execute the task
     * @param taskName The name that indicates the task type
     * @param userId The current user ID
     */
    HuaweiIapTask(@NonNull HuaweiIapClient client, @NonNull String taskName, @Nullable String userId) {
        // Uses the default logger created from the same client that runs the task.
        this(client, IapLogger.create(client), taskName, userId);
    }

    /**
     * Returns whether the given product type is supported.
     *
     * @param productType The product type to check
     * @return {@code true} if the product type is available, {@code false} otherwise
     */
    boolean isProductTypeSupported(@NonNull String productType) {
        return client.isSupportedProductType(productType);
    }

    /**
     * Returns a list of product types available for in-app purchase.
     *
     * @return A string array containing the product types
     */
    @NonNull
    String[] getSupportedProductTypes() {
        return client.getSupportedProductTypes();
    }

    /**
     * Returns the app key of the Toast Console.
     *
     * @return The app key in String format
     */
    @NonNull
    String getAppKey() {
        return client.getAppKey();
    }

    /**
     * Returns the current user ID.
     *
     * @return The current user ID
     */
    @Nullable
    private String getUserId() {
        return userId;
    }

    /**
     * Verifies and returns the current user ID.
     *
     * @return The current user ID
     * @throws IapException if the user id is {@code null}
     */
    @NonNull
    String requireUserId() throws IapException {
        // A missing user ID is logged as CHECK_USER_ID before the exception leaves, so every
        // caller gets the log entry without logging it again.
        if (userId == null) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logError("CHECK_USER_ID", e);
            throw e;
        }

        return userId;
    }

    /**
     * Verifies the current user ID.
     *
     * @throws IapException if the user id is {@code null}
     */
    void validateUserId() throws IapException {
        // Same check as requireUserId, used when only the failure matters and the ID itself is not
        // needed.
        requireUserId();
    }

    // Toast IAP utility

    /**
     * Verifies if the product is activated.
     *
     * @param product The target product
     * @throws IapException if the product is not activated
     */
    private void checkProductActivated(@NonNull IapProduct product) throws IapException {
        // Inactive products are rejected and logged with the product attached, so the log shows
        // which product failed.
        if (!product.isActivated()) {
            IapException e = IapExceptions.newProductNotActivated(product.getProductId());
            logError("CHECK_PRODUCT", e, LogParams.builder().setProduct(product).build());
            throw e;
        }
    }

    /**
     * Verifies if the product type is supported.
     *
     * @param productType The product type
     * @throws IapException if the product type is not supported
     */
    void checkProductType(@NonNull String productType) throws IapException {
        if (!isProductTypeSupported(productType)) {
            IapException e = IapExceptions.newProductTypeNotSupported(productType);
            logError("CHECK_PRODUCT", e);
            throw e;
        }
    }

    /**
     * Verifies if the given product type is supported and the product is activated.
     *
     * @param product The target product
     * @throws IapException if the product type is not supported or the product is not activated
     */
    void checkProduct(@NonNull IapProduct product) throws IapException {
        // Activation is checked first, so a product that is both inactive and of an unsupported
        // type reports "not activated".
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    // IAP operations

    /**
     * Initializes the Huawei In-App Purchases package.
     * This method must be called on UI thread.
     *
     * @param listener The listener that will be notified when setup is complete
     */
    @UiThread
    void setup(@NonNull final IapService.SetupFinishedListener listener) {
        // Must run on the UI thread. The listener is called on success and on failure alike; a
        // failure is only logged here, never thrown.
        client.startSetup(new IapClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.d(TAG, "Huawei setup was successful.");
                } else {
                    IapLog.d(TAG, "Failed to Huawei setup: " + result);
                    IapException e = new IapException(result);
                    logError("SETUP", e);
                }

                // Forwards the original result unchanged, so callers see the client's own result
                // code.
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Queries a list of products registered in Toast Console.
     *
     * @return The {@link IapProduct} list
     * @throws IapException if data could not be read from the server due to a network or server error
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryAllProducts() throws IapException {
        // Activation is checked later on the returned product by checkProduct.
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setActivated(false).build();
        try {
            return client.queryProducts(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list.", e);
            logError("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    /**
     * Queries product details registered in Toast Console.
     *
     * @param productId The product ID to query details for
     * @return The {@link IapProduct} instance
     * @throws IapException if data could not be read from the server due to a network or server error
     */
    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setActivated(false).build();
        try {
            // Reads through the client's product cache, so repeated purchase launches do not
            // always go to the server.
            return client.queryCachedProduct(params, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logError("QUERY_PRODUCT", e, LogParams.builder().setProductId(productId).build());
            throw e;
        }
    }

    /**
     * Queries Huawei product details for the given product IDs.
     *
     * @param productType The price type of the products
     * @param productIds A list of product IDs
     * @return A list of {@link ProductInfo} instances
     * @throws IapException if data could not be read from the server due to a network or server error
     */
    @WorkerThread
    @NonNull
    List<ProductInfo> queryProductDetailsList(int productType, @NonNull List<String> productIds)
            throws IapException {
        try {
            return client.queryProducts(productType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logError("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * Queries product details
     *
     * @param product The target product
     * @return The {@link ProductInfo} instance
     * @throws IapException if data could not be read from the server due to a network or server error
     */
    @WorkerThread
    @NonNull
    ProductInfo queryProductDetails(final @NonNull IapProduct product) throws IapException {
        try {
            // Toast product types are mapped to the Huawei price type before the query; a single
            // product ID is queried.
            return client.queryProduct(PurchaseHelper.toProductType(product.getProductType()),
                    product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logError("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * Queries a list of {@link Purchase} for the given price type.
     *
     * @param type The price type of the purchases
     * @return A list of {@link Purchase} instances
     * @throws IapException if data could not be read from the server due to a network or server error
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(int type) throws IapException {
        try {
            return client.queryPurchases(type);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            logError("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Reserves a purchase.
     *
     * @param product The product for purchasing
     * @param productDetails The Huawei details data of the product
     * @param developerPayload The payment token managed by the developer
     * @param extras Data reserved for internal processing
     * @return The reserved product instance
     * @throws IapException if the product ID is invalid or a network error occurs
     */
    @WorkerThread
    @NonNull
    IapReservation reserve(final @NonNull IapProduct product, final @NonNull ProductInfo productDetails,
                           final @Nullable String developerPayload, final @Nullable Map<String, String> extras)
            throws IapException {
        // Merges the Toast product with the Huawei price data so the reservation carries the store
        // price and currency.
        return reserve(PurchaseHelper.toProductDetails(product, productDetails),
                developerPayload, extras);
    }

    /**
     * Reserves a purchase.
     *
     * @param details The details data of a product for purchasing
     * @param developerPayload The payment token managed by the developer
     * @param extras Data reserved for internal processing
     * @return The reserved product instance
     * @throws IapException if the product ID is invalid or a network error occurs
     */
    @WorkerThread
    @NonNull
    private IapReservation reserve(final @NonNull IapProductDetails details,
                                   final @Nullable String developerPayload, final @Nullable Map<String, String> extras)
            throws IapException {
        // Runs before any network call, so a missing user ID fails without creating a reservation.
        final String requiredUserId = requireUserId();

        try {
            // Price amounts are in micros (millionths of a currency unit) and are sent as a float
            // price, for example 1990000 micros as 1.99.
            final ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(details.getProductId())
                    .setProductType(details.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(details.getPriceAmountMicros()))
                    .setPriceCurrencyCode(details.getPriceCurrencyCode())
                    .setUserId(requiredUserId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(client.getCountryCode())
                    .setExtras(extras)
                    .build();
            final IapReservation reservation = client.reservePurchase(params);

            IapLog.d(TAG, "Purchase reservation was successful: " + details.getProductId());
            // Logged only after the server returns a reservation, with the reservation attached
            // for tracing.
            logEvent("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    LogParams.builder().setReservation(reservation).build());
            return reservation;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);
            logError("RESERVE_PURCHASE", e, LogParams.builder().setProductDetails(Collections.singletonList(details)).build());
            throw e;
        }
    }

    /**
     * Launches the purchase flow for an item.
     *
     * @param activity The current activity
     * @param productDetails The details data of a product for purchasing
     * @param reservation The reserved product instance
     * @throws IapException if the product ID is invalid or a network error occurs
     */
    void launchPurchaseFlow(final @NonNull Activity activity, final @NonNull ProductInfo productDetails,
                            final @NonNull IapReservation reservation) throws IapException {
        // The same log parameters are used for the launch event and any launch error, so both
        // entries share the reservation.
        final LogParams logParams = LogParams.builder().setReservation(reservation).build();
        logEvent("LAUNCH_PURCHASE", "Launch purchase flow(" + productDetails.getProductId() + ").", logParams);

        // Carries only type, ID and payment sequence; the payment sequence is what
        // verifyReservedPurchase later sends to tie the purchase to its reservation.
        final PaymentProduct product = PaymentProduct.builder()
                .setProductType(reservation.getProductType())
                .setProductId(reservation.getProductId())
                .setPaymentSequence(reservation.getPaymentSeq())
                .build();

        try {
            client.purchase(activity, productDetails, product);
        } catch (IapException e) {
            logError("LAUNCH_PURCHASE", e, logParams);
            throw e;
        }
    }

    /**
     * Verifies a reserved purchase.
     *
     * @param purchase The {@link Purchase} object to verify
     * @param product The reserved product instance
     * @return The verified purchase
     * @throws IapException if the product ID is invalid or a network error occurs
     */
    @WorkerThread
    @NonNull
    private IapPurchase verifyReservedPurchase(final @NonNull Purchase purchase,
                                               final @NonNull PaymentProduct product) throws IapException {
        final LogParams logParams = LogParams.builder().setReceipt(purchase).build();

        try {
            // The payment sequence comes from the reservation, not from the store purchase, so
            // verification is matched against the reservation.
            final ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                    .setProductId(purchase.getProductId())
                    .setPaymentSequence(product.getPaymentSequence())
                    .setPurchaseData(purchase.getPurchaseData())
                    .setPurchaseSignature(purchase.getSignatureData())
                    .build();
            final IapPurchase verifiedPurchase = client.verifyPurchase(params);

            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEvent("VERIFY_PURCHASE", "Purchase verification was successful.", logParams);
            return verifiedPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e, logParams);
            throw e;
        }
    }

    /**
     * Verifies an unreserved purchase.
     *
     * @param purchase The {@link Purchase} object to verify
     * @param purchaseDetails The details data of a product for purchasing
     * @return The verified purchase
     * @throws IapException if the product ID is invalid or a network error occurs
     */
    @WorkerThread
    @NonNull
    private IapPurchase verifyUnreservedPurchase(final @NonNull Purchase purchase,
            final @NonNull PurchaseDetails purchaseDetails) throws IapException {
        final LogParams logParams = LogParams.builder().setReceipt(purchase).build();

        try {
            // With no reservation there is no payment sequence, so price, currency, user and
            // country are sent for verification instead.
            final UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                    .setProductId(purchase.getProductId())
                    .setPurchaseData(purchase.getPurchaseData())
                    .setPurchaseSignature(purchase.getSignatureData())
                    .setPrice(IapHelper.priceFloatValueOfMicros(purchaseDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(purchaseDetails.getPriceCurrencyCode())
                    .setUserId(purchaseDetails.getUserId())
                    .setCountryCode(client.getCountryCode())
                    .build();
            final IapPurchase verifiedPurchase = client.verifyPurchase(params);

            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEvent("VERIFY_PURCHASE", "Purchase verification was successful.", logParams);
            return verifiedPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e, logParams);
            throw e;
        }
    }

    /**
     * Verifies a purchase as reserved or unreserved, depending on the type of the given product.
     *
     * @param purchase The {@link Purchase} object to verify
     * @param product The product instance
     * @return The verified purchase
     * @throws IapException if the product ID is invalid or a network error occurs
     */
    @WorkerThread
    @NonNull
    IapPurchase executePurchase(final @NonNull Purchase purchase,
                                final @NonNull ProductBase product) throws IapException {
        // Dispatches on the runtime type. Any other ProductBase subtype throws
        // IllegalStateException, which callers catching only IapException will not catch.
        if (product instanceof PaymentProduct) {
            return verifyReservedPurchase(purchase, (PaymentProduct) product);
        } else if (product instanceof PurchaseDetails) {
            return verifyUnreservedPurchase(purchase, (PurchaseDetails) product);
        } else {
            throw new IllegalStateException("Transaction could not be processed.");
        }
    }

    /**
     * Changes the state of a purchase.
     *
     * @param purchase Information about a purchase
     * @throws IapException if the product is not available or a network error occurs
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        final LogParams logParams = LogParams.builder().setPurchase(purchase).build();

        // The access token from the verified purchase identifies the purchase; the status is
        // always set to VERIFY_COMPLETED.
        final ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .build();
        try {
            client.changePurchaseStatus(params);
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());
            logEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", logParams);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            // Every failure is logged, including code 104, which then returns as if the status
            // change succeeded.
            logError("CHANGE_PURCHASE_STATUS", e, logParams);
            // A result code of 104 is not rethrown.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    /**
     * Consumes a consumable item after the purchase is verified.
     *
     * @param purchase Information about a purchase
     * @throws IapException if the product is not available or a network error occurs
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException {
        final LogParams logParams = LogParams.builder().setReceipt(purchase).build();

        try {
            // Consumption failures are rethrown, so a caller can keep the purchase unconsumed and
            // retry it later.
            client.consumePurchase(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProductId());
            logEvent("CONSUME_PURCHASE", "Purchase consumption was successful.", logParams);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            logError("CONSUME_PURCHASE", e, logParams);
            throw e;
        }
    }

    /**
     * Queries the unconsumed consumables belonging to the user.
     *
     * @return The list of the {@link IapPurchase} instances
     * @throws IapException if the user ID is {@code null} or a network error occurs
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases() throws IapException {
        // The query is scoped to the current user, so a missing user ID fails before any request
        // is made.
        final String requiredUserId = requireUserId();

        final QueryConsumablePurchasesParams params = QueryConsumablePurchasesParams.newBuilder()
                .setUserId(requiredUserId)
                .build();
        try {
            return client.queryConsumablePurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            logError("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    // Event log operations

    void logEvent(@NonNull String eventType, @NonNull String message) {
        // Every event is tagged with this task's name and the user ID, which may be null.
        eventLogger.log(taskName, eventType, message, userId);
    }

    void logEvent(@NonNull String eventType, @NonNull String message, @NonNull LogParams params) {
        eventLogger.log(taskName, eventType, message, userId, params);
    }

    private void logError(@NonNull String eventType, @NonNull IapException e) {
        // A null exception message is logged as an empty string, because the logger requires a
        // non-null message.
        eventLogger.log(taskName, eventType, TextUtil.emptyStringIfNull(e.getMessage()), userId, e);
    }

    /**
     * For callers that supply their own message instead of the exception message.
     */
    void logError(@NonNull String eventType, @NonNull String message, @NonNull IapException e) {
        eventLogger.log(taskName, eventType, message, userId, e);
    }

    void logError(@NonNull String eventType, @NonNull IapException e, @NonNull LogParams params) {
        eventLogger.log(taskName, eventType, TextUtil.emptyStringIfNull(e.getMessage()), userId, e, params);
    }
}
