/*
 * Source-only annotation for event type strings, whose two accepted values are OPENED and
 * RECEIVED.
 */
package com.pridalio.android.push.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EventType {

    String OPENED = "OPENED";
    String RECEIVED = "RECEIVED";

}
