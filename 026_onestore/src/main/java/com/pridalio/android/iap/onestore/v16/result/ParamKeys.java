package com.pridalio.android.iap.onestore.v16.result;

/**
 * Contains a parameter keys for uses when it is necessary to add additional information associated
 * with the log.
 * <p>
 * With the parameters defined here, it can be marked up effectively which field it references or
 * what is relevant to.
 */
public final class ParamKeys {

    /**
     * ONE store billing API version number
     */
    static final String billingApiVersionKey = "billingApiVersion";

    /**
     * Unverified or unconsumed purchase history JSON text
     */
    static final String purchaseHistoryKey = "txtPurchaseHistory";

}
