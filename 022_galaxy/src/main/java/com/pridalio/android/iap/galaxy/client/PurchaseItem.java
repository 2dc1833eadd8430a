/*
 * Holds one Galaxy Store purchase as an immutable value, filled either from an owned-product
 * record or from a payment result in PurchaseClientHelper. Instances come only from Builder, whose
 * build method runs Validate checks on twelve required fields before calling the private
 * constructor. Fields that the source record lacks stay null, and the getters return the stored
 * values directly.
 */
package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * Galaxy Store 구입 상품 정보를 담는 객체.
 */
public class PurchaseItem {
    /**
     * build() passes productId, productName, type, purchaseId, paymentId, purchaseDate,
     * priceString, currencyCode, currencyUnit and jsonString to Validate.notNullOrEmpty.
     */
    @NonNull
    private final String productId;
    @NonNull
    private final String productName;
    /**
     * Boxed, and checked by Validate.notNull in build() rather than by a range check, so a zero or
     * negative price is accepted.
     */
    @NonNull
    private final Double price;
    @NonNull
    private final String priceString;
    @NonNull
    private final String currencyUnit;
    @NonNull
    private final String currencyCode;
    /**
     * Not checked by build(). Both PurchaseClientHelper paths copy it from the store record as
     * given.
     */
    @Nullable
    private final String itemDesc;
    @NonNull
    private final String type;
    /**
     * Stored boxed, but the constructor receives a primitive boolean, so the field can never hold
     * null.
     */
    @NonNull
    private final Boolean consumable;

    @NonNull
    private final String paymentId;
    @NonNull
    private final String purchaseId;
    /**
     * Set only on the startPayment path. Items returned by getOwnedItems leave it null.
     */
    @Nullable
    private final String orderId;
    @NonNull
    private final String purchaseDate;

    /**
     * Copied on both construction paths and not checked by build().
     */
    @Nullable
    private final String passThroughParam;
    /**
     * The image and download URLs, the reserved fields, verifyUrl and udpSignature are, like
     * orderId, filled only from a payment result.
     */
    @Nullable
    private final String itemImageUrl;
    @Nullable
    private final String itemDownloadUrl;
    @Nullable
    private final String reserved1;
    @Nullable
    private final String reserved2;
    @Nullable
    private final String verifyUrl;
    @Nullable
    private final String udpSignature;

    /**
     * Copied from the store object's getJsonString() and required to be non-empty by build().
     */
    @NonNull
    private final String jsonString;

    /**
     * Private, so every instance passes through Builder.build. The builder's Boolean consumable is
     * unboxed into the primitive parameter here.
     */
    private PurchaseItem(@NonNull String productId,
                         @NonNull String productName,
                         @NonNull Double price,
                         @NonNull String priceString,
                         @NonNull String currencyUnit,
                         @NonNull String currencyCode,
                         @Nullable String itemDesc,
                         @NonNull String type,
                         boolean consumable,
                         @NonNull String paymentId,
                         @NonNull String purchaseId,
                         @Nullable String orderId,
                         @NonNull String purchaseDate,
                         @Nullable String passThroughParam,
                         @Nullable String itemImageUrl,
                         @Nullable String itemDownloadUrl,
                         @Nullable String reserved1,
                         @Nullable String reserved2,
                         @Nullable String verifyUrl,
                         @Nullable String udpSignature,
                         @NonNull String jsonString) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.priceString = priceString;
        this.currencyUnit = currencyUnit;
        this.currencyCode = currencyCode;
        this.itemDesc = itemDesc;
        this.type = type;
        this.consumable = consumable;
        this.paymentId = paymentId;
        this.purchaseId = purchaseId;
        this.orderId = orderId;
        this.purchaseDate = purchaseDate;
        this.passThroughParam = passThroughParam;
        this.itemImageUrl = itemImageUrl;
        this.itemDownloadUrl = itemDownloadUrl;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.verifyUrl = verifyUrl;
        this.udpSignature = udpSignature;
        this.jsonString = jsonString;
    }

    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String productName;
        @Nullable
        private Double price;
        @Nullable
        private String priceString;
        @Nullable
        private String currencyUnit;
        @Nullable
        private String currencyCode;
        @Nullable
        private String itemDesc;
        @Nullable
        private String type;
        /**
         * Defaults to true, so an item built without setConsumable counts as consumable. Its
         * setter takes a primitive, so this field can never become null.
         */
        @Nullable
        private Boolean consumable = true;

        @Nullable
        private String paymentId;
        @Nullable
        private String purchaseId;
        @Nullable
        private String orderId;
        @Nullable
        private String purchaseDate;

        @Nullable
        private String passThroughParam;
        @Nullable
        private String itemImageUrl;
        @Nullable
        private String itemDownloadUrl;
        @Nullable
        private String reserved1;
        @Nullable
        private String reserved2;
        @Nullable
        private String verifyUrl;
        @Nullable
        private String udpSignature;

        @Nullable
        private String jsonString;

        /**
         * Neither this nor any other setter rejects empty strings; build() is the only place empty
         * values are caught.
         */
        public Builder setProductId(@NonNull final String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(@NonNull final String productName) {
            this.productName = productName;
            return this;
        }

        /**
         * Accepts null; build() then checks the price with Validate.notNull.
         */
        public Builder setPrice(final Double price) {
            this.price = price;
            return this;
        }

        public Builder setPriceString(@NonNull final String priceString) {
            this.priceString = priceString;
            return this;
        }

        public Builder setCurrencyUnit(@NonNull final String currencyUnit) {
            this.currencyUnit = currencyUnit;
            return this;
        }

        public Builder setCurrencyCode(@NonNull final String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder setType(@NonNull final String type) {
            this.type = type;
            return this;
        }

        /**
         * The primitive argument is autoboxed into the Boolean field.
         */
        public Builder setConsumable(final boolean consumable) {
            this.consumable = consumable;
            return this;
        }

        public Builder setPaymentId(@NonNull String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public Builder setPurchaseId(@NonNull String purchaseId) {
            this.purchaseId = purchaseId;
            return this;
        }

        /**
         * Left unset by the getOwnedItems path, where it stays null.
         */
        public Builder setOrderId(@Nullable String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setPurchaseDate(@NonNull String purchaseDate) {
            this.purchaseDate = purchaseDate;
            return this;
        }

        public Builder setPassThroughParam(@Nullable String passThroughParam) {
            this.passThroughParam = passThroughParam;
            return this;
        }

        public Builder setItemDesc(@Nullable String itemDesc) {
            this.itemDesc = itemDesc;
            return this;
        }

        public Builder setItemImageUrl(@Nullable String itemImageUrl) {
            this.itemImageUrl = itemImageUrl;
            return this;
        }

        public Builder setItemDownloadUrl(@Nullable String itemDownloadUrl) {
            this.itemDownloadUrl = itemDownloadUrl;
            return this;
        }

        public Builder setVerifyUrl(@Nullable String verifyUrl) {
            this.verifyUrl = verifyUrl;
            return this;
        }

        public Builder setUdpSignature(@Nullable String udpSignature) {
            this.udpSignature = udpSignature;
            return this;
        }

        public Builder setReserved1(@Nullable String reserved1) {
            this.reserved1 = reserved1;
            return this;
        }

        public Builder setReserved2(@Nullable String reserved2) {
            this.reserved2 = reserved2;
            return this;
        }

        /**
         * Required by build(), which reports a missing value with the "mReceipt" message.
         */
        public Builder setJsonString(@NonNull String jsonString) {
            this.jsonString = jsonString;
            return this;
        }

        /**
         * Twelve fields go through Validate before the constructor runs. itemDesc, orderId,
         * passThroughParam, the URLs, udpSignature and both reserved fields are passed through
         * unchecked.
         */
        public PurchaseItem build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productName, "Product Name cannot be null or empty.");
            Validate.notNullOrEmpty(type, "ProductType cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseId, "PurchaseId cannot be null or empty.");
            Validate.notNullOrEmpty(paymentId, "PaymentId cannot be null or empty.");
            Validate.notNullOrEmpty(purchaseDate, "PurchaseDate cannot be null or empty.");
            // Only a null check is applied to price.
            Validate.notNull(price, "Price cannot be null or empty.");
            Validate.notNullOrEmpty(priceString, "PriceString cannot be null or empty.");
            Validate.notNullOrEmpty(currencyCode, "CurrencyCode cannot be null or empty.");
            Validate.notNullOrEmpty(currencyUnit, "CurrencyUnit cannot be null or empty.");
            // For any Builder this check sees true or the value given to setConsumable, never
            // null.
            Validate.notNull(consumable, "IsConsumable cannot be null or empty.");
            Validate.notNullOrEmpty(jsonString, "mReceipt cannot be null or empty.");
            // The arguments follow the constructor's order, which differs from the order of the
            // checks above.
            return new PurchaseItem(
                    productId,
                    productName,
                    price,
                    priceString,
                    currencyUnit,
                    currencyCode,
                    itemDesc,
                    type,
                    consumable,
                    paymentId,
                    purchaseId,
                    orderId,
                    purchaseDate,
                    passThroughParam,
                    itemImageUrl,
                    itemDownloadUrl,
                    reserved1,
                    reserved2,
                    verifyUrl,
                    udpSignature,
                    jsonString
            );
        }
    }

    /**
     * Non-empty whenever build() accepted the item, and used by the store for product lookups.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * @return 상품명
     */
    @NonNull
    public String getProductName() {
        return productName;
    }


    /**
     * Returns the boxed Double. Callers that unbox it rely on the null check in build().
     */
    @NonNull
    public Double getPrice() {
        return price;
    }

    @NonNull
    public String getPriceString() {
        return priceString;
    }

    @NonNull
    public String getCurrencyUnit() {
        return currencyUnit;
    }

    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Nullable
    public String getItemDesc() {
        return itemDesc;
    }

    @NonNull
    public String getType() {
        return type;
    }

    /**
     * Unboxes the stored Boolean, which the primitive constructor parameter keeps non-null.
     */
    public boolean isConsumable() {
        return consumable;
    }

    @NonNull
    public String getPaymentId() {
        return paymentId;
    }

    @NonNull
    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * Null for items returned by getOwnedItems, which never set an order ID.
     */
    @Nullable
    public String getOrderId() {
        return orderId;
    }

    @NonNull
    public String getPurchaseDate() {
        return purchaseDate;
    }

    @Nullable
    public String getPassThroughParam() {
        return passThroughParam;
    }

    /**
     * Null for owned-product items. Only payment results fill the image URL.
     */
    @Nullable
    public String getItemImageUrl() {
        return itemImageUrl;
    }

    @Nullable
    public String getItemDownloadUrl() {
        return itemDownloadUrl;
    }

    @Nullable
    public String getReserved1() {
        return reserved1;
    }

    @Nullable
    public String getReserved2() {
        return reserved2;
    }

    @Nullable
    public String getVerifyUrl() {
        return verifyUrl;
    }

    /**
     * Returns the raw record text given to the builder, which build() required to be non-empty.
     */
    @NonNull
    public String getJsonString() {
        return jsonString;
    }

    /**
     * Null for owned-product items, since only the payment path sets a signature.
     */
    @Nullable
    public String getUdpSignature() {
        return udpSignature;
    }
}
