package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.galaxy.client.GalaxyProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the products registered on the billing server and their prices in the Galaxy Store. A
 * product that is not activated, not consumable or not sold in the store is listed as invalid.
 */
class QueryProductDetailsTask extends IapTask<QueryProductDetailsTask.Result> {

    private static final String TAG = "QueryProductDetailsTask";

    @NonNull
    private final GalaxyStoreHelper helper;
    @Nullable
    private final String userId;

    QueryProductDetailsTask(@NonNull GalaxyStoreHelper helper, @Nullable String userId) {
        this.helper = helper;
        this.userId = userId;
    }

    @WorkerThread
    @NonNull
    Result query() throws IapException {
        try {
            // Not from the cache: the list the server has now, inactive products included.
            List<IapProduct> products = helper.queryProducts(false, false);

            List<String> productIds = new ArrayList<>();
            for (IapProduct product : products) {
                productIds.add(product.getProductId());
            }
            List<GalaxyProduct> galaxyProducts = new ArrayList<>();
            if (productIds.isEmpty() == false) {
                for (String productType : GalaxyStoreHelper.getProductTypes()) {
                    galaxyProducts.addAll(helper.queryGalaxyProducts(productType, productIds));
                }
            }

            List<IapProductDetails> productDetailsList = new ArrayList<>();
            List<IapProduct> invalidProducts = new ArrayList<>();
            for (IapProduct product : products) {
                GalaxyProduct galaxyProduct = find(galaxyProducts, product.getProductId());
                if (galaxyProduct == null || product.isActivated() == false
                        || GalaxyStoreHelper.isConsumable(product.getProductType()) == false) {
                    invalidProducts.add(product);
                } else {
                    productDetailsList.add(GalaxyStoreHelper.toProductDetails(product, galaxyProduct));
                }
            }

            GalaxyLogger.log(helper, "QUERY_PRODUCTS_DETAILS", "Products details query was successful("
                    + productDetailsList.size() + " products, " + invalidProducts.size() + " invalid).", userId);
            return new Result(productDetailsList, invalidProducts);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query the products details: " + e);
            GalaxyLogger.log(helper, "QUERY_PRODUCTS_DETAILS", e.getMessage() == null ? "" : e.getMessage(),
                    userId, e.getResult(), null);
            throw e;
        }
    }

    @Nullable
    private static GalaxyProduct find(@NonNull List<GalaxyProduct> galaxyProducts, @NonNull String productId) {
        for (GalaxyProduct galaxyProduct : galaxyProducts) {
            if (productId.equalsIgnoreCase(galaxyProduct.getProductId())) {
                return galaxyProduct;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public Result call() throws IapException {
        return query();
    }

    /**
     * The purchasable products with their store prices, and the registered products that cannot be
     * bought.
     */
    static final class Result {
        @NonNull
        private final List<IapProductDetails> productDetailsList;
        @NonNull
        private final List<IapProduct> invalidProducts;

        Result(@NonNull List<IapProductDetails> productDetailsList, @NonNull List<IapProduct> invalidProducts) {
            this.productDetailsList = productDetailsList;
            this.invalidProducts = invalidProducts;
        }

        @NonNull
        List<IapProductDetails> getProductDetailsList() {
            return productDetailsList;
        }

        @NonNull
        List<IapProduct> getInvalidProducts() {
            return invalidProducts;
        }
    }
}
