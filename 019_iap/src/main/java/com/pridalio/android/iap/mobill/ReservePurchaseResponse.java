package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * Response of the purchase reservation API; its result is the reservation.
 */
class ReservePurchaseResponse extends MobillResponse {

    ReservePurchaseResponse(@NonNull String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    @NonNull
    MobillReservation getResult() throws JSONException {
        return new MobillReservation(getJson().getJSONObject("result"));
    }
}
