/*
 * Store code strings that IapServices.newService matches, ignoring case, to pick the service
 * class; StringDef with SOURCE retention lets lint check these values only at build time.
 */
package com.pridalio.android.iap;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * IAP 에서 지원하는 스토어 코드 리스트
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({IapStoreCode.GOOGLE_PLAY_STORE, IapStoreCode.ONE_STORE, IapStoreCode.GALAXY_STORE,
        IapStoreCode.AMAZON_APP_STORE, IapStoreCode.HUAWEI_APP_GALLERY})
public @interface IapStoreCode {
    String GOOGLE_PLAY_STORE = "GG";
    String ONE_STORE = "ONESTORE";
    String GALAXY_STORE = "GALAXY";
    String AMAZON_APP_STORE = "AMAZON";
    String HUAWEI_APP_GALLERY = "HUAWEI";
}
