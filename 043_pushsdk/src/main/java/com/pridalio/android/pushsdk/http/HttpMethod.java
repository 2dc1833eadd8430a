/*
 * Limits strings marked @HttpMethod to GET or POST through Android's StringDef lint check. Source
 * retention means the annotation is gone at runtime.
 */
package com.pridalio.android.pushsdk.http;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        HttpMethod.METHOD_GET,
        HttpMethod.METHOD_POST
})
@Retention(RetentionPolicy.SOURCE)
public @interface HttpMethod {

    String METHOD_GET = "GET";

    String METHOD_POST = "POST";
}
