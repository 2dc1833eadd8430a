/*
 * Supplies OneStore v16 tasks with the store steps they chain: product checks, product queries,
 * reservation, purchase launch, receipt and purchase verification, status change, consumption and
 * purchase history. Each step builds its parameters with the shared headers map and forwards them
 * to the OneStoreClient. On IapException a step writes to IapLog and to the TaskLogger under a
 * phase name, then rethrows the same exception. Successful steps that carry state record a
 * TaskDetail event through the same logger. The userId given at construction is checked only when
 * a step needs it, through getUserId, which fails under the CHECK_USER_ID phase.
 */
package com.pridalio.android.iap.onestore.v16.tasks;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.skplanet.dodo.pdu.Response;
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
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.pridalio.android.iap.mobill.QueryProductDetailsParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.helper.IapHelper2;
import com.pridalio.android.iap.onestore.v16.result.TaskDetail;
import com.pridalio.android.iap.onestore.v16.result.TaskLogger;
import com.pridalio.android.iap.onestore.v16.transaction.Transaction;
import com.pridalio.android.iap.util.IapHelper;
import com.pridalio.android.util.TextUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared base for OneStore v16 tasks. Each client call is wrapped so a failure is logged to
 * analytics under a phase name and then rethrown unchanged, and a success is logged as an event
 * with TaskDetail.
 */
abstract class BaseOneStoreTask<T> extends IapTask<T> {

    /**
     * Used only for IapLog debug and error lines; analytics entries are labelled with taskName
     * instead.
     */
    private static final String TAG = "OneStoreIapTask";

    @NonNull
    private final OneStoreClient store;
    @NonNull
    private final String taskName;
    @Nullable
    private final String userId;
    @NonNull
    private final TaskLogger analytics;
    
    /**
     * One map per task, filled once by the anonymous HashMap subclass initializer. It is attached
     * to every params object this class builds: product queries, reservation, purchase
     * verification, status change and the consumable query.
     */
    private final Map<String, String> headers = new HashMap<String, String>() {{
        put("X-NHN-TCIAP-MarketSdkVersion", "ONESTORE_V16");
    }};

    /**
     * Builds the default TaskLogger from the same store; the four-argument constructor takes an
     * explicit logger instead.
     */
    BaseOneStoreTask(@NonNull OneStoreClient store, @NonNull String taskName, @Nullable String userId) {
        this(store, taskName, userId, TaskLogger.create(store));
    }

    BaseOneStoreTask(@NonNull OneStoreClient store,
         @NonNull String taskName,
         @Nullable String userId,
         @NonNull TaskLogger analytics) {
        this.store = store;
        this.taskName = taskName;
        this.userId = userId;
        this.analytics = analytics;
    }

    boolean isSupportedProductType(@NonNull String productType) {
        return store.isSupportedProductType(productType);
    }

    @NonNull
    String[] getSupportedProductTypes() {
        return store.getSupportedProductTypes();
    }

    /**
     * Activation is checked before type, so an inactive product of an unsupported type fails with
     * the not-activated error, and the product is logged as detail.
     */
    void validateProduct(@NonNull IapProduct product) throws IapException {
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    private void checkProductActivated(@NonNull IapProduct product) throws IapException {
        if (!product.isActivated()) {
            IapException exception = IapExceptions.newProductNotActivated(product.getProductId());
            logExceptionWithDetails("CHECK_PRODUCT", exception,
                    TaskDetail.newBuilder().setProduct(product).build());
            throw exception;
        }
    }

    /**
     * Unlike the activation check, this failure is logged without a TaskDetail, carrying only the
     * exception message.
     */
    void checkProductType(@NonNull String productType) throws IapException {
        if (!isSupportedProductType(productType)) {
            IapException exception = IapExceptions.newProductTypeNotSupported(productType);
            logException("CHECK_PRODUCT", exception);
            throw exception;
        }
    }

    /**
     * Calls getUserId only for its throw; the returned id is discarded.
     */
    void checkUserId() throws IapException {
        getUserId();
    }

    /**
     * Reads the id given at construction. A null or empty value, as TextUtil.isEmpty decides, logs
     * under CHECK_USER_ID and throws the static USER_ID_NOT_REGISTERED exception.
     */
    @AnyThread
    @NonNull
    String getUserId() throws IapException {
        String id = userId;
        if (TextUtil.isEmpty(id)) {
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            logException("CHECK_USER_ID", exception);
            throw exception;
        }
        return id;
    }

    /**
     * Wraps the store's setup callback so a failed result is also logged to analytics as SETUP.
     * The caller's listener is notified in both cases with the unchanged result.
     */
    @UiThread
    void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        store.startSetup(new IapClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.d(TAG, "OneStore v16 setup was successful.");
                } else {
                    IapLog.d(TAG, "Failed to OneStore v16 setup: " + result);
                    logException("SETUP", new IapException(result));
                }
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Queries products with activated flag off.
     *
     * @return The list of {@link IapProduct}
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts() throws IapException {
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .setHeaders(headers)
                .build();

         // A failure is logged under QUERY_PRODUCTS with no detail, then rethrown.
         try {
             return store.queryProducts(queryParams);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product list." + exception);
            logException("QUERY_PRODUCTS", exception);
            throw exception;
        }
    }

    /**
     * Queries a product with the given parameters.
     *
     * @param productId The product identifier to query
     * @return The {@link IapProduct}
     */
    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .setHeaders(headers)
                .build();

       try {
            // Uses the client's cached lookup by id. On failure the requested id is logged as
            // TaskDetail under QUERY_PRODUCT.
            return store.queryCachedProduct(queryParams, productId);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product." + exception);
            logExceptionWithDetails("QUERY_PRODUCT", exception,
                    TaskDetail.newBuilder().setProductId(productId).build());
            throw exception;
        }
    }

    /**
     * Queries product details with the given product.
     *
     * @param product The queried product.
     * @return The {@link Response.Product}
     */
    @WorkerThread
    @NonNull
    Response.Product queryProductDetails(@NonNull IapProduct product) throws IapException {
        try {
            // The product type string is first converted with IapHelper2.toProductType, then the
            // store is asked for this one product's details.
            return store.getProduct(IapHelper2.toProductType(product.getProductType()), product.getProductId());
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product details list." + exception);
            logException("QUERY_PRODUCT_DETAILS", exception);
            throw exception;
        }
    }

    /**
     * Passes the type string straight through, unlike queryProductDetails. Failures log under
     * QUERY_PRODUCTS_DETAILS, a phase separate from the single-product one.
     */
    @WorkerThread
    @NonNull
    List<Response.Product> getProducts(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        try {
            return store.getProducts(productType, productIds);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query product details list." + exception);
            logException("QUERY_PRODUCTS_DETAILS", exception);
            throw exception;
        }
    }

    /**
     * Merges the queried product and its store details into IapProductDetails through
     * toProductDetails, then delegates to reservePurchase.
     */
    @WorkerThread
    @NonNull
    IapReservation reserveProduct(@NonNull IapProduct product,
                                  @NonNull Response.Product productDetails,
                                  @NonNull String countryCode,
                                  @Nullable String developerPayload,
                                  @Nullable Map<String, String> extras) throws IapException {
        return reservePurchase(toProductDetails(product, productDetails), countryCode, developerPayload, extras);
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull IapProductDetails productDetails,
                                   @NonNull String countryCode,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extras) throws IapException {
        // Fetched outside the try, so a missing user id is logged once under CHECK_USER_ID and not
        // again under RESERVE_PURCHASE.
        String userId = getUserId();

        ReservationParams reserveParams;
        try {
            // The price is converted from micros to a float by IapHelper.priceFloatValueOfMicros.
            // The user id, payload, country code, extras and headers travel in the same params. An
            // IapException from the store call is logged with the product details.
            reserveParams = ReservationParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductType(productDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(countryCode)
                    .setExtras(extras)
                    .setHeaders(headers)
                    .build();

            IapReservation reservation = store.reservePurchase(reserveParams);
            IapLog.d(TAG, "Purchase reservation was successful: " +
                    productDetails.getProductId());
            // On success the detail records the returned reservation rather than the product.
            TaskDetail details = TaskDetail.newBuilder()
                    .setReservation(reservation).build();
            logEventWithDetails("RESERVE_PURCHASE", "Purchase reservation was successful.", details);
            return reservation;
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to reserve purchase." + exception);
            logExceptionWithDetails("RESERVE_PURCHASE", exception,
                    TaskDetail.newBuilder().setProduct(productDetails).build());
            throw exception;
        }

    }

    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity,
                            @NonNull Response.Product product,
                            @NonNull IapReservation reservation) {
        // The event is logged before handing off to the client. This method neither waits for nor
        // inspects the purchase outcome, and has no catch.
        TaskDetail details = TaskDetail.newBuilder()
                .setReservation(reservation).build();
        
        logEventWithDetails("LAUNCH_PURCHASE", "Launch purchase flow(" + product.id + ").",
                details);

        store.launchPurchaseFlow(activity, reservation);
    }

    @WorkerThread
    void verifyReceipt(@NonNull OneStoreClient.Purchase purchase) throws IapException {
        // The same detail, holding the purchase, serves both the success event and the failure
        // log.
        TaskDetail details = TaskDetail.newBuilder()
                .setPurchase((purchase)).build();

        try {
            store.verifyReceipt(purchase);
            IapLog.d(TAG, "Receipt verification was successful: " +
                    purchase);
            logEventWithDetails("RECEIPT_VERIFICATION", "Receipt verification was successful.",
                    details);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to receipt verification: " + exception);
            logExceptionWithDetails("RECEIPT_VERIFICATION", exception, details);
            throw exception;
        }
    }

    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull OneStoreClient.Purchase purchase,
                               @NonNull Transaction transaction) throws IapException {
        TaskDetail details = TaskDetail.newBuilder()
                .setPurchase(purchase).build();

        JSONObject jsonObject = purchase.getPurchaseData();
        // A purchase with no purchase data is sent as an empty string rather than null.
        String purchaseData = jsonObject == null ? "" : jsonObject.toString();
        
        // Links the verification to the earlier transaction through its payment sequence, together
        // with the purchase's product id.
        ReservedVerificationParams verifyParams = ReservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPaymentSequence(transaction.getPaymentSeq())
                .setPurchaseData(purchaseData)
                .setHeaders(headers)
                .build();

        try {
            IapPurchase iapPurchase = store.verifyPurchase(verifyParams);
            IapLog.d(TAG, "Purchase verification was successful: " +
                    purchase);
            logEventWithDetails("VERIFY_PURCHASE", "Purchase verification was successful.", details);
            return iapPurchase;
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to verify purchase: " + exception);
            logExceptionWithDetails("VERIFY_PURCHASE", exception, details);
            throw exception;
        }
    }

    @WorkerThread
    void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        TaskDetail details = TaskDetail.newBuilder()
                .setPurchase(purchase).build();

        // Identifies the verified purchase by its access token and sets its status to
        // VERIFY_COMPLETED.
        ChangeStatusParams changeStatusParams = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .setHeaders(headers)
                .build();
        
        try {
            store.changePurchaseStatus(changeStatusParams);
            IapLog.d(TAG, "Purchase status changing was successful: " +
                    purchase.getProductId());
            logEventWithDetails("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.",
                    details);
        } catch (IapException exception) {
            // The failure is logged for every result code, the tolerated one included, before
            // deciding whether to rethrow. With the tolerated code the method returns normally.
            IapLog.e(TAG, "Failed to change purchase status: " + exception);
            logExceptionWithDetails("CHANGE_PURCHASE_STATUS", exception, details);
            // Result code 104 is tolerated and not rethrown.
            if (exception.getResult().getCode() != 104) {
                throw exception;
            }
        }

    }

    @WorkerThread
    void consumePurchase(@NonNull OneStoreClient.Purchase purchase) throws IapException {
        TaskDetail details = TaskDetail.newBuilder()
                .setPurchase(purchase).build();

        // Consumes through the client; a failure is logged with the purchase and rethrown.
        try {
            store.consumePurchase(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " +
                    purchase.getProductId());
            logEventWithDetails("CONSUME_PURCHASE", "Purchase consumption was successful.", details);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to consume purchase: " + exception);
            logExceptionWithDetails("CONSUME_PURCHASE", exception, details);
            throw exception;
        }
    }

    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases() throws IapException {
        // Requires a registered user id; the query is scoped to that user.
        String userId = getUserId();

        QueryConsumablePurchasesParams queryParams = new QueryConsumablePurchasesParams.Builder()
                .setUserId(userId)
                .setHeaders(headers)
                .build();

         try {
             return store.queryConsumablePurchases(queryParams);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + exception);
            logException("QUERY_CONSUMABLE_PURCHASES", exception);
            throw exception;
        }
    }

    /**
     * Query purchase history with the given product id.
     *
     * @param productId - Product identifier to fetch, or null for all
     * @param includeInvalid - Whether entries without a positive validity are kept
     */
    @WorkerThread
    void queryPurchaseHistory(@Nullable String productId,
                              boolean includeInvalid) throws IapException {
        try {
            // A non-null id is wrapped in an immutable single-element list.
            List<Response.Product> list = store.getProductDetails(productId == null ?
                    null : Collections.singletonList(productId));

            IapLog.d(TAG, "Purchase history query was successful: " + list);

            // Filtering removes entries from the client's returned list in place, through its
            // iterator. For example, validity null or 0 is dropped, while validity 1 or 3 is kept.
            if (!includeInvalid) {
                Iterator<Response.Product> iterator = list.listIterator();
                while (iterator.hasNext()) {
                    Response.Product productDetails = iterator.next();
                    if ((productDetails.validity != null) && (productDetails.validity >= 1)) {
                        continue;
                    }
                    iterator.remove();
                }
            }

            // The method returns nothing, so the filtered history reaches only the analytics
            // event.
            TaskDetail details = TaskDetail.newBuilder()
                    .setProductId(productId)
                    .setProductItems(list)
                    .build();
            logEventWithDetails("QUERY_PURCHASE_HISTORY", "Purchase history query was successful.",
                    details);
        } catch (IapException exception) {
            IapLog.e(TAG, "Failed to query purchase history: " + exception);
            logExceptionWithDetails("QUERY_PURCHASE_HISTORY", exception, TaskDetail.newBuilder()
                    .setProductId(productId).build());
            throw exception;
        }
    }

    /**
     * Returns the boolean from the client's addUpdatedPurchase unchanged. The same tid is the key
     * later passed to removeUnprocessedPurchase and getUpdatedPurchases.
     */
    @WorkerThread
    boolean addUnprocessedPurchase(@NonNull String tid,
                                   @NonNull OneStoreClient.Purchase purchase,
                                   @NonNull Transaction transaction) {
        IapLog.d(TAG, "Add unprocessed purchase was successful: " + purchase);
        return store.addUpdatedPurchase(tid, purchase, transaction);
    }

    @WorkerThread
    void removeUnprocessedPurchase(@NonNull String tid) {
        IapLog.d(TAG, "Remove unprocessed purchase was successful: " + tid);
        store.removeUpdatedPurchases(tid);
    }

    /**
     * Passes through the client's result without a check, so it may be null.
     */
    @WorkerThread
    @Nullable
    List<OneStoreClient.UpdatedPurchase> getUpdatedPurchases(@NonNull String transactionId) {
        List<OneStoreClient.UpdatedPurchase> inAppPurchases = store.getUpdatedPurchases(transactionId);
        IapLog.d(TAG, "Get unprocessed purchase was successful: " + inAppPurchases);
        return inAppPurchases;
    }

    /**
     * Pure delegation to IapHelper2, with no logging.
     */
    @NonNull
    IapProductDetails toProductDetails(@NonNull IapProduct product,
                                       @NonNull Response.Product productDetails) {
        return IapHelper2.toProductDetails(product, productDetails);
    }

    /**
     * Every analytics entry from these helpers is tagged with taskName and the raw userId, which
     * may be null.
     */
    void logEvent(@NonNull String phase, @NonNull String message) {
        analytics.log(taskName, phase, message, userId);
    }

    void logEventWithDetails(@NonNull String phase,
                             @NonNull String message,
                             @NonNull TaskDetail details) {
        analytics.logTask(taskName, phase, message, userId, details);
    }

    /**
     * A null exception message is replaced with an empty string before logging.
     */
    private void logException(@NonNull String phase, @NonNull IapException exception) {
        analytics.logError(taskName, phase, TextUtil.emptyStringIfNull(exception.getMessage()),
                userId, exception);
    }

    /**
     * Lets the caller supply its own message instead of the exception's message.
     */
    void logExceptionMessage(@NonNull String phase,
                             @NonNull String message,
                             @NonNull IapException exception) {
        analytics.logError(taskName, phase, message, userId, exception);
    }

    /**
     * Same null-message handling as logException, but the entry also carries a TaskDetail.
     */
    void logExceptionWithDetails(@NonNull String phase,
                                        @NonNull IapException exception,
                                        @NonNull TaskDetail details) {
        analytics.logErrorTask(taskName, phase, TextUtil.emptyStringIfNull(exception.getMessage()),
                userId, exception, details);
    }
}
