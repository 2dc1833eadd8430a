/*
 * Holds the product type and ID shared by both transaction kinds and turns them into JSON.
 * Subclasses extend toJson by calling super.toJson() and adding their own keys. The string helpers
 * render that object as compact or two-space indented text, and return null after printing the
 * stack trace if building it throws.
 */
package com.pridalio.android.iap.amazon.transaction;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTransaction {
    @NonNull
    private final String productId;
    @NonNull
    private final String productType;

    BaseTransaction(@NonNull String productType, @NonNull String productId) {
        this.productType = productType;
        this.productId = productId;
    }

    @NonNull
    public String getProductType() {
        return this.productType;
    }

    @NonNull
    public String getProductId() {
        return this.productId;
    }

    @CallSuper
    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt leaves out any key whose value is null, so a null field would produce no key at
        // all rather than a JSON null.
        return new JSONObject().putOpt("productType", this.productType).putOpt("productId", this.productId);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public String toPrettyJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
