package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Response of the subscriptions status API; its result holds the status of each subscription.
 */
class SubscriptionsStatusResponse extends MobillResponse {

    SubscriptionsStatusResponse(@NonNull String jsonResponse) throws JSONException {
        super(jsonResponse);
    }

    @NonNull
    List<MobillSubscriptionStatus> getResult() throws JSONException {
        JSONArray array = getJson().getJSONObject("result").optJSONArray("subscriptions");
        List<MobillSubscriptionStatus> statusList = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            statusList.add(new MobillSubscriptionStatus(array.getJSONObject(i)));
        }
        return statusList;
    }
}
