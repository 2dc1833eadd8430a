/*
 * Declares the key names under which audit records store their values, extending AuditFields with
 * keys for store, product, payment, purchase and error data. Constant names and key text do not
 * always agree: VALID_PRODUCT_LIST is stored as "products", and six keys (reservation, receipt,
 * purchase, purchases, subscriptions status, stack trace) carry a "txt" prefix.
 */
package com.pridalio.android.iap.audit;

import com.pridalio.android.audit.AuditFields;

public class IapAuditFields extends AuditFields {
    public static final String APP_KEY = "appKey";
    public static final String STORE_CODE = "storeCode";
    public static final String SERVICE_ZONE = "serviceZone";
    public static final String SOURCE = "source";
    public static final String TASK = "task";
    public static final String ACTION = "action";
    public static final String PRODUCT_SEQ = "productSeq";
    /**
     * Keys are case-sensitive, so "productID" here is a different key from the "productId" that
     * MobillPurchase and MobillProductDetails read from JSON.
     */
    public static final String PRODUCT_ID = "productID";
    public static final String PRODUCT_TYPE = "productType";
    public static final String PRODUCT_ACTIVATED = "productActivated";
    public static final String VALID_PRODUCT_LIST = "products";
    public static final String INVALID_PRODUCT_LIST = "invalidProducts";
    public static final String RESERVATION = "txtReservation";
    public static final String PAYMENT_SEQ = "paymentSeq";
    public static final String PAYMENT_ID = "paymentID";
    public static final String RECEIPT = "txtReceipt";
    public static final String DEVELOPER_PAYLOAD = "developerPayload";
    public static final String IS_PROMOTION = "isPromotion";
    public static final String PURCHASE = "txtPurchase";
    public static final String PURCHASES = "txtPurchases";
    public static final String PURCHASE_STATE = "purchaseState";
    public static final String SUBSCRIPTIONS_STATUS = "txtSubscriptionsStatus";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String DETAIL_ERROR_CODE = "detailErrorCode";
    public static final String DETAIL_ERROR_MESSAGE = "detailErrorMessage";
    public static final String STACK_TRACE = "txtStackTrace";
}
