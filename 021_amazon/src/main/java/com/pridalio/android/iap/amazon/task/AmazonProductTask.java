/*
 * Adds product-level steps on top of the shared Amazon task base. The main step verifies a
 * purchase and, for consumables, completes and consumes it, also consuming on certain verification
 * failures. The other steps fetch product details by id and turn those details into an unreserved
 * transaction.
 */
package com.pridalio.android.iap.amazon.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.iap.amazon.transaction.BaseTransaction;
import com.pridalio.android.iap.amazon.transaction.UnreservedTransaction;
import com.pridalio.android.iap.amazon.log.AmazonEventLogger;

abstract class AmazonProductTask<T> extends AmazonIapTask<T> {
    AmazonProductTask(@NonNull final AmazonIapClient store, @NonNull final String actionName,
                      @Nullable final String userId) {
        super(store, actionName, userId);
    }

    AmazonProductTask(@NonNull final AmazonIapClient store, @NonNull final String actionName,
                      @Nullable final String userId, @NonNull final AmazonEventLogger logger) {
        super(store, actionName, userId, logger);
    }

    @WorkerThread
    @NonNull
    IapPurchase verifyAndConsume(@NonNull final AmazonIapClient.Purchase purchase, @NonNull final BaseTransaction transaction)
            throws IapException {
        IapPurchase iapPurchase;
        final String productType = transaction.getProductType();
        // Consumability comes from the transaction's type string, compared case-insensitively with
        // CONSUMABLE.
        final boolean isConsumable = "CONSUMABLE".equalsIgnoreCase(productType);

        // An unsupported type throws here, before anything is sent for verification.
        checkProductType(productType);

        try {
            iapPurchase = verifyPurchase(purchase, transaction);
        } catch (IapException e) {
            int resultCode = e.getResult().getCode();
            // For consumables, result codes 105 and 106 still consume the purchase before the
            // original error is rethrown; if that consumption throws, its exception replaces the
            // original.
            if ((resultCode == 105 ||
                    resultCode == 106) && isConsumable) {
                consumePurchase(purchase);
            }
            throw e;
        }

        // Completion must succeed before consumption; non-consumables are returned verified but
        // neither completed nor consumed.
        if (isConsumable) {
            completeVerification(iapPurchase);
            consumePurchase(purchase);
        }
        return iapPurchase;
    }

    @WorkerThread
    @NonNull
    IapProductDetails getProductDetails(@NonNull String productId) throws IapException {
        // Three calls in sequence: look up the product by id, fetch the store details for it, then
        // merge both with the store marketplace.
        IapProduct product = queryProduct(productId);
        Product productDetails = queryProductDetails(product);
        return toProductDetails(product, productDetails);
    }

    @NonNull
    UnreservedTransaction toUnreservedTransaction(@NonNull final IapProductDetails productDetails) throws IapException {
        // Copies type, id, micros price and currency, so a later unreserved verification can send
        // them without a reservation.
        return UnreservedTransaction.builder()
                .setProductType(productDetails.getProductType())
                .setProductId(productDetails.getProductId())
                .setPriceAmountMicros(productDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                .build();
    }

}
