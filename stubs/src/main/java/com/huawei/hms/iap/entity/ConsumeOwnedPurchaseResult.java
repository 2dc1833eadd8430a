// Stand-in for Huawei HMS IAP's com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult: the answer of consumeOwnedPurchase.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

public class ConsumeOwnedPurchaseResult extends Result {
}
