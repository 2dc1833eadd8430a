/*
 * Creates the Purchasable adapter for a provider name by loading its implementation class
 * reflectively. Only the IAP type is mapped.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

class PurchaseFactory {
    @NonNull
    public static Purchasable newPurchasable(@NonNull String providerName) throws ReflectionException {
        try {
            Purchasable purchasable = null;
            // The comparison ignores case, so "iap" also matches. A null name fails it and reaches
            // the final throw.
            if (PurchaseProvider.Type.IAP.equalsIgnoreCase(providerName)) {
                purchasable = (Purchasable)ClassUtil.newInstanceForName("com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter");
                if (purchasable != null) {
                    return purchasable;
                }
            }
        }
        catch (Exception e) {
            // Any failure while loading or casting is rethrown with its cause attached.
            throw new ReflectionException("Not supported provider(" + providerName + ")", e);
        }

        throw new ReflectionException("Not supported provider(" + providerName + ")");
    }
}
