package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing product with details.
 */
public class IapProduct {

    /** Json key constants */
    static final String KEY_PRODUCT_ID = "productId";
    /**
     * Package-private so other classes in this package can use the same key names as
     * toJsonObject().
     */
    static final String KEY_PRODUCT_SEQUENCE = "productSequence";
    static final String KEY_PRODUCT_TYPE = "productType";
    static final String KEY_PRODUCT_TITLE = "productTitle";
    static final String KEY_PRODUCT_DESCRIPTION = "productDescription";
    static final String KEY_ACTIVATED = "activated";

    /** Product ID. */
    private final String productId;

    /** Product sequence. */
    private final String productSequence;

    /** Product type. */
    private final String productType;

    /** Product title; {@code null} if not defined; default to {@code null}. */
    private final String productTitle;

    /** Product description; {@code null} if not defined; default to {@code null}. */
    private final String productDescription;

    /** Product activation status; {@code false} if not defined; default to {@code false}. */
    private final boolean activated;

    /**
     * Supported product types.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {

        /**
         * A product that can be consumed for entitlement.
         */
        String CONSUMABLE = "CONSUMABLE";

        /**
         * A product that provides permanent entitlement which cannot be consumed.
         */
        String NON_CONSUMABLE = "NON_CONSUMABLE";

        /**
         * A subscription product that can be renewed.
         */
        String AUTO_RENEWABLE = "AUTO_RENEWABLE";

        /**
         * A subscription product that cannot be renewed.
         */
        String NON_RENEWABLE = "NON_RENEWABLE";

        /**
         * A consumable auto-renewable subscription product.
         */
        String CONSUMABLE_AUTO_RENEWABLE = "CONSUMABLE_AUTO_RENEWABLE";
    }

    /**
     * Constructs an {@link IapProduct} with the provided parameters.
     *
     * @param productId          Product ID; cannot be {@code null} or empty.
     * @param productSequence    Product sequence; cannot be {@code null} or empty.
     * @param productType        Product type; cannot be {@code null} or empty.
     * @param productTitle       Product title; can be {@code null} if not defined; default to {@code null}.
     * @param productDescription Product description; can be {@code null} if not defined; default to {@code null}.
     * @param activated          Product activation status; {@code false} if not defined; default to {@code false}.
     */
    private IapProduct(@NonNull String productId,
                       @NonNull String productSequence,
                       @NonNull String productType,
                       @Nullable String productTitle,
                       @Nullable String productDescription,
                       boolean activated) {
        // No validation here. Only Builder.build() checks the required fields before reaching this
        // constructor.
        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
    }

    /**
     * Constructs an {@link IapProduct} with the given {@link IapProduct}.
     *
     * @param product An {@link IapProduct}; cannot be {@code null}.
     */
    IapProduct(@NonNull IapProduct product) {
        // Field-by-field copy without checks, relying on the source product having been built
        // through the validated path.
        this(product.productId,
                product.productSequence,
                product.productType,
                product.productTitle,
                product.productDescription,
                product.activated);
    }

    /**
     * Constructs an {@link IapProduct} with the given {@link Builder}.
     *
     * @param builder A {@link Builder}; cannot be {@code null}.
     */
    IapProduct(@NonNull Builder builder) {
        // Reads the builder's fields as they stand; the checks live in build(), which validates
        // before calling this.
        this(builder.productId,
                builder.productSequence,
                builder.productType,
                builder.productTitle,
                builder.productDescription,
                builder.activated);
    }

    /**
     * Returns the product ID.
     *
     * @return A product ID; cannot be {@code null}.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Returns the product sequence.
     *
     * @return A product sequence; cannot be {@code null}.
     */
    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    /**
     * Gets the product type.
     *
     * @return A product type; cannot be {@code null}.
     * @see ProductType
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Gets the product title.
     *
     * @return A product title; can be {@code null} if not defined.
     */
    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    /**
     * Gets the product description.
     *
     * @return A product description; can be {@code null}.
     */
    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    /**
     * Returns the activation status of the product.
     *
     * @return The activation status of the product; {@code false} if not defined.
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * Returns a JSON representation of this {@link IapProduct}.
     *
     * @return A JSON representation.
     *
     * @throws JSONException if an error occurs while generating the representation.
     */
    @NonNull
    public JSONObject toJsonObject()
            throws JSONException {
        // putOpt omits a null title or description, so those keys are absent rather than present
        // with null. activated is always written.
        return new JSONObject()
                .putOpt(KEY_PRODUCT_ID, productId)
                .putOpt(KEY_PRODUCT_SEQUENCE, productSequence)
                .putOpt(KEY_PRODUCT_TYPE, productType)
                .putOpt(KEY_PRODUCT_TITLE, productTitle)
                .putOpt(KEY_PRODUCT_DESCRIPTION, productDescription)
                .putOpt(KEY_ACTIVATED, activated);
    }

    /**
     * Returns a JSON string representation of this {@link IapProduct}.
     *
     * @return A JSON string representation, or {@code null} if an error occurs.
     */
    @Nullable
    public String toJsonString() {
        try {
            // Returns null on failure instead of throwing.
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an indentation applied JSON string representation of this {@link IapProduct}.
     * <p>
     * The indentation is two spaces.
     *
     * @return An indentation applied JSON string representation, or {@code null} if an error occurs.
     */
    @Nullable
    public String toJsonPrettyString() {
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
        // If the JSON cannot be built, this yields "IapProduct: null".
        return "IapProduct: " + toJsonPrettyString();
    }

    /**
     * Builder object to create {@link IapProduct}.
     */
    public static class Builder {

        /** Product ID. */
        private String productId;

        /** Product sequence. */
        private String productSequence;

        /** Product type. */
        private String productType;

        /** Product title; {@code null} if not defined; default to {@code null}. */
        private String productTitle;

        /** Product description; {@code null} if not defined; default to {@code null}. */
        private String productDescription;

        /** Product activation status; {@code false} if not defined; default to {@code false}. */
        private boolean activated;

        /**
         * Constructs a {@link Builder} with the given {@link IapProduct}.
         *
         * @param product An {@link IapProduct}; cannot be {@code null}.
         */
        Builder(@NonNull IapProduct product) {
            // Starts from an existing product so a changed copy can be built. build() re-checks
            // the required fields.
            productId = product.getProductId();
            productSequence = product.getProductSequence();
            productType = product.getProductType();
            productTitle = product.getProductTitle();
            productDescription = product.getProductDescription();
            activated = product.isActivated();
        }

        /**
         * Constructs an empty {@link Builder}.
         */
        public Builder() {
        }

        /**
         * Sets the product ID; cannot be {@code null} or empty.
         *
         * @param productId Product ID;
         * @return This object for the chaining; cannot be {@code null}.
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets the product sequence; cannot be {@code null} or empty.
         *
         * @param productSequence Product sequence;
         * @return This object for the chaining; cannot be {@code null}.
         */
        public Builder setProductSequence(@NonNull String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        /**
         * Sets the product type.
         *
         * @param productType Product type;
         * @return This object for the chaining; cannot be {@code null}.
         * @see ProductType
         */
        public Builder setProductType(@NonNull @ProductType String productType) {
            // @ProductType has SOURCE retention, so it has no runtime effect. build() only checks
            // that the type is non-empty, so any string passes.
            this.productType = productType;
            return this;
        }

        /**
         * Sets the product title.
         *
         * @param productTitle Product title;
         * @return This object for the chaining; cannot be {@code null}.
         */
        public Builder setProductTitle(@NonNull String productTitle) {
            // Never calling this leaves the title null, which the product reports as not defined.
            this.productTitle = productTitle;
            return this;
        }

        /**
         * Sets the product description.
         *
         * @param productDescription Product description;
         * @return This object for the chaining; cannot be {@code null}.
         */
        public Builder setProductDescription(@NonNull String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        /**
         * Sets the product activation status.
         *
         * @param activated Product activation status;
         * @return This object for the chaining; cannot be {@code null}.
         */
        public Builder setActivated(boolean activated) {
            // Left false when never called.
            this.activated = activated;
            return this;
        }

        /**
         * Returns a newly created {@link IapProduct} using the parameters of this {@link Builder}.
         *
         * @return A {@link IapProduct} created from this {@link Builder} parameters;
         * never {@code null}.
         */
        public IapProduct build() {
            // Only ID, sequence and type are required, and each must be non-empty. Title and
            // description may stay null, and activated defaults to false. The first failing check
            // decides the message.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productSequence, "Product sequence cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            return new IapProduct(this);
        }
    }
}
