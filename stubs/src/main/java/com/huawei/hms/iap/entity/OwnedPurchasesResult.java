// Stand-in for Huawei HMS IAP's com.huawei.hms.iap.entity.OwnedPurchasesResult: a page of owned purchases
// (purchase data JSON and its signature, index by index) and the token of the next page.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

import java.util.List;

public class OwnedPurchasesResult extends Result {
    private List<String> inAppPurchaseDataList;
    private List<String> inAppSignature;
    private String continuationToken;

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setPage(List<String> inAppPurchaseDataList, List<String> inAppSignature, String continuationToken) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
        this.continuationToken = continuationToken;
    }
}
