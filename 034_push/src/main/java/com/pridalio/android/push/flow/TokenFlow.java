/*
 * Single-action contract whose execute() may be called from any thread.
 */
package com.pridalio.android.push.flow;

import android.support.annotation.AnyThread;

public interface TokenFlow {

    String TENANT_SUFFIX = "#tenant=";

    @AnyThread
    void execute();

}
