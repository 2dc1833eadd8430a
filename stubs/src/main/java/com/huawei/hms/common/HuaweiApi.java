// Stand-in for Huawei HMS Core's com.huawei.hms.common.HuaweiApi: the base of the kit clients, which knows the kit version.
package com.huawei.hms.common;

public abstract class HuaweiApi {

    /** The version of the IAP kit that this stand-in plays. */
    public int getKitSdkVersion() {
        return 50300300;
    }
}
