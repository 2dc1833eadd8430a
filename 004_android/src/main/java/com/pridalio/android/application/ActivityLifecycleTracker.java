package com.pridalio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pridalio.android.ToastLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks the activities of the application: how many were created, whether one is in the
 * foreground, and hands each lifecycle event on to the registered callbacks.
 */
public final class ActivityLifecycleTracker {

    private static final String TAG = "ActivityLifecycleTracker";

    /**
     * The application being tracked: a process has one, so a second call does nothing.
     */
    private static Application trackedApplication;
    private static final AtomicInteger createdActivityCount = new AtomicInteger(0);
    private static final AtomicInteger startedActivityCount = new AtomicInteger(0);
    private static final List<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    private ActivityLifecycleTracker() {
    }

    public static synchronized void startTracking(@NonNull Application application) {
        if (trackedApplication == application) {
            ToastLog.d(TAG, "Tracking is already in progress.");
            return;
        }
        trackedApplication = application;
        createdActivityCount.set(0);
        startedActivityCount.set(0);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                createdActivityCount.incrementAndGet();
                for (ActivityLifecycleCallbacks cb : callbacks) {
                    cb.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                startedActivityCount.incrementAndGet();
                for (ActivityLifecycleCallbacks cb : callbacks) {
                    cb.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                for (ActivityLifecycleCallbacks cb : callbacks) {
                    cb.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                for (ActivityLifecycleCallbacks cb : callbacks) {
                    cb.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (startedActivityCount.decrementAndGet() < 0) {
                    startedActivityCount.set(0);
                }
                for (ActivityLifecycleCallbacks cb : callbacks) {
                    cb.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (createdActivityCount.decrementAndGet() < 0) {
                    createdActivityCount.set(0);
                }
                for (ActivityLifecycleCallbacks cb : callbacks) {
                    cb.onActivityDestroyed(activity);
                }
            }
        });
    }

    /**
     * The number of activities created and not yet destroyed.
     */
    public static int getCreatedActivityCount() {
        return createdActivityCount.get();
    }

    public static boolean isForeground() {
        return startedActivityCount.get() > 0;
    }

    public static void registerActivityLifecycleCallbacks(@NonNull ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public static void unregisterActivityLifecycleCallbacks(@NonNull ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    public interface ActivityLifecycleCallbacks {

        void onActivityCreated(@NonNull Activity activity);

        void onActivityStarted(@NonNull Activity activity);

        void onActivityResumed(@NonNull Activity activity);

        void onActivityPaused(@NonNull Activity activity);

        void onActivityStopped(@NonNull Activity activity);

        void onActivityDestroyed(@NonNull Activity activity);
    }
}
