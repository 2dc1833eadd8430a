package com.pridalio.android.gamebase.purchase.iap;

/**
 * IAP Plugin Version Number.
 */
public class PurchaseAdapterVersion {

    /**
     * Logged by PurchaseAdapterVersion's caller, PurchaseIAPAdapter.init(), beside the SDK
     * version.
     */
    public static final String BUILD = "1.1.3.2";
}
