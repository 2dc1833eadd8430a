/*
 * Holds one store product as an immutable record whose only visible construction path is the
 * nested Builder. Callers chain the Builder's setters in any order and then call build(), which
 * runs Validate checks on the required values before handing all sixteen values to the private
 * constructor. Optional values such as the discount fields, icon URL, extra and itemDesc go
 * through without checks and may stay null. Once built, the product exposes its values only
 * through getters, because every field is final and nothing changes them after construction.
 */
package com.pridalio.android.iap.galaxy.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * Instances cannot be created directly because the constructor is private, so every product shown
 * here comes from Builder.build().
 */
public class GalaxyProduct {

    @NonNull
    private final String productId;
    @NonNull
    private final String productName;
    @NonNull
    private final Double price;
    @NonNull
    private final String priceString;
    @NonNull
    private final String currencyUnit;
    @NonNull
    private final String currencyCode;
    @Nullable
    private final String itemGroupId;
    @NonNull
    private final String productType;
    /**
     * The field is boxed, but it is always filled from the constructor's primitive boolean
     * parameter, so the unboxing in isConsumable() cannot meet a null.
     */
    @NonNull
    private final Boolean isConsumable;

    @Nullable
    private final String iconUrl;
    @Nullable
    private final String originalPrice;
    @Nullable
    private final String discountRate;
    @Nullable
    private final String discountPrice;
    @Nullable
    private final String discountPriceString;

    @Nullable
    private final String extra;

    @Nullable
    private final String itemDesc;

    /**
     * The constructor only assigns values and does no checks of its own, so it relies on
     * Builder.build() having validated the required arguments first.
     */
    private GalaxyProduct(@NonNull String productId,
                          @NonNull String productName,
                          @NonNull Double price,
                          @NonNull String priceString,
                          @NonNull String currencyUnit,
                          @NonNull String currencyCode,
                          @Nullable String itemGroupId,
                          @NonNull String productType,
                          boolean isConsumable,
                          @Nullable String iconUrl,
                          @Nullable String originalPrice,
                          @Nullable String discountRate,
                          @Nullable String discountPrice,
                          @Nullable String discountPriceString,
                          @Nullable String extra,
                          @Nullable String itemDesc) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.priceString = priceString;
        this.currencyUnit = currencyUnit;
        this.currencyCode = currencyCode;
        this.itemGroupId = itemGroupId;
        this.productType = productType;
        // The primitive argument is autoboxed into the Boolean field here.
        this.isConsumable = isConsumable;
        this.iconUrl = iconUrl;
        this.originalPrice = originalPrice;
        this.discountRate = discountRate;
        this.discountPrice = discountPrice;
        this.discountPriceString = discountPriceString;
        this.extra = extra;
        this.itemDesc = itemDesc;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductName() {
        return productName;
    }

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
    public String getItemGroupId() {
        return itemGroupId;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getIconUrl() {
        return iconUrl;
    }

    @Nullable
    public String getOriginalPrice() {
        return originalPrice;
    }

    @Nullable
    public String getDiscountRate() {
        return discountRate;
    }

    @Nullable
    public String getDiscountPrice() {
        return discountPrice;
    }

    @Nullable
    public String getDiscountPriceString() {
        return discountPriceString;
    }

    @Nullable
    public String getExtra() {
        return extra;
    }

    @Nullable
    public String getItemDesc() {
        return itemDesc;
    }

    /**
     * Returns a primitive by unboxing the field, which the constructor set from a primitive value.
     */
    public boolean isConsumable() {
        return isConsumable;
    }

    /**
     * The builder is mutable and each setter returns this for chaining. build() does not reset its
     * state, so one builder can produce several products that share the same values.
     */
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
        private String itemGroupId;
        @Nullable
        private String productType;
        /**
         * The field starts as true and setConsumable only accepts a primitive, so it is never
         * null. A product is therefore consumable unless setConsumable(false) is called.
         */
        @Nullable
        private Boolean isConsumable = true;

        @Nullable
        private String iconUrl;
        @Nullable
        private String originalPrice;
        @Nullable
        private String discountRate;
        @Nullable
        private String discountPrice;
        @Nullable
        private String discountPriceString;
        @Nullable
        private String extra;

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(@NonNull String productName) {
            this.productName = productName;
            return this;
        }

        /**
         * Unlike most setters, this one takes a nullable Double; a null price is accepted here and
         * only checked in build().
         */
        public Builder setPrice(Double price) {
            this.price = price;
            return this;
        }

        public Builder setPriceString(@NonNull String priceString) {
            this.priceString = priceString;
            return this;
        }

        public Builder setCurrencyUnit(@NonNull String currencyUnit) {
            this.currencyUnit = currencyUnit;
            return this;
        }

        public Builder setCurrencyCode(@NonNull String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setConsumable(boolean isConsumable) {
            this.isConsumable = isConsumable;
            return this;
        }

        public Builder setItemGroupId(@Nullable String itemGroupId) {
            this.itemGroupId = itemGroupId;
            return this;
        }

        public Builder setIconUrl(@Nullable String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setOriginalPrice(@Nullable String originalPrice) {
            this.originalPrice = originalPrice;
            return this;
        }

        public Builder setDiscountRate(@Nullable String discountRate) {
            this.discountRate = discountRate;
            return this;
        }

        public Builder setDiscountPrice(@Nullable String discountPrice) {
            this.discountPrice = discountPrice;
            return this;
        }

        public Builder setDiscountPriceString(@Nullable String discountPriceString) {
            this.discountPriceString = discountPriceString;
            return this;
        }

        public Builder setExtra(@Nullable String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * The field is declared among the setters rather than with the other fields; like the
         * other optional values, it is not validated in build().
         */
        private String itemDesc;

        public Builder setItemDesc(@Nullable String itemDesc) {
            this.itemDesc = itemDesc;
            return this;
        }

        /**
         * The checks run in a fixed order: id, name, type, price, price string, currency code,
         * currency unit, then consumable flag. For example, a builder with only the id and name
         * set reaches the productType message first.
         */
        public GalaxyProduct build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productName, "Product Name cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "ProductType cannot be null or empty.");
            // Price uses notNull rather than notNullOrEmpty because it is a number, not a string.
            Validate.notNull(price, "Price cannot be null or empty.");
            Validate.notNullOrEmpty(priceString, "PriceString cannot be null or empty.");
            Validate.notNullOrEmpty(currencyCode, "CurrencyCode cannot be null or empty.");
            Validate.notNullOrEmpty(currencyUnit, "CurrencyUnit cannot be null or empty.");
            Validate.notNull(isConsumable, "IsConsumable cannot be null or empty.");

            // The arguments are positional and many adjacent ones are Strings, so swapping
            // currencyUnit and currencyCode, or itemGroupId and productType, would still compile
            // and would silently mislabel values.
            return new GalaxyProduct(productId, productName, price, priceString,
                    currencyUnit, currencyCode, itemGroupId, productType, isConsumable,
                    iconUrl, originalPrice, discountRate, discountPrice, discountPriceString,
                    extra, itemDesc);
        }
    }

}
