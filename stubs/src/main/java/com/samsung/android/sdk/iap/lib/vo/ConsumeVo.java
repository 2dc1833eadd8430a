// Stand-in for Samsung IAP's consumption result of one purchase (com.samsung.android.sdk.iap.lib.vo.ConsumeVo).
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final int statusCode;
    private final String statusString;

    public ConsumeVo(int statusCode, String statusString) {
        this.statusCode = statusCode;
        this.statusString = statusString;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusString() {
        return statusString;
    }
}
