package com.pridalio.android.iap.amazon;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.amazon.transaction.BaseTransaction;
import com.pridalio.android.util.Validate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of Amazon IAP.
 * <p>
 * Manage initialization of the service, request product information, purchase, etc.
 */
public interface AmazonIapClient extends IapClient {

    /**
     * Get installed Billing API version.
     *
     * @return the billing API version
     */
    @NonNull
    String getBillingApiVersion();

    /**
     * Get product information.
     *
     * @param productType the product type, use ProductType.class
     * @param skus        the SKUs whose product information to be retrieved
     * @return the list of the product information
     * @throws IapException if an error occurs while retrieving product information
     */
    @WorkerThread
    @NonNull
    List<Product> getProducts(@NonNull String productType, @NonNull List<String> skus)
        throws IapException;

    /**
     * Get product information.
     *
     * @param productType the product type, use ProductType.class
     * @param sku         the SKU whose product information to be retrieved
     * @return the product information
     * @throws IapException if an error occurs while retrieving the product information
     */
    @WorkerThread
    @NonNull
    Product getProduct(@NonNull String productType, @NonNull String sku)
        throws IapException;

    /**
     * Start a purchase flow.
     * <p>
     * The result is notified to the {@link UpdatedPurchasesListener}.
     *
     * @param reservation the IAP reservation
     */
    @WorkerThread
    void purchase(@NonNull IapReservation reservation);

    /**
     * Consume and fulfill the purchase which is completed.
     *
     * @param purchase the purchase to consume and fulfill
     * @throws IapException if an error occurs while processing the purchase
     */
    void fulfill(@NonNull Purchase purchase)
        throws IapException;

    /**
     * Get user ID assigned to the users' account.
     *
     * @return the user ID
     * @throws IapException if an error occurs while retrieving user ID
     */
    @NonNull
    String getUserId() throws IapException;

    /**
     * Get the marketplace of the users' account.
     *
     * @return the marketplace
     * @throws IapException if user data has not been retrieved
     */
    @NonNull
    String getMarketplace() throws IapException;

    /**
     * Get the purchase history of the user.
     *
     * @return the pair of user data and the list of receipts
     * @throws IapException if an error occurs while retrieving user data or the purchase history
     */
    @NonNull
    Pair<UserData, List<Receipt>> getPurchaseHistory() throws IapException;

    /**
     * Purchase data of Amazon IAP.
     */
    final class Purchase {

        /**
         * User ID of Amazon IAP.
         */
        @NonNull
        private final String userId;
        /**
         * Marketplace ID.
         */
        @NonNull
        private final String marketplace;
        /**
         * Product ID(SKU).
         */
        @NonNull
        private final String productId;
        /**
         * Receipt ID.
         */
        @NonNull
        private final String receiptId;
        /**
         * The receipt data of the purchase.
         */
        @NonNull
        private final JSONObject purchaseData;

        /**
         * Instances come only from Builder.build(), which rejects null or empty IDs and null
         * purchase data. Every field is therefore set.
         */
        private Purchase(@NonNull final String userId, @NonNull final String marketplace,
                         @NonNull final String productId, @NonNull final String receiptId, @NonNull final JSONObject purchaseData) {
            this.userId = userId;
            this.marketplace = marketplace;
            this.productId = productId;
            this.receiptId = receiptId;
            this.purchaseData = purchaseData;
        }

        /**
         * Get user id.
         *
         * @return the user id
         */
        @NonNull
        public String getUserId() {
            return userId;
        }

        /**
         * Get marketplace id.
         *
         * @return the marketplace id
         */
        @NonNull
        public String getMarketplace() {
            return marketplace;
        }

        /**
         * Get SKU.
         *
         * @return the product id (SKU)
         */
        @NonNull
        public String getProductId() {
            return productId;
        }

        /**
         * Get receipt ID.
         *
         * @return the receipt ID
         */
        @NonNull
        public String getReceiptId() {
            return receiptId;
        }

        /**
         * Get purchase data.
         *
         * @return the purchase data
         */
        @NonNull
        public JSONObject getPurchaseData() {
            return purchaseData;
        }

        /**
         * Convert {@link JSONObject} object.
         *
         * @return {@link JSONObject} object
         */
        @NonNull
        public JSONObject toJsonObject() throws JSONException {
            // Keys are written capitalized, for example "ReceiptId". purchaseData is placed as a
            // nested object, not as an escaped string.
            return new JSONObject()
                .putOpt("UserId", userId)
                .putOpt("Marketplace", marketplace)
                .putOpt("ProductId", productId)
                .putOpt("ReceiptId", receiptId)
                .putOpt("PurchaseData", purchaseData);
        }

        /**
         * Returns null instead of throwing when serialization fails. Callers that concatenate the
         * result then get the text "null".
         */
        @Nullable
        public String toJsonString() {
            try {
                return toJsonObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Nullable
        String toPrettyJsonString() {
            try {
                // Indents by two spaces per nesting level. It is used only for readable log output
                // through toString().
                return toJsonObject().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Get the string description of Purchase.
         *
         * @return the string description
         */
        @Override
        @NonNull
        public String toString() {
            // Never throws. If serialization fails, this yields "Purchase: null".
            return "Purchase: " + toPrettyJsonString();
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {

            @Nullable
            private String userId;
            @Nullable
            private String marketplace;
            @Nullable
            private String productId;
            @Nullable
            private String receiptId;
            @Nullable
            private JSONObject purchaseData;

            public Builder setUserId(@NonNull final String userId) {
                this.userId = userId;
                return this;
            }

            public Builder setMarketplace(@NonNull final String marketplace) {
                this.marketplace = marketplace;
                return this;
            }

            public Builder setProductId(@NonNull final String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setReceiptId(@NonNull final String receiptId) {
                this.receiptId = receiptId;
                return this;
            }

            public Builder setPurchaseData(@NonNull final JSONObject purchaseData) {
                this.purchaseData = purchaseData;
                return this;
            }

            public Purchase build() {
                // Checked in field order, so the first missing or empty value is the one reported.
                Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
                Validate.notNullOrEmpty(marketplace, "Marketplace cannot be null or empty.");
                Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
                Validate.notNullOrEmpty(receiptId, "Receipt ID cannot be null or empty.");
                Validate.notNull(purchaseData, "Purchase data cannot be null.");

                return new Purchase(userId, marketplace, productId, receiptId, purchaseData);
            }
        }
    }

    /**
     * Updated purchase with the transaction it belongs to, if any.
     */
    final class UpdatedPurchase {
        /**
         * The purchase.
         */
        @NonNull
        private final Purchase receipt;
        /**
         * The pending transaction matching the purchase, if any.
         */
        @Nullable
        private final BaseTransaction transaction;

        /**
         * transaction is null when the receipt could not be matched to the pending purchase. That
         * covers a cancelled receipt, another SKU, or no purchase pending.
         */
        private UpdatedPurchase(@NonNull final Purchase receipt,
                                @Nullable final BaseTransaction transaction) {
            this.receipt = receipt;
            this.transaction = transaction;
        }

        /**
         * Get purchase.
         *
         * @return the purchase data.
         */
        @NonNull
        public Purchase getReceipt() {
            return receipt;
        }

        /**
         * Get transaction.
         *
         * @return the purchase transaction.
         */
        @Nullable
        public BaseTransaction getTransaction() {
            return transaction;
        }

        /**
         * Convert {@link JSONObject} object.
         *
         * @return {@link JSONObject} object
         */
        @NonNull
        JSONObject toJsonObject() throws JSONException {
            // putOpt leaves out "Transaction" when it is null. Both values are plain objects
            // rather than JSON types, so serialization writes their toString() text.
            return new JSONObject()
                .putOpt("Transaction", transaction)
                .putOpt("Receipt", receipt);
        }

        @Nullable
        String toJsonString() {
            try {
                return toJsonObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Nullable
        String toPrettyJsonString() {
            try {
                return toJsonObject().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @NonNull
        @Override
        public String toString() {
            return "UpdatedPurchase: " + toPrettyJsonString();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {

            @Nullable
            private Purchase receipt;

            @Nullable
            private BaseTransaction transaction;

            public Builder setReceipt(@NonNull final Purchase receipt) {
                this.receipt = receipt;
                return this;
            }

            /**
             * Optional. Skipping it builds an UpdatedPurchase without a transaction.
             */
            public Builder setTransaction(@NonNull final BaseTransaction transaction) {
                this.transaction = transaction;
                return this;
            }

            public UpdatedPurchase build() {
                // Only the receipt is required. The message mentions "empty", but only null is
                // checked.
                Validate.notNull(receipt, "Purchase cannot be null or empty.");

                return new UpdatedPurchase(receipt, transaction);
            }
        }
    }

    /**
     * Callback which is used when purchase updated.
     */
    interface UpdatedPurchasesListener {
        /**
         * Callback method to notify purchases are updated.
         */
        void onPurchasesUpdated(@NonNull IapResult iapResult,
                                @Nullable List<UpdatedPurchase> updatedPurchaseList);
    }

    /**
     * Builder for the client. Unlike AmazonIapService.Builder it has no default zone, so
     * setServiceZone must be called before build().
     */
    final class Builder {

        @NonNull
        private final Context context;

        @Nullable
        private UpdatedPurchasesListener purchasesUpdatedListener;

        @Nullable
        private String appKey;

        @Nullable
        private ServiceZone serviceZone;

        Builder(@NonNull final Context context) {
            this.context = context;
        }

        Builder setAppKey(@NonNull final String appKey) {
            this.appKey = appKey;
            return this;
        }

        Builder setServiceZone(@NonNull final ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        Builder setPurchasesUpdatedListener(@NonNull final UpdatedPurchasesListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * Build and returns the created Amazon IAP client.
         *
         * @return the newly created Amazon IAP client
         */
        AmazonIapClient build() {
            // Checked in the order app key, zone, listener. The first one missing stops the build.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null or empty.");

            // Building creates both the mobill client and the billing client immediately.
            return new AmazonIapClientImpl(context, appKey, serviceZone, purchasesUpdatedListener);
        }
    }
}
