// Stand-in for Samsung IAP's product details (com.samsung.android.sdk.iap.lib.vo.ProductVo).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class ProductVo extends BaseVo {
    public ProductVo(JSONObject json) {
        super(json);
    }

    public String getItemImageUrl() {
        return text("itemImageUrl");
    }
}
