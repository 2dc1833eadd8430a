/*
 * Callback interface that receives each finished CrashData through submit.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;

public interface CrashLogSink {

    void submit(@NonNull CrashData data);

}
