/*
 * Registers one shared callback object with the Application so that each time any activity in the
 * app starts, the shared ResendStorage instance is asked to resend using that activity. register
 * attaches it at most once, guarded by the registered flag. Every other lifecycle callback does
 * nothing.
 */
package com.pridalio.android.pushsdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.pridalio.android.pushsdk.analytics.ResendStorage;

/**
 * Activity lifecycle callbacks that start a resend whenever an activity starts.
 */
public final class ActivityLifecycleRegistrar implements Application.ActivityLifecycleCallbacks {

    /**
     * Gets the instance.
     * @return reference of the instance.
     */
    public static ActivityLifecycleRegistrar getInstance() {
        // The holder-class idiom creates INSTANCE on the first getInstance call, and JVM class
        // initialisation ensures it is constructed only once.
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {

        static final ActivityLifecycleRegistrar INSTANCE = new ActivityLifecycleRegistrar();

        private InstanceHolder() {

        }
    }

    /**
     * Set only after a successful registration, so a call that returns early for lack of an
     * Application context can be retried later.
     */
    private boolean registered = false;

    private ActivityLifecycleRegistrar() {

    }

    /**
     * Registers this instance as an Application.ActivityLifecycleCallbacks.
     * @param context Application Context
     */
    public final void register(Context context) {
        // Register activity lifecycle to call resend event.
        if (registered) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // registerActivityLifecycleCallbacks exists only on Application, so any other application
        // context leaves the callbacks unregistered and the flag false.
        if (appContext == null || !(appContext instanceof Application)) {
            return;
        }
        ((Application)appContext).registerActivityLifecycleCallbacks(this);
        registered = true;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Called on every onStart of every activity, including returns to an already created one.
        ResendStorage.InstanceHolder.getInstance().startResend(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

}
