// Stand-in for Huawei HMS IAP's com.huawei.hms.iap.entity.ProductInfoResult: the products found.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

import java.util.List;

public class ProductInfoResult extends Result {
    private List<ProductInfo> productInfoList;

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }

    public void setProductInfoList(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }
}
