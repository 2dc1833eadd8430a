/*
 * Bundles the optional results of a task as one immutable set of fields: a message, a single
 * product, reservation and purchase, plus lists of them. Callers fill only the fields that fit the
 * task through the Builder and read them back with the getters; every field left unset stays null.
 * getException always returns null.
 */
package com.pridalio.android.iap.onestore.v16.result;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.onestore.OneStoreClient.Purchase;

import java.util.List;

public final class TaskDetail {

    @Nullable
    private final String message;
    @Nullable
    private final IapProduct product;
    @Nullable
    private final IapReservation reservation;
    @Nullable
    private final IapPurchase purchase;
    /**
     * purchaseRecord holds the OneStoreClient.Purchase type, while purchase holds IapPurchase; the
     * two are set independently.
     */
    @Nullable
    private final Purchase purchaseRecord;
    @Nullable
    private final List<IapProductDetails> productDetailsList;
    @Nullable
    private final List<IapProduct> productList;
    @Nullable
    private final List<IapPurchase> purchaseList;
    /**
     * productItems keeps Response.Product entries as given, alongside the IapProduct and
     * IapProductDetails lists.
     */
    @Nullable
    private final List<Response.Product> productItems;

    /**
     * Assigns each argument as given, so lists are held by reference and later changes to them
     * show through the getters.
     */
    private TaskDetail(@Nullable String message,
                       @Nullable IapProduct product,
                       @Nullable IapReservation reservation,
                       @Nullable IapPurchase purchase,
                       @Nullable Purchase purchaseRecord,
                       @Nullable List<IapProductDetails> productDetailsList,
                       @Nullable List<IapProduct> productList,
                       @Nullable List<IapPurchase> purchaseList,
                       @Nullable List<Response.Product> productItems) {

        this.message = message;
        this.product = product;
        this.reservation = reservation;
        this.purchase = purchase;
        this.purchaseRecord = purchaseRecord;
        this.productDetailsList = productDetailsList;
        this.productList = productList;
        this.purchaseList = purchaseList;
        this.productItems = productItems;
    }
    /**
     * Returns either a message or a product ID, whichever was set last, since both share this
     * field.
     */
    @Nullable
    public String getMessage() {
        return message;
    }
    @Nullable
    public IapProduct getProduct() { return product; }
    @Nullable
    public IapReservation getReservation() { return reservation; }
    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }
    @Nullable
    public Purchase getPurchaseRecord() { return purchaseRecord; }
    @Nullable
    public List<IapProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
    @Nullable
    public List<IapProduct> getProductList() {
        return productList;
    }
    @Nullable
    public List<IapPurchase> getPurchaseList() {
        return purchaseList;
    }
    @Nullable
    public List<Response.Product> getProductItems() { return productItems; }
    /**
     * No detail carries an exception of its own; errors reach the logger as its exception argument.
     */
    @Nullable
    public IapException getException() {
        return null;
    }
    /**
     * Each call returns a fresh Builder with every field null.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters return the same builder for chaining and may be called in any order; a later call to
     * a setter that shares a field overwrites the earlier value.
     */
    public static class Builder {
        @Nullable
        private String message;
        @Nullable
        private IapProduct product;
        @Nullable
        private IapReservation reservation;
        @Nullable
        private IapPurchase purchase;
        @Nullable
        private Purchase purchaseRecord;
        @Nullable
        private List<IapProductDetails> productDetailsList;
        @Nullable
        private List<IapProduct> productList;
        @Nullable
        private List<IapPurchase> purchaseList;
        @Nullable
        private List<Response.Product> productItems;

        private Builder() { }

        public Builder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        public Builder setProduct(@Nullable IapProduct product) {
            this.product = product;
            return this;
        }

        public Builder setReservation(@Nullable IapReservation reservation) {
            this.reservation = reservation;
            return this;
        }

        public Builder setPurchase(@Nullable IapPurchase purchase) {
            this.purchase = purchase;
            return this;
        }

        public Builder setPurchaseRecord(@Nullable Purchase purchaseRecord) {
            this.purchaseRecord = purchaseRecord;
            return this;
        }

        public Builder setProductDetailsList(@Nullable List<IapProductDetails> productDetailsList) {
            this.productDetailsList = productDetailsList;
            return this;
        }

        public Builder setProductList(@Nullable List<IapProduct> productList) {
            this.productList = productList;
            return this;
        }

        public Builder setPurchaseList(@Nullable List<IapPurchase> purchaseList) {
            this.purchaseList = purchaseList;
            return this;
        }

        public Builder setProductItems(@Nullable List<Response.Product> productItems) {
            this.productItems = productItems;
            return this;
        }

        /**
         * The product ID is kept as the message; the logger reads it back as the product ID.
         */
        public Builder setProductId(@Nullable String productId) {
            return setMessage(productId);
        }

        /**
         * Overloads setPurchase(IapPurchase) by parameter type: a OneStoreClient.Purchase argument
         * goes to purchaseRecord, not purchase. A bare null literal matches both overloads and
         * does not compile without a cast.
         */
        public Builder setPurchase(@Nullable Purchase purchaseRecord) {
            return setPurchaseRecord(purchaseRecord);
        }

        /**
         * Alias of setPurchaseRecord, like the other unprefixed methods below.
         */
        public Builder purchase(@Nullable Purchase purchaseRecord) {
            return setPurchaseRecord(purchaseRecord);
        }

        public Builder productDetailsList(@Nullable List<IapProductDetails> productDetailsList) {
            return setProductDetailsList(productDetailsList);
        }

        public Builder productList(@Nullable List<IapProduct> productList) {
            return setProductList(productList);
        }

        @NonNull
        public TaskDetail build() {
            return new TaskDetail(message, product, reservation, purchase, purchaseRecord,
                    productDetailsList, productList, purchaseList, productItems);
        }
    }
}
