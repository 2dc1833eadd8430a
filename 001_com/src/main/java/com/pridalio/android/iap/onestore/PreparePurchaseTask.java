/*
 * Runs on a worker thread before a OneStore purchase and returns product details for the purchase
 * flow. It requires a registered user id, then loads the product and rejects it if it is not
 * activated or its type is not supported, and finally requests the store's purchase data for it.
 * Each failure is logged as a PREPARE_PURCHASE event and rethrown, with the product attached once
 * it is known; call() lets IapTask run the same steps through prepare().
 */
package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.OneStoreProductDetails;
import com.pridalio.android.util.TextUtil;

class PreparePurchaseTask extends IapTask<IapProductDetails> {

    private static final String TAG = "PreparePurchaseTask";

    private final @NonNull OneStoreClient client;

    private final @NonNull String productId;
    private final @Nullable String userId;

    PreparePurchaseTask(@NonNull final OneStoreClient client,
                        @NonNull final String productId,
                        @Nullable final String userId) {
        this.client = client;
        this.productId = productId;
        this.userId = userId;
    }

    @WorkerThread public @NonNull IapProductDetails prepare() throws IapException {
        IapLog.d(TAG, "Execute the purchase preparation task."
                + "\nproductId: " + productId
                + "\nuserId: " + userId);
        // The start event is logged before validation, so even a rejected attempt leaves a trace
        // carrying the product id.
        logEvent("Prepare purchase flow(" + productId + ").");

        // An empty or null user id stops the preparation before any client call is made.
        if (TextUtil.isEmpty(userId)) {
            final IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            logFailure(exception);
            throw exception;
        }

        final IapProduct product = getActivatedProduct(productId);
        // The catalog product and the store's response are combined into the one details object
        // that is returned.
        return OneStoreClient.createProductDetails(product, fetchPurchaseData(product));
    }

    /**
     * The activation check comes before the type check, so a product that is both inactive and of
     * an unsupported type is reported as not activated.
     */
    private @NonNull IapProduct getActivatedProduct(@NonNull final String productId) throws IapException {
        final IapProduct product = client.getProduct(productId, false);
        if (!product.isActivated()) {
            final IapException exception = IapExceptions.newProductNotActivated(productId);
            logFailure(exception, product);
            throw exception;
        }

        if (!OneStoreClient.isSupportedType(product.getProductType())) {
            final IapException exception = IapExceptions.newProductTypeNotSupported(product.getProductType());
            logFailure(exception, product);
            throw exception;
        }

        return product;
    }

    private @NonNull OneStoreProductDetails fetchPurchaseData(@NonNull final IapProduct product) throws IapException {
        // The product type is converted to the store's own type name before the request is made.
        final String type = OneStoreClient.toOneStoreType(product.getProductType());
        try {
            return client.requestPurchaseData(type, product.getProductId());
        } catch (final IapException e) {
            logFailure(e, product);
            throw e;
        }
    }

    private void logEvent(@NonNull final String message) {
        EventLogger.log(client, "PREPARE_PURCHASE", message, userId);
    }

    private void logFailure(@NonNull final IapException exception) {
        logFailure(exception, null);
    }

    private void logFailure(@NonNull final IapException exception,
                            @Nullable final IapProduct product) {
        EventLogger.log(client, "PREPARE_PURCHASE", exception.getMessage(), userId,
                exception.getResult(), product);
    }

    @WorkerThread @Override public @NonNull IapProductDetails call() throws IapException {
        return prepare();
    }
}
