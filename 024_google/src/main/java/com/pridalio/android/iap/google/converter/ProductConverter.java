package com.pridalio.android.iap.google.converter;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.util.IapHelper;

/**
 * Converts between the IAP product types and Google Play's SKU types and products.
 */
public final class ProductConverter {

    private ProductConverter() {
    }

    /**
     * The Google Play SKU type of a product type: subscriptions are SUBS, every other type INAPP.
     */
    @NonNull
    public static String toSkuType(@NonNull String productType) {
        if ("AUTO_RENEWABLE".equalsIgnoreCase(productType)
                || "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(productType)) {
            return BillingClient.SkuType.SUBS;
        }
        return BillingClient.SkuType.INAPP;
    }

    /**
     * The details of a server product with Google Play's title, description and price.
     */
    @NonNull
    public static IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull SkuDetails details) {
        return new IapProductDetails.Builder(product)
                .setProductId(details.getSku())
                .setProductTitle(details.getTitle())
                .setProductDescription(details.getDescription())
                .setPrice(IapHelper.priceFloatValueOfMicros(details.getPriceAmountMicros()))
                .setPriceAmountMicros(details.getPriceAmountMicros())
                .setPriceCurrencyCode(details.getPriceCurrencyCode())
                .setLocalizedPrice(details.getPrice())
                .build();
    }

    /**
     * Whether a purchase is paid (not pending).
     */
    public static boolean isPurchased(@NonNull Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }
}
