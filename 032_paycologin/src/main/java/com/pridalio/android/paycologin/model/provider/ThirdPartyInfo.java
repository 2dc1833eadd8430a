package com.pridalio.android.paycologin.model.provider;

import org.json.JSONObject;

/**
 * Answer of getThirdPartyYn.json: whether the client is a 3rd-party service ("Y") or PAYCO's own ("N").
 */
public class ThirdPartyInfo {
    private final String thirdPartyYn;

    public ThirdPartyInfo(JSONObject jsonObject) {
        thirdPartyYn = jsonObject.isNull("thirdPartyYn") ? null : jsonObject.optString("thirdPartyYn");
    }

    public String getThirdPartyYn() {
        return thirdPartyYn;
    }
}
