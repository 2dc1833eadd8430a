package com.pridalio.android.iap.onestore.v16.tasks;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.helper.IapHelper2;
import com.pridalio.android.iap.onestore.v16.result.TaskDetail;
import com.pridalio.android.iap.onestore.v16.result.TaskLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task that requests to query details(products info) of products.
 */
public final class QueryProductDetailsTask extends BaseOneStoreTask<Pair<List<IapProductDetails>, List<IapProduct>>> {

    private static final String TAG = "QueryProductDetailsTask";

    /**
     * Constructor
     * @param client {@link OneStoreClient} instance which runs this task
     * @param userId The current user ID
     */
    QueryProductDetailsTask(@NonNull OneStoreClient client, @Nullable String userId) {
        // Tasks run under type "QUERY_PRODUCTS", but the success event in notifyResult is logged
        // under "QUERY_PRODUCTS_DETAILS".
        super(client, "QUERY_PRODUCTS", userId);
    }

    /**
     * Constructor
     * @param client {@link OneStoreClient} instance which runs this task
     * @param userId The current user ID
     * @param taskLogger Task logger instance
     */
    QueryProductDetailsTask(@NonNull OneStoreClient client, @Nullable String userId,
                            @NonNull TaskLogger taskLogger) {
        super(client, "QUERY_PRODUCTS", userId, taskLogger);
    }

    /**
     * Queries details(products info) of products and returns the pair of valid product list and invalid product list.
     * @return A pair of valid products and invalid products
     * @throws IapException Product query has failed.
     */
    @NonNull
    public Pair<List<IapProductDetails>, List<IapProduct>> execute() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        // Fetch products.
        List<IapProduct> fetchedProducts = queryProducts();

        // Query products details
        Map<String, Response.Product> productMap = new HashMap<>();
        // Every supported type is queried with the full ID list. IDs the store does not know for
        // that type are expected to be absent from that type's response.
        List<String> supportedProductTypes = Arrays.asList(getSupportedProductTypes());
        for (String productType : supportedProductTypes) {
            // The ID list is rebuilt on every pass but holds the same IDs each time, in fetch
            // order.
            List<String> productIdList = new ArrayList<>();
            for (IapProduct product : fetchedProducts) {
                productIdList.add(product.getProductId());
            }

            String oneStoreProductType = IapHelper2.toProductType(productType);
            // An exception from any one type's query aborts the whole task. Nothing is logged
            // through notifyResult and no partial lists are returned.
            List<Response.Product> oneStoreProductDetailsList = getProducts(oneStoreProductType, productIdList);
            for (Response.Product product : oneStoreProductDetailsList) {
                // Keyed by store product ID. If two types return the same ID, the type queried
                // later overwrites the earlier entry.
                productMap.put(product.id, product);
            }
        }

        // Handling product if not found by product details or unsupported type and exclude from details valid product list.
        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        for (IapProduct product : fetchedProducts) {
            Response.Product oneStoreProduct = productMap.get(product.getProductId());
            // Each fetched product lands in exactly one list. It is invalid if no type returned
            // it, if its own type is unsupported, or if it is deactivated, even when the store
            // knows it.
            if (oneStoreProduct == null || !isSupportedProductType(product.getProductType()) ||
                    !product.isActivated()) {
                invalidProductList.add(product);
            } else {
                IapProductDetails productDetails = toProductDetails(product, oneStoreProduct);
                productDetailsList.add(productDetails);
            }
        }

        // Logged even when both lists are empty, giving "(0 products)".
        notifyResult(productDetailsList, invalidProductList);
        return new Pair<>(productDetailsList, invalidProductList);
    }

    private void notifyResult(@NonNull List<IapProductDetails> productDetailsList,
                              @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful.\nproductDetailsList: " + productDetailsList +
                "\ninvalidProductList: " + invalidProductList);

        TaskDetail detail = TaskDetail.newBuilder()
                .productDetailsList(productDetailsList)
                .productList(invalidProductList)
                .build();
        logEventWithDetails(
                "QUERY_PRODUCTS_DETAILS",
                "Products details query was successful(" + productDetailsList.size() + " products).",
                detail
        );
    }

    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        // Delegates so that running the task directly and submitting it as a callable behave the
        // same.
        return execute();
    }
}
