package com.pridalio.android.logncrash.internal;

import android.app.Application;

/**
 * Activity lifecycle callbacks of the SDK (ActivityLifecycleHandler), registered through
 * ActivityLifecycleRegistrar.
 */
public interface ActivityLifecycleListener extends Application.ActivityLifecycleCallbacks {
}
