package com.pridalio.android.pushsdk.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  An annotation that holds the push provider keys.<br/>
 *  Use Push Provider Key in order to distinguish each provider even if these value is same.
 */
@Documented
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.LOCAL_VARIABLE, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface PushProvider {

    String GCM = "GCM";
    // FCM has the same value as GCM, so PushProviderFactory routes an FCM type to the GCM case and
    // GcmProvider.
    String FCM = "GCM";
    String TENCENT = "TENCENT";
    String ADM = "ADM";
}
