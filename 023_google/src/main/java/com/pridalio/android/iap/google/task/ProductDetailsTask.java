/*
 * Looks up store details for the configured products and splits them into valid product details
 * and invalid products. execute queries the product list. For each supported product type, it
 * converts the type to a SKU type and asks the billing client for details of every requested
 * product id, merging the answers into one map keyed by SKU. A requested product is invalid when
 * no details came back, its type is unsupported, or it is not activated; every other product gets
 * built details. Both lists are logged as an event and returned as a pair, with the details first.
 */
package com.pridalio.android.iap.google.task;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.LogData;
import com.pridalio.android.iap.google.log.GoogleLogger;
import com.pridalio.android.iap.google.converter.ProductConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProductDetailsTask extends GoogleIapBaseTask<Pair<List<IapProductDetails>, List<IapProduct>>> {
    private static final String TAG = "QueryProductsDetailsTask";

    ProductDetailsTask(@NonNull GoogleIapClient billingClient,
                       @Nullable GoogleIapUser userSession) {
        super(billingClient, "QUERY_PRODUCTS", userSession);
    }

    @VisibleForTesting
    ProductDetailsTask(@NonNull GoogleIapClient wrapper,
                       @Nullable GoogleIapUser userSession,
                       @NonNull GoogleLogger errorReport) {
        super(wrapper, "QUERY_PRODUCTS", userSession, errorReport);
    }

    @WorkerThread
    @NonNull
    public Pair<List<IapProductDetails>, List<IapProduct>> execute() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        // Unlike the purchase tasks, this task runs no user id check before the query.
        List<IapProduct> requestedProducts = queryProducts();

        Map<String, SkuDetails> skuDetailsByIdMap = new HashMap<>();
        String[] productTypes = getSupportedProductTypes();

        // Every product id is sent with every supported SKU type, so one id can be queried once
        // per type.
        for (String productType : productTypes) {
            String skuType = ProductConverter.toSkuType(productType);
            List<String> productIdList = new ArrayList<>();
            for (IapProduct iapProduct : requestedProducts) {
                productIdList.add(iapProduct.getProductId());
            }

            List<SkuDetails> skuDetails = queryProductDetailsList(skuType, productIdList);
            for (SkuDetails details : skuDetails) {
                // A later type's details for the same SKU overwrite an earlier one, so the last
                // supported type wins.
                skuDetailsByIdMap.put(details.getSku(), details);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();

        for (IapProduct iapProduct : requestedProducts) {
            SkuDetails skuDetails = skuDetailsByIdMap.get(iapProduct.getProductId());

            // For example, a product whose details were found but whose isActivated is false still
            // lands in the invalid list.
            if (skuDetails == null
                    || !isProductTypeSupported(iapProduct.getProductType())
                    || !iapProduct.isActivated()) {
                invalidProductList.add(iapProduct);
            } else {
                productDetailsList.add(buildProductDetails(iapProduct, skuDetails));
            }
        }

        // The event is logged even when both lists are empty, unlike the purchase tasks, which
        // skip empty results.
        notifyProductDetails(productDetailsList, invalidProductList);
        return new Pair<>(productDetailsList, invalidProductList);
    }

    /**
     * Attaches both lists to the log data. The count in the notice covers only the valid details,
     * not the invalid products.
     */
    private void notifyProductDetails(@NonNull List<IapProductDetails> productDetailsList,
                                      @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful."
                + "\nproductDetailsList: " + productDetailsList
                + "\ninvalidProductList: " + invalidProductList);

        LogData errorDetails = LogData.builder()
                .withProductDetails(productDetailsList)
                .withInvalidProducts(invalidProductList)
                .build();
        String notice = "Products details query was successful("
                + productDetailsList.size() + " products).";
        logEventWithResult("QUERY_PRODUCTS_DETAILS", notice, errorDetails);
    }

    @WorkerThread
    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        // Both entry points run the same path.
        return execute();
    }
}
