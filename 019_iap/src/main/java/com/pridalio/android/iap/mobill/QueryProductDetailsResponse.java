package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * Response of the product list API; its result holds the app state and the products.
 */
class QueryProductDetailsResponse extends MobillResponse {

    QueryProductDetailsResponse(@NonNull String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    @NonNull
    ProductDetailsResult getResult() throws JSONException {
        return new ProductDetailsResult(getJson().getJSONObject("result"));
    }
}
