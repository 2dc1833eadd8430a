/*
 * Parses a consume call's JSON reply, relying entirely on the base response parsing.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class ConsumeResponse extends MobillResponse {

    ConsumeResponse(@NonNull String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

}
