package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONException;

/**
 * Response of the consumable purchases API; its result holds the purchases.
 */
class ConsumablePurchasesResponse extends MobillResponse {

    ConsumablePurchasesResponse(@NonNull String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    @NonNull
    List<MobillPurchase> getResult() throws JSONException {
        return MobillPurchases.purchases(getJson().getJSONObject("result"));
    }
}
