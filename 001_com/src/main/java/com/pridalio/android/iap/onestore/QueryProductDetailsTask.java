package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.onestore.client.api.OneStoreProductDetails;
import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Runs on a worker thread to build the product catalog shown to the user, splitting it into
 * products that can be sold and products that cannot. It loads the product list through the
 * client, asks the store for details of every product id once for each OneStore product type, and
 * merges the answers into a map keyed by product id. Each product then lands in exactly one list,
 * and the outcome is logged as a QUERY_PRODUCTS event. Any failure while fetching the list,
 * fetching details or building details is logged and rethrown, which aborts the whole query.
 */
class QueryProductDetailsTask extends IapTask<QueryProductDetailsTask.ProductDetailsResult> {

    private static final String TAG = "QueryProductsDetailsTask";

    private final @NonNull OneStoreClient client;

    private final @Nullable String userId;

    QueryProductDetailsTask(@NonNull final OneStoreClient client,
                            @Nullable final String userId) {
        this.client = client;
        this.userId = userId;
    }

    @WorkerThread @NonNull public ProductDetailsResult queryDetails() throws IapException {
        IapLog.d(TAG, "Execute the products details query task."
                + "\nuserId: " + userId);

        // A failure here ends the query before any details request is made.
        final List<IapProduct> productList = fetchProductList();
        // Keyed by product id, so if several types return details for the same id, the entry from
        // the type processed last replaces the earlier one.
        final Map<String, OneStoreProductDetails> detailsMap = new HashMap<>();
        for (String productType : OneStoreClient.getProductTypes()) {

            final List<String> idList = new ArrayList<>();
            for (IapProduct product : productList) {
                idList.add(product.getProductId());
            }

            // Every product id is sent for every type, and the store's response decides which ids
            // come back with details.
            for (OneStoreProductDetails details : fetchDetailsList(productType, idList)) {
                detailsMap.put(details.getProductId(), details);
            }
        }

        final List<IapProductDetails> productDetailsList = new ArrayList<>();
        final List<IapProduct> invalidProductList = new ArrayList<>();
        // A product is valid only if it has store details, a supported type and the activated
        // flag. For example, an activated supported product with details is valid, while one the
        // store returned no details for is listed as invalid, even if it is activated.
        for (IapProduct product : productList) {
            final OneStoreProductDetails details = detailsMap.get(product.getProductId());
            if (details != null && OneStoreClient.isSupportedType(product.getProductType())
                    && product.isActivated()) {
                productDetailsList.add(buildProductDetails(product, details));
                continue;
            }

            invalidProductList.add(product);
        }
        IapLog.d(TAG, "Product details query was successful."
                + "\nproductDetailsList: " + productDetailsList
                + "\ninvalidProductList: " + invalidProductList);

        // The success event is logged even when no product is valid; in that case the count in the
        // message is zero.
        reportResult("Products details query was successful("
                + productDetailsList.size() + " products).", productDetailsList, invalidProductList);
        // The two lists are always non-null here, though either may be empty.
        return new ProductDetailsResult(productDetailsList, invalidProductList);
    }

    private @NonNull List<IapProduct> fetchProductList() throws IapException {
        try {
            return client.getProducts(false, true);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            reportFailure(e);
            throw e;
        }
    }

    private @NonNull List<OneStoreProductDetails> fetchDetailsList(@NonNull final String productType,
                                                                   @NonNull final List<String> idList) throws IapException {
        try {
            return client.fetchDetails(OneStoreClient.toOneStoreType(productType), idList);
        } catch (final IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            reportFailure(e);
            throw e;
        }
    }

    private @NonNull IapProductDetails buildProductDetails(@NonNull final IapProduct product,
                                                           @NonNull final OneStoreProductDetails details) throws IapException {
        try {
            return OneStoreClient.createProductDetails(product, details);
        } catch (final IapException e) {
            IapLog.e(TAG, "Failed to generate product details." + e);
            reportFailure(e);
            throw e;
        }
    }

    /**
     * Valid and invalid products are written as JSON lists of id, sequence and type under
     * "products" and "invalidProducts"; if serialization throws JSONException, the event is logged
     * without the extras that were not added.
     */
    private void reportResult(@NonNull final String message,
                              @NonNull final List<IapProductDetails> productDetailsList,
                              @NonNull final List<IapProduct> invalidProducts) {
        final List<Map<String, String>> products = new ArrayList<>();
        for (IapProductDetails p : productDetailsList) {
            products.add(toProductMap(p));
        }

        final List<Map<String, String>> invalidProductMap = new ArrayList<>();
        for (IapProduct p : invalidProducts) {
            invalidProductMap.add(toProductMap(p));
        }

        final Map<String, String> extras = new HashMap<>();
        try {
            extras.put("products", new Json(products).toString());
            extras.put("invalidProducts", new Json(invalidProductMap).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLogger.log(client, "QUERY_PRODUCTS", message, userId, extras);
    }

    private void reportFailure(@NonNull final IapException exception) {
        EventLogger.log(client, "QUERY_PRODUCTS", exception.getMessage(), userId,
                exception.getResult());
    }

    /**
     * A valid IapProductDetails is passed in here as an IapProduct, so both lists are logged with
     * the same three fields.
     */
    private Map<String, String> toProductMap(@NonNull final IapProduct product) {
        final Map<String, String> map = new HashMap<>();
        map.put("productId", product.getProductId());
        map.put("productSeq", product.getProductSequence());
        map.put("productType", product.getProductType());
        return map;
    }

    @WorkerThread @Override public @NonNull ProductDetailsResult call() throws IapException {
        return queryDetails();
    }

    /**
     * Immutable pair of result lists returned by queryDetails; the fields may be null only because
     * the constructor accepts null, which queryDetails never passes.
     */
    static class ProductDetailsResult {

        private final @Nullable List<IapProductDetails> productDetails;

        private final @Nullable List<IapProduct> invalidProducts;

        ProductDetailsResult(@Nullable List<IapProductDetails> productDetails,
                             @Nullable List<IapProduct> invalidProducts) {
            this.productDetails = productDetails;
            this.invalidProducts = invalidProducts;
        }

        public @Nullable List<IapProductDetails> getProductDetails() {
            return productDetails;
        }

        public @Nullable List<IapProduct> getInvalidProducts() {
            return invalidProducts;
        }
    }
}
