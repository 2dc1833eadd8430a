// Stand-in for Samsung IAP's constants (com.samsung.android.sdk.iap.lib.helper.HelperDefine).
package com.samsung.android.sdk.iap.lib.helper;

public final class HelperDefine {
    private HelperDefine() {
    }

    public enum OperationMode {
        OPERATION_MODE_PRODUCTION, OPERATION_MODE_TEST, OPERATION_MODE_TEST_FAILURE
    }
}
