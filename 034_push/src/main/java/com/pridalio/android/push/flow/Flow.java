/*
 * Common entry point for push operations, plus the tenant marker appended to tokens.
 */
package com.pridalio.android.push.flow;

import androidx.annotation.AnyThread;

public interface Flow {

    String TENANT_SEPARATOR = "#tenant=";

    @AnyThread
    void execute();
}
