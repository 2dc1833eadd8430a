// Stand-in for Samsung IAP's payment result (com.samsung.android.sdk.iap.lib.vo.PurchaseVo).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class PurchaseVo extends OwnedProductVo {
    public PurchaseVo(JSONObject json) {
        super(json);
    }

    public String getOrderId() {
        return text("orderId");
    }

    public String getItemImageUrl() {
        return text("itemImageUrl");
    }

    public String getItemDownloadUrl() {
        return text("itemDownloadUrl");
    }

    public String getVerifyUrl() {
        return text("verifyUrl");
    }

    public String getUdpSignature() {
        return text("udpSignature");
    }

    public String getReserved1() {
        return text("reserved1");
    }

    public String getReserved2() {
        return text("reserved2");
    }
}
