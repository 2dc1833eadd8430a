package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * Response of the purchase verification APIs; its result is the verified purchase.
 */
class VerifyPurchaseResponse extends MobillResponse {

    VerifyPurchaseResponse(@NonNull String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    @NonNull
    MobillPurchase getResult() throws JSONException {
        return new MobillPurchase(getJson().getJSONObject("result"));
    }
}
