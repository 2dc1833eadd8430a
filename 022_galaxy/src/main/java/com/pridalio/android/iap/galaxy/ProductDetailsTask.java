package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.galaxy.client.GalaxyProduct;

/**
 * Looks up one product: the server's registered and activated product, and the Galaxy Store's
 * price for it.
 */
class ProductDetailsTask extends IapTask<IapProductDetails> {

    private static final String TAG = "ProductDetailsTask";

    @NonNull
    private final GalaxyStoreHelper helper;
    @NonNull
    private final String productId;
    @Nullable
    private final String userId;

    ProductDetailsTask(@NonNull GalaxyStoreHelper helper, @NonNull String productId, @Nullable String userId) {
        this.helper = helper;
        this.productId = productId;
        this.userId = userId;
    }

    @WorkerThread
    @NonNull
    IapProductDetails query() throws IapException {
        IapProduct product = null;
        try {
            // Only an activated product can be bought.
            product = helper.getProduct(productId, true);

            if (GalaxyStoreHelper.isConsumable(product.getProductType()) == false) {
                throw IapExceptions.newProductTypeNotSupported(product.getProductType());
            }

            GalaxyProduct galaxyProduct = helper.getGalaxyProduct(product.getProductType(), product.getProductId());
            return GalaxyStoreHelper.toProductDetails(product, galaxyProduct);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query the product details: " + e);
            GalaxyLogger.log(helper, "QUERY_PRODUCT_DETAILS", e.getMessage() == null ? "" : e.getMessage(),
                    userId, e.getResult(), product);
            throw e;
        }
    }

    @NonNull
    @Override
    public IapProductDetails call() throws IapException {
        return query();
    }
}
