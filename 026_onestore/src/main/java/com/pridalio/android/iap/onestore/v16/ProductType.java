/*
 * Holds product type string constants, retained in source only; defines one value.
 */
package com.pridalio.android.iap.onestore.v16;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ProductType {

    String ONE_TIME = "one-time";

}
