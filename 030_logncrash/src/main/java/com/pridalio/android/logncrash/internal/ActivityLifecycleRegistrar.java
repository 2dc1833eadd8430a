package com.pridalio.android.logncrash.internal;

import android.app.Application;

/**
 * Registers the SDK's lifecycle listener on the application.
 */
final class ActivityLifecycleRegistrar {

    private ActivityLifecycleRegistrar() {
    }

    static void register(Application application, ActivityLifecycleListener listener) {
        if (application != null && listener != null) {
            application.registerActivityLifecycleCallbacks(listener);
        }
    }
}
