/*
 * Source-retained annotation holding Amazon product type strings; only consumable is defined.
 */
package com.pridalio.android.iap.amazon;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ProductType {
    String CONSUMABLE = "consumable";
}
