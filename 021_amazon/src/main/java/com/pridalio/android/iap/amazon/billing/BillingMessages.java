/*
 * Package-private texts for billing statuses. The first group describes outcomes of
 * PurchasingService requests: successful, failed or unsupported user data, product data and
 * purchase calls, plus canceled purchases, invalid SKUs and items already owned. The second group
 * describes local checks that found no response, result, data, receipt ID, user ID or marketplace
 * available.
 */
package com.pridalio.android.iap.amazon.billing;

class BillingMessages {
    static final String MESSAGE_SUCCESS = "Success.";
    static final String MESSAGE_USER_DATA_FAILED = "Failed to get user data.";
    static final String MESSAGE_USER_DATA_UNSUPPORTED = "Not supported to get user data.";
    static final String MESSAGE_PRODUCT_DATA_FAILED = "Failed to get product data.";
    static final String MESSAGE_PRODUCT_DATA_UNSUPPORTED = "Not supported to get product data.";
    static final String MESSAGE_CLIENT_NOT_INITIALIZED = "Billing client is not initialized.";
    static final String MESSAGE_PURCHASE_CANCELED = "Purchase is canceled by user.";
    static final String MESSAGE_PURCHASE_UNSUPPORTED = "Not supported to purchase.";
    static final String MESSAGE_INVALID_SKU = "Product ID is invalid.";
    static final String MESSAGE_ALREADY_PURCHASED = "Product is already purchased.";

    static final String MESSAGE_NO_RESPONSE = "No response.";
    static final String MESSAGE_NO_RESULT = "No result.";
    static final String MESSAGE_NO_DATA = "No data.";
    static final String MESSAGE_NO_RECEIPT_ID = "No receipt ID.";
    static final String MESSAGE_NO_USER_ID = "No user ID.";
    static final String MESSAGE_NO_MARKETPLACE = "No marketplace.";
}
