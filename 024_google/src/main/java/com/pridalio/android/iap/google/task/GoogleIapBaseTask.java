package com.pridalio.android.iap.google.task;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.GoogleLogger;
import com.pridalio.android.iap.google.log.LogData;
import com.pridalio.android.iap.google.transaction.PriceTransaction;
import com.pridalio.android.iap.google.transaction.ReceiptTransaction;
import com.pridalio.android.iap.google.transaction.Transaction;
import com.pridalio.android.iap.google.transaction.TransactionBuilder;
import com.pridalio.android.iap.google.converter.ProductConverter;
import com.pridalio.android.iap.google.PurchaseParams;
import com.pridalio.android.iap.util.IapHelper;
import com.pridalio.android.util.TextUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Base class of in-app purchase tasks.
 */
abstract class GoogleIapBaseTask<T> extends IapTask<T> {
    /**
     * Shared log tag for every task that does not declare its own. Static fields bind when
     * compiled, so the methods here always log under this tag, even when a subclass declares its
     * own TAG.
     */
    public static final String TAG = "GoogleIapTask";

    @NonNull
    private final GoogleIapClient client;

    @NonNull
    private final String taskName;
    @Nullable
    private final GoogleIapUser userInfo;

    @NonNull
    private final GoogleLogger logger;

    /**
     * Production path: the logger is created from the client. The other constructor lets tests
     * inject a logger.
     */
    GoogleIapBaseTask(@NonNull GoogleIapClient client, @NonNull String taskName, @Nullable GoogleIapUser userInfo) {
        this(client, taskName, userInfo, GoogleLogger.create(client));
    }

    @VisibleForTesting
    GoogleIapBaseTask(@NonNull GoogleIapClient client, @NonNull String taskName, @Nullable GoogleIapUser userInfo,
                      @NonNull GoogleLogger logger) {
        this.client = client;
        this.taskName = taskName;
        this.userInfo = userInfo;
        this.logger = logger;
    }

    boolean isProductTypeSupported(@NonNull String productType) {
        return client.isSupportedProductType(productType);
    }

    @NonNull
    String[] getSupportedProductTypes() {
        return client.getSupportedProductTypes();
    }

    /**
     * Check the validity of the product.
     *
     * @param product The product.
     * @throws IapException if Product is invalid
     */
    void validateProduct(@NonNull IapProduct product) throws IapException {
        // The activation check runs first, so a product that is both inactive and of an
        // unsupported type is reported as not activated.
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    /**
     * Check the validity of the product.
     *
     * @param product The product.
     * @throws IapException if Product is not activated.
     */
    private void checkProductActivated(@NonNull IapProduct product) throws IapException {
        // Unlike the type check, this failure log carries the whole product.
        if (!product.isActivated()) {
            IapException e = IapExceptions.newProductNotActivated(product.getProductId());
            logErrorWithResult("CHECK_PRODUCT", e, LogData.builder().withProduct(product).build());
            throw e;
        }
    }

    void checkProductType(@NonNull String productType) throws IapException {
        if (!isProductTypeSupported(productType)) {
            IapException e = IapExceptions.newProductTypeNotSupported(productType);
            logFailure("CHECK_PRODUCT", e);
            throw e;
        }
    }

    @NonNull
    String getAppKey() {
        return client.getAppKey();
    }

    /**
     * Passes whenever userInfo is non-null, even if its user id is empty. Use requireUserId when
     * the id itself must be present.
     */
    @NonNull
    GoogleIapUser requireUserInfo() throws IapException {
        if (userInfo == null) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logFailure("CHECK_USER_ID", e);
            throw e;
        }
        return userInfo;
    }

    /**
     * Check if the user id is registered.
     *
     * @throws IapException if the user id is not registered.
     */
    void checkUserId() throws IapException {
        // Same check as requireUserId, with the id discarded. It throws and logs exactly as
        // requireUserId does.
        requireUserId();
    }

    /**
     * Return the user id of requester.
     *
     * @return user id of requester.
     * @throws IapException if the user id is not registered.
     */
    @AnyThread
    @NonNull
    String requireUserId() throws IapException {
        // Null and empty ids are both rejected. The same shared exception constant is thrown on
        // every failure.
        final String userId = findUserId();
        if (TextUtil.isEmpty(userId)) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logFailure("CHECK_USER_ID", e);
            throw e;
        }
        return userId;
    }

    /**
     * Return the user id of requester.
     *
     * @return user id of requester.
     */
    @Nullable
    private String findUserId() {
        return (userInfo != null) ? userInfo.getUserId() : null;
    }

    /**
     * Start billing service.
     *
     * @param listener The listener called after setup process.
     */
    @UiThread
    void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        // The listener is always called, after logging. On failure it receives the raw result; the
        // IapException is built only for the log.
        client.startSetup(new IapClient.SetupFinishedListener() {

            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + result);
                    IapException e = new IapException(result);
                    logFailure("SETUP", e);
                }
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Query the all in-app product details.
     *
     * @return the in-app product list.
     * @throws IapException if an error occurs in Google
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts() throws IapException {
        // The client queries below all follow one pattern: log the failure under a fixed command,
        // then rethrow the original exception unchanged.
        try {
            return client.queryProducts();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            logFailure("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    /**
     * Query the in-app product details.
     *
     * @param productId product ID
     * @return the cached product.
     * @throws IapException if an error occurs in Google.
     */
    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        try {
            return client.queryCachedProduct(productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            // Only the product id is known here, so that is the only detail logged with the
            // failure.
            logErrorWithResult("QUERY_PRODUCT", e, LogData.builder().withProductId(productId).build());
            throw e;
        }
    }

    /**
     * Query the in-app product details with Google product.
     *
     * @param product The product.
     * @return the Google product.
     * @throws IapException if an error occurs in Google.
     */
    @WorkerThread
    @NonNull
    SkuDetails queryProductDetails(@NonNull IapProduct product) throws IapException {
        try {
            // The product type is mapped to the billing library's SKU type before the lookup.
            return client.querySkuDetails(
                    ProductConverter.toSkuType(product.getProductType()), product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    /**
     * Query the in-app product details with Google product.
     *
     * @param productIds The product IDs.
     * @return the Google product.
     * @throws IapException if an error occurs in Google.
     */
    @WorkerThread
    @NonNull
    List<SkuDetails> queryProductDetailsList(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        try {
            return client.querySkuDetailsList(productType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logFailure("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * Return in-app product details.
     *
     * @param productId The product ID.
     * @return IapProductDetails.
     * @throws IapException if an error occurs in Google IAP.
     */
    @WorkerThread
    @NonNull
    IapProductDetails getProductDetails(@NonNull String productId) throws IapException {
        // Two client lookups, then buildProductDetails. This also fails when the queried price is
        // not positive.
        final IapProduct product = queryProduct(productId);
        return buildProductDetails(product, queryProductDetails(product));
    }

    /**
     * Query purchase list with product type.
     *
     * @param productType The product type.
     * @return the Google purchase list.
     * @throws IapException if an error occurs in Google.
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        try {
            return client.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            logFailure("QUERY_PURCHASES", e);
            throw e;
        }
    }

    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull IapProduct product, @NonNull SkuDetails details,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> reservationParams) throws IapException {
        // Checks the price and combines the product with the SKU details, then reserves with the
        // combined result.
        return reservePurchaseDetails(buildProductDetails(product, details), developerPayload, reservationParams);
    }

    /**
     * Reserve purchase with product details.
     *
     * @param details            The in-app product details.
     * @param developerPayload   The developer payload.
     * @param reservationParams  The parameters for purchase reservation.
     * @return The reservation entity encapsulating the prepared purchase data.
     * @throws IapException if an error occurs in Google.
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapReservation reservePurchaseDetails(@NonNull IapProductDetails details,
                                          @Nullable String developerPayload,
                                          @Nullable Map<String, String> reservationParams) throws IapException {
        // The user id is resolved outside the try. A missing id is therefore logged as
        // CHECK_USER_ID, not RESERVE_PURCHASE, and the client is never called.
        final String userId = requireUserId();
        try {
            final IapReservation reservation =
                    client.reservePurchase(details, userId, developerPayload, reservationParams);
            IapLog.d(TAG, "Purchase reservation was successful: " + details.getProductId());
            logEventWithResult("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    LogData.builder().withReservation(reservation).build());
            return reservation;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);
            logErrorWithResult("RESERVE_PURCHASE", e, LogData.builder().withProductDetails(details).build());
            throw e;
        }
    }

    /**
     * Launch the purchase flow.
     *
     * @param activity    The host activity.
     * @param details     The Google product.
     * @param reservation The purchase reservation.
     * @throws IapException if an error occurs in initializing transaction.
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity,
                            @NonNull SkuDetails details,
                            @NonNull IapReservation reservation) throws IapException {
        // The launch event is logged before the params are built, so it is recorded even when
        // building them fails below.
        LogData logData = LogData.builder().withReservation(reservation).build();
        logEventWithResult("LAUNCH_PURCHASE", "Launch purchase flow(" + details.getSku() + ").", logData);
        final PurchaseParams params;
        try {
            params = PurchaseParams.builder()
                    .productType(reservation.getProductType())
                    .paymentSeq(reservation.getPaymentSeq())
                    .build();
        } catch (JSONException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            logErrorWithResult("LAUNCH_PURCHASE", exception, logData);
            throw exception;
        }

        // The transaction carries getTransactionUserId, not the id checked by requireUserId.
        // requireUserInfo only rejects a null userInfo.
        final ReceiptTransaction transaction = TransactionBuilder.fromParams(params)
                .productId(reservation.getProductId())
                .userId(requireUserInfo().getTransactionUserId())
                .build();

        // Nothing is logged after this call. The outcome of the launched flow is not reported from
        // this method.
        client.launchPurchaseFlow(activity, details, transaction);
    }

    @WorkerThread
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        // The log data is built once and used for both the success and the failure entries.
        LogData logData = LogData.builder().withPurchase(purchase).build();
        try {
            client.acknowledgePurchase(purchase);
            IapLog.d(TAG, "Purchase acknowledgement was successful: " + purchase.getSku());
            logEventWithResult("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", logData);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to acknowledge purchase: " + e);
            logErrorWithResult("ACKNOWLEDGE_PURCHASE", e, logData);
            throw e;
        }
    }

    /**
     * Purchase verification with the transaction.
     *
     * @param purchase The Google purchase to verify.
     * @param transaction The transaction.
     * @return The converted purchase.
     * @throws IapException if an error occurs in Google IAP.
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull Purchase purchase, @NonNull Transaction transaction) throws IapException {
        // Only the two known Transaction kinds are handled. Any other kind, or null, ends in an
        // unchecked IllegalStateException that is neither an IapException nor logged.
        if (transaction instanceof ReceiptTransaction) {
            return verifyPurchaseReceipt(purchase, (ReceiptTransaction) transaction);
        } else if(transaction instanceof PriceTransaction) {
            return verifyPurchaseWithPrice(purchase, (PriceTransaction) transaction);
        }
        throw new IllegalStateException("Transaction could not be processed.");
    }

    /**
     * Purchase verification with the transaction and receipt.
     *
     * @param purchase            The Google purchase to verify.
     * @param receiptTransaction  The transaction with receipt.
     * @return The converted purchase.
     * @throws IapException if an error occurs in Google IAP.
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchaseReceipt(@NonNull Purchase purchase, @NonNull ReceiptTransaction receiptTransaction) throws IapException {
        LogData logData = LogData.builder().withPurchase(purchase).build();
        try {
            final IapPurchase iapPurchase = client.verifyReservedPurchase(purchase, receiptTransaction.getReceipt());
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEventWithResult("VERIFY_PURCHASE", "Purchase verification was successful.", logData);
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logErrorWithResult("VERIFY_PURCHASE", e, logData);
            throw e;
        }
    }

    /**
     * Purchase verification with the transaction and price.
     *
     * @param purchase           The Google purchase to verify.
     * @param priceTransaction   The transaction with price.
     * @return The converted purchase.
     * @throws IapException if an error occurs in Google IAP.
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchaseWithPrice(@NonNull Purchase purchase,
                                        @NonNull PriceTransaction priceTransaction) throws IapException {
        LogData logData = LogData.builder().withPurchase(purchase).build();
        try {
            // The server receives the price as a float converted from micros by IapHelper, plus
            // the currency code and the user from the transaction.
            final IapPurchase iapPurchase = client.verifyUnreservedPurchase(purchase,
                    IapHelper.priceFloatValueOfMicros(priceTransaction.getPriceMicros()),
                    priceTransaction.getCurrencyCode(), priceTransaction.getUserId());
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEventWithResult("VERIFY_PURCHASE", "Purchase verification was successful.", logData);
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logErrorWithResult("VERIFY_PURCHASE", e, logData);
            throw e;
        }
    }

    @WorkerThread
    void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        LogData logData = LogData.builder().withIapPurchase(purchase).build();
        try {
            // Marks the purchase VERIFY_COMPLETED by its access token. The failure is logged
            // before the code check, so even a swallowed error leaves a log entry.
            client.changePurchaseStatus(purchase.getAccessToken(), "VERIFY_COMPLETED");
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());
            logEventWithResult("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", logData);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            logErrorWithResult("CHANGE_PURCHASE_STATUS", e, logData);
            // A result code of 104 is not rethrown.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    /**
     * Consume the purchase.
     *
     * @param purchase The Google purchase to consume.
     * @throws IapException if an error occurs in Google IAP.
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException {
        LogData logData = LogData.builder().withPurchase(purchase).build();
        try {
            client.consumePurchase(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getSku());
            logEventWithResult("CONSUME_PURCHASE", "Purchase consumption was successful.", logData);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            logErrorWithResult("CONSUME_PURCHASE", e, logData);
            throw e;
        }
    }

    /**
     * Query the consumable purchases of this user.
     *
     * @return the consumable purchase list.
     * @throws IapException if an error occurs in Google IAP.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases() throws IapException {
        // The user id is checked before the try, so a missing id is logged once as CHECK_USER_ID,
        // and never under this query's command.
        final String userId = requireUserId();
        try {
            return client.queryConsumablePurchases(userId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            logFailure("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Query the activated purchases of this user.
     *
     * @return the activated purchase list.
     * @throws IapException if an error occurs in Google IAP.
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases() throws IapException {
        final String userId = requireUserId();
        try {
            return client.queryActivatedPurchases(userId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);
            logFailure("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * The subscription status query.
     *
     * @return the subscription status list.
     * @throws IapException if an error occurs in Google IAP.
     */
    @WorkerThread
    @NonNull
    List<IapSubscriptionStatus> querySubscriptionsStatus(boolean includeItemsInfo) throws IapException {
        final String userId = requireUserId();
        try {
            return client.querySubscriptionsStatus(userId, includeItemsInfo);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query subscriptions status: " + e);
            logFailure("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    /**
     * Build product details with Google IAP product details.
     *
     * @param product The product.
     * @param details The Google product details.
     * @return the combined product details for purchase.
     * @see IapProductDetails
     */
    @NonNull
    IapProductDetails buildProductDetails(@NonNull IapProduct product, @NonNull SkuDetails details) throws IapException {
        // Zero or negative prices are rejected before any conversion, so reservation and
        // getProductDetails stop here. For example, a price of 0 micros throws
        // SERVICE_UNAVAILABLE. This throw is not passed to the logger.
        if (details.getPriceAmountMicros() <= 0) {
            throw IapExceptions.SERVICE_UNAVAILABLE;
        }
        return ProductConverter.toProductDetails(product, details);
    }

    /**
     * Every log entry is tagged with this task's name and the user info, which may be null.
     */
    void logEvent(@NonNull String command, @NonNull String message) {
        logger.log(taskName, command, message, userInfo);
    }

    LegacyReprocessor legacyReprocessor() {
        return new LegacyReprocessor();
    }

    /**
     * Each call creates a new task that shares this task's client and user info under its own task
     * name.
     */
    class LegacyReprocessor {
        IapTask<List<IapPurchaseResult>> reprocessLegacyPurchases() {
            return new LegacyPurchasesTask(client, "REPROCESS_LEGACY_PURCHASES", userInfo);
        }
    }

    void logEventWithResult(@NonNull String command, @NonNull String message, @NonNull LogData logData) {
        logger.logWithData(taskName, command, message, userInfo, logData);
    }

    /**
     * A null exception message is logged as an empty string.
     */
    private void logFailure(@NonNull String command, @NonNull IapException e) {
        logger.logError(taskName, command, TextUtil.emptyStringIfNull(e.getMessage()), userInfo, e);
    }

    /**
     * Logs the message supplied by the caller instead of the exception's own message.
     */
    void logErrorEvent(@NonNull String command, @NonNull String message, @NonNull IapException e) {
        logger.logError(taskName, command, message, userInfo, e);
    }

    void logErrorWithResult(@NonNull String command, @NonNull IapException e, @NonNull LogData logData) {
        logger.logErrorWithData(taskName, command, TextUtil.emptyStringIfNull(e.getMessage()), userInfo, e, logData);
    }
}
