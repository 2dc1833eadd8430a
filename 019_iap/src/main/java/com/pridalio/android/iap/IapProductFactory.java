package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillProductDetails;

/**
 * Makes {@link IapProduct}s from the billing server's product details.
 */
public class IapProductFactory {

    @NonNull
    public static IapProduct newProduct(@NonNull MobillProductDetails productDetails) {
        return new IapProduct.Builder()
                .setProductId(productDetails.getId())
                .setProductSequence(productDetails.getSequence())
                .setProductType(productDetails.getType())
                .setProductTitle(productDetails.getTitle())
                .setActivated(productDetails.isActivated())
                .build();
    }
}
