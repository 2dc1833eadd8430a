/*
 * Holds the log key under which the billing API version is recorded.
 */
package com.pridalio.android.iap.huawei.log;

public final class Constants {

    static final String BILLING_API_VERSION = "billingApiVersion";

}
