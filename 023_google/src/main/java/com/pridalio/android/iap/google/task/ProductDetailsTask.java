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
import com.pridalio.android.iap.google.IapBillingClient;
import com.pridalio.android.iap.google.UserSession;
import com.pridalio.android.iap.google.logging.ErrorDetails;
import com.pridalio.android.iap.google.ErrorReport;
import com.pridalio.android.iap.google.verify.PurchaseVerifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProductDetailsTask extends BaseIapTask<Pair<List<IapProductDetails>, List<IapProduct>>> {
    private static final String TAG = "QueryProductsDetailsTask";

    ProductDetailsTask(@NonNull IapBillingClient billingClient,
                       @Nullable UserSession userSession) {
        super(billingClient, "QUERY_PRODUCTS", userSession);
    }

    @VisibleForTesting
    ProductDetailsTask(@NonNull IapBillingClient wrapper,
                       @Nullable UserSession userSession,
                       @NonNull ErrorReport errorReport) {
        super(wrapper, "QUERY_PRODUCTS", userSession, errorReport);
    }

    @WorkerThread
    @NonNull
    public Pair<List<IapProductDetails>, List<IapProduct>> execute() throws IapException {
        IapLog.d(TAG, "Execute the products details query task.");

        List<IapProduct> requestedProducts = getRequestedProducts();

        Map<String, SkuDetails> skuDetailsByIdMap = new HashMap<>();
        String[] productTypes = getProductTypes();

        for (String productType : productTypes) {
            String skuType = PurchaseVerifier.toSkuType(productType);
            List<String> productIdList = new ArrayList<>();
            for (IapProduct iapProduct : requestedProducts) {
                productIdList.add(iapProduct.getProductId());
            }

            List<SkuDetails> skuDetails = querySkuDetails(skuType, productIdList);
            for (SkuDetails details : skuDetails) {
                skuDetailsByIdMap.put(details.getSku(), details);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();

        for (IapProduct iapProduct : requestedProducts) {
            SkuDetails skuDetails = skuDetailsByIdMap.get(iapProduct.getProductId());

            if (skuDetails == null
                    || !isSupportedType(iapProduct.getProductType())
                    || !iapProduct.isActivated()) {
                invalidProductList.add(iapProduct);
            } else {
                productDetailsList.add(buildProduct(iapProduct, skuDetails));
            }
        }

        notifyProductDetails(productDetailsList, invalidProductList);
        return new Pair<>(productDetailsList, invalidProductList);
    }

    private void notifyProductDetails(@NonNull List<IapProductDetails> productDetailsList,
                                      @NonNull List<IapProduct> invalidProductList) {
        IapLog.d(TAG, "Product details query was successful."
                + "\nproductDetailsList: " + productDetailsList
                + "\ninvalidProductList: " + invalidProductList);

        ErrorDetails errorDetails = ErrorDetails.builder()
                .withProductDetails(productDetailsList)
                .withInvalidProducts(invalidProductList)
                .build();
        String notice = "Products details query was successful("
                + productDetailsList.size() + " products).";
        reportSuccess("QUERY_PRODUCTS_DETAILS", notice, errorDetails);
    }

    @WorkerThread
    @NonNull
    @Override
    public Pair<List<IapProductDetails>, List<IapProduct>> call() throws IapException {
        return execute();
    }
}
