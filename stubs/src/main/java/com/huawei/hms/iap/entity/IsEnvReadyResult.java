// Stand-in for Huawei HMS IAP's com.huawei.hms.iap.entity.IsEnvReadyResult: the answer of isEnvReady.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

public class IsEnvReadyResult extends Result {
}
