// Stand-in for Huawei HMS IAP's com.huawei.hms.iap.entity.PurchaseIntentResult: the answer of createPurchaseIntent (its status resolves to the payment screen).
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

public class PurchaseIntentResult extends Result {
}
