package com.pridalio.android.iap.huawei.task;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.huawei.hms.iap.entity.ProductInfo;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.log.IapLogger;
import com.pridalio.android.iap.huawei.log.LogParams;
import com.pridalio.android.iap.huawei.util.PurchaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries the detailed information for products.
 */
class QueryProductsDetailsTask extends HuaweiIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {

    private static final String TAG = "QueryProductsDetailsTask";

    /**
     * Creates a new task that can be executed to query products details.
     *
     * @param client The {@link HuaweiIapClient} object that runs billing APIs.
     * @param userId The unique identifier of the user who is doing the purchase.
     */
    QueryProductsDetailsTask(@NonNull HuaweiIapClient client, @Nullable String userId) {
        super(client, "QUERY_PRODUCTS", userId);
    }

    /**
     * Creates a new task that can be executed to query products details.
     *
     * @param client The {@link HuaweiIapClient} object that runs billing APIs.
     * @param logger The {@link IapLogger} logger object.
     * @param userId The unique identifier of the user who is doing the purchase.
     */
    @VisibleForTesting
    QueryProductsDetailsTask(
        @NonNull HuaweiIapClient client,
        @NonNull IapLogger logger,
        @Nullable String userId
    ) {
        super(client, logger, "QUERY_PRODUCTS", userId);
    }

    /**
     * Returns a pair: the details of products the store returned info for, and the remaining
     * products as invalid. Activated products are queried once per product type.
     */
    @NonNull
    public Pair<List<IapProductDetails>, List<IapProduct>> execute() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");
        // Query all products.
        List<IapProduct> products = queryAllProducts();
        Map<String, ProductInfo> productInfoMap = new HashMap<>();
        // Each product type maps to its own price type. A type with no activated product makes no
        // store call.
        for (String productType : getSupportedProductTypes()) {
            int priceType = PurchaseHelper.toProductType(productType);
            List<String> productIds = new ArrayList<>();
            for (IapProduct product : products) {
                // Only activated products of this type are queried.
                if (product.isActivated() && productType.equalsIgnoreCase(product.getProductType())) {
                    productIds.add(product.getProductId());
                }
            }
            if (!productIds.isEmpty()) {
                List<ProductInfo> productInfoList = queryProductDetailsList(priceType, productIds);
                for (ProductInfo productInfo : productInfoList) {
                    // Info is keyed by product ID, so a later duplicate ID overwrites an earlier
                    // one, across types as well.
                    productInfoMap.put(productInfo.getProductId(), productInfo);
                }
            }
        }
        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        // Each product lands in exactly one list, so the two sizes add up to products.size().
        // Inactive products were never queried, so they normally end up invalid.
        for (IapProduct product : products) {
            ProductInfo productInfo = productInfoMap.get(product.getProductId());
            if (productInfo != null) {
                productDetailsList.add(PurchaseHelper.toProductDetails(product, productInfo));
            } else {
                invalidProductList.add(product);
            }
        }
        logQueryResult(productDetailsList, invalidProductList);
        return new Pair<>(productDetailsList, invalidProductList);
    }

    private void logQueryResult(
        @NonNull List<IapProductDetails> productDetailsList,
        @NonNull List<IapProduct> invalidProductList
    ) {
        IapLog.d(TAG, "Product details query was successful."
                + "\nproductDetailsList: " + productDetailsList
                + "\ninvalidProductList: " + invalidProductList);
        LogParams params = LogParams.builder()
            .setProductDetails(productDetailsList)
            .setProducts(invalidProductList)
            .build();
        // The count in the message covers valid products only; invalid ones go into the params.
        logEvent("QUERY_PRODUCTS_DETAILS", "Products details query was successful"
                + "(" + productDetailsList.size() + " products).", params);
    }

    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        return execute();
    }
}
