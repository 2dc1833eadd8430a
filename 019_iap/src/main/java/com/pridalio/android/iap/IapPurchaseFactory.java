package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillPurchase;

/**
 * Makes {@link IapPurchase}s from the billing server's purchases.
 */
public class IapPurchaseFactory {

    @NonNull
    public static IapPurchase newPurchase(@NonNull MobillPurchase purchase) {
        return new IapPurchase(purchase);
    }
}
