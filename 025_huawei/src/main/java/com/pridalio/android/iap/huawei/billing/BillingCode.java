/*
 * Source-retained int definition limiting annotated values to four result codes; BillingResult
 * treats only CODE_SUCCESS (0) as success, so the other three all count as failures.
 */
package com.pridalio.android.iap.huawei.billing;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
@Retention(RetentionPolicy.SOURCE)
@IntDef(value = {
        BillingCode.CODE_SUCCESS,
        BillingCode.CODE_DEVELOPER_ERROR,
        BillingCode.CODE_ERROR,
        BillingCode.CODE_UNKNOWN_ERROR
})
public @interface BillingCode {

    int CODE_SUCCESS = 0;
    int CODE_DEVELOPER_ERROR = 5;
    int CODE_ERROR = 6;
    int CODE_UNKNOWN_ERROR = 999999999;
}
