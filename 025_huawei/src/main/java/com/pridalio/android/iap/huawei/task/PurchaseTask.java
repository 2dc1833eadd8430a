package com.pridalio.android.iap.huawei.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.billing.Purchase;
import com.pridalio.android.iap.huawei.model.ProductBase;
import com.pridalio.android.iap.huawei.model.PurchaseDetails;
import com.pridalio.android.iap.huawei.log.IapLogger;
import com.pridalio.android.iap.huawei.log.LogParams;
import com.pridalio.android.iap.huawei.util.PurchaseHelper;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/**
 * Abstract class that defines common methods to process purchases.
 *
 * @param <T> Defines the return type of a method running in a worker thread.
 */
abstract class PurchaseTask<T> extends HuaweiIapTask<T> {

    /**
     * Creates a new task that can be executed to process the purchases.
     *
     * @param client    The {@link HuaweiIapClient} object that runs billing APIs.
     * @param operation The operation name of the task.
     * @param userId    The unique identifier of the user who is doing the purchase.
     */
    PurchaseTask(@NonNull HuaweiIapClient client, @NonNull String operation, @Nullable String userId) {
        super(client, operation, userId);
    }

    /**
     * Creates a new task that can be executed to process the purchases.
     *
     * @param client    The {@link HuaweiIapClient} object that runs billing APIs.
     * @param logger    The {@link IapLogger} logger object.
     * @param operation The operation name of the task.
     * @param userId    The unique identifier of the user who is doing the purchase.
     */
    @VisibleForTesting
    PurchaseTask(
        @NonNull HuaweiIapClient client,
        @NonNull IapLogger logger,
        @NonNull String operation,
        @Nullable String userId
    ) {
        super(client, logger, operation, userId);
    }

    /**
     * Processes one purchase. It resolves product info when none is passed, rejects refunded or
     * canceled purchases, then executes the purchase. Consumable purchases are consumed and then
     * released. Any failure propagates as IapException.
     */
    @WorkerThread
    @NonNull
    IapPurchase processPurchase(@NonNull Purchase purchase, @Nullable ProductBase productBase) throws IapException {
        // With a null productBase, the info is resolved from the purchase itself, which needs a
        // product query and may need the user ID.
        if (productBase == null) {
            productBase = resolvePurchaseInfo(purchase);
        }
        String productType = productBase.getProductType();
        // The "CONSUMABLE" match ignores case. It is computed before execution so the catch block
        // below can use it.
        boolean isConsumable = "CONSUMABLE".equalsIgnoreCase(productType);
        // The type check runs before the refund check and before anything is executed.
        checkProductType(productType);
        // If the purchase has been refunded or canceled, an exception is thrown.
        checkNotRefunded(purchase);
        IapPurchase iapPurchase;
        try {
            iapPurchase = executePurchase(purchase, productBase);
        } catch (IapException e) {
            // For these error codes, a consumable purchase is still released.
            int code = e.getResult().getCode();
            // A consumable is released on failure only for codes 105 and 106; any other code
            // leaves it unreleased. The exception is rethrown in every case.
            if ((code == 105
                        || code == 106)
                    && isConsumable) {
                consumePurchase(purchase);
            }
            throw e;
        }
        // The server's status change comes before the store consumption, so if changePurchaseStatus
        // throws, the purchase is not consumed in the store.
        if (isConsumable) {
            changePurchaseStatus(iapPurchase);
            consumePurchase(purchase);
        }
        return iapPurchase;
    }

    /**
     * Parsed purchase details are preferred. On a parse failure or a null result, it falls back to
     * product details, which needs a user ID through requireUserId.
     */
    @NonNull
    private ProductBase resolvePurchaseInfo(@NonNull Purchase purchase) throws IapException {
        // Find the product matched with the purchase to resolve the purchase information.
        IapProduct product = queryProduct(purchase.getProductId());
        // Tries to parse the purchase to get the detailed purchase information.
        ProductBase purchaseInfo = null;
        try {
            // JSON or algorithm errors count as "no parsed details" and trigger the fallback
            // instead of failing the task.
            purchaseInfo = PurchaseHelper.toPaymentProduct(getAppKey(), product.getProductType(), purchase);
        } catch (JSONException | NoSuchAlgorithmException ignored) {
        }
        if (purchaseInfo == null) {
            // Create the detailed purchase information by converting to the product details.
            IapProductDetails details = PurchaseHelper.toProductDetails(
                product,
                queryProductDetails(product)
            );
            purchaseInfo = createProductBase(details, requireUserId());
        }
        return purchaseInfo;
    }

    @NonNull
    private static ProductBase createProductBase(
        @NonNull IapProductDetails details,
        @NonNull String userId
    ) {
        // The fallback details hold only the product type, product ID, price, currency and user
        // ID; nothing specific to the purchase.
        return PurchaseDetails.builder()
            .setProductType(details.getProductType())
            .setProductId(details.getProductId())
            .setPriceAmountMicros(details.getPriceAmountMicros())
            .setPriceCurrencyCode(details.getPriceCurrencyCode())
            .setUserId(userId)
            .build();
    }

    /**
     * The purchase is logged under PROCESS_PURCHASE before throwing, so the log keeps the purchase
     * that was rejected.
     */
    private void checkNotRefunded(@NonNull Purchase purchase) throws IapException {
        if (!PurchaseHelper.isPurchased(purchase)) {
            String message = "Purchase has been refunded or canceled.";
            IapException e = IapExceptions.newError(message);
            logError("PROCESS_PURCHASE", e, LogParams.builder().setReceipt(purchase).build());
            throw e;
        }
    }
}
