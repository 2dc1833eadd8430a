/*
 * Declares task labels for audit entries, each equal to its field name. Every value here also
 * exists in IapAuditAction with identical text, so changing one without the other makes labels
 * that now match diverge.
 */
package com.pridalio.android.iap.audit;

public class IapAuditTask {
    public static final String SETUP = "SETUP";
    public static final String LOGIN = "LOGIN";

    public static final String LAUNCH_PURCHASE = "LAUNCH_PURCHASE";
    public static final String UPDATE_PURCHASES = "UPDATE_PURCHASES";

    public static final String QUERY_PRODUCTS = "QUERY_PRODUCTS";
    public static final String QUERY_CONSUMABLE_PURCHASES = "QUERY_CONSUMABLE_PURCHASES";
    public static final String QUERY_ACTIVATED_PURCHASES = "QUERY_ACTIVATED_PURCHASES";
    public static final String QUERY_SUBSCRIPTIONS_STATUS = "QUERY_SUBSCRIPTIONS_STATUS";

    public static final String REPROCESS_LEGACY_PURCHASES = "REPROCESS_LEGACY_PURCHASES";
}
