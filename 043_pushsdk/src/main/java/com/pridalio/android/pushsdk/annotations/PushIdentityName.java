package com.pridalio.android.pushsdk.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  An annotation that holds the push identity key names.
 */
@Documented
@Target({ ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.CLASS)
public @interface PushIdentityName {

    // Identity
    String SENDER_ID = "senderId";          // GCM set sender id
    // GcmProvider reads SENDER_ID as a String. XgProvider casts ACCESS_ID to Long and ACCESS_KEY
    // to String.
    String ACCESS_ID = "accessId";          // Tencent set access id
    String ACCESS_KEY = "accessKey";        // Tencent set access key
}
