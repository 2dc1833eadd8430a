/*
 * Public entry point for purchase support. It names the provider type and store codes, checks
 * store codes, and creates adapters through the package-private PurchaseFactory.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Utility;

public class PurchaseProvider {
    public static class Type {
        public static final String IAP = "IAP";
    }

    public static class StoreCode {
        public static final String GOOGLE = "GG";
        public static final String ONESTORE = "TS";
        public static final String ONGATE = "ONGATE";
        public static final String IAP_TEST = "TEST";

        /**
         * Passes this class's name and the given code to Utility.containsStringInClass.
         */
        public static boolean isValid(String storeCode) {
            return Utility.containsStringInClass(StoreCode.class.getName(), storeCode);
        }
    }

    public static Purchasable newPurchasable(String providerName) throws ReflectionException {
        return PurchaseFactory.newPurchasable(providerName);
    }
}
