// Stand-in for Samsung IAP's owned item (com.samsung.android.sdk.iap.lib.vo.OwnedProductVo): a purchase not yet consumed.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class OwnedProductVo extends BaseVo {
    public OwnedProductVo(JSONObject json) {
        super(json);
    }

    public String getPaymentId() {
        return text("paymentId");
    }

    public String getPurchaseId() {
        return text("purchaseId");
    }

    public String getPurchaseDate() {
        return text("purchaseDate");
    }

    public String getPassThroughParam() {
        return text("passThroughParam");
    }
}
