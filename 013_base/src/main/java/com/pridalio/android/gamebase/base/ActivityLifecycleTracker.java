/*
 * Counts the app's started-but-not-stopped activities and reports when the app as a whole moves
 * between foreground and background. startTracking registers one set of lifecycle callbacks on the
 * Application. Each start increments a shared counter and each stop decrements it. The step from
 * zero to one fires onEnterForeground on the single static listener, and a drop to zero or below
 * fires onEnterBackground. isForeground and isBackground read the same counter, so before tracking
 * starts, or before any activity starts, the app reads as background. The listener can be set
 * before or after tracking begins; events fired while it is null are only logged.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Application 의 Activity 를 Tracking 한다.
 */
public class ActivityLifecycleTracker {
    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();

    /**
     * compareAndSet lets only the first startTracking call register callbacks; any later call,
     * even with a different Application, logs and returns without registering again.
     */
    private static AtomicBoolean sTracking = new AtomicBoolean(false);
    /**
     * Starts at zero and is clamped back to zero whenever a stop would drive it negative.
     */
    private static AtomicInteger sForegroundActivityCount = new AtomicInteger(0);
    /**
     * One listener only: each setActivityLifecycleListener call replaces the previous one, and
     * null disables notifications.
     */
    private static ActivityLifecycleListener sListener;

    public static void startTracking(Application application) {
        if (!sTracking.compareAndSet(false, true)) {
            Logger.d(TAG, "Tracking is already in progress.");
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.d(TAG, "onActivityCreated: " + activity.toString());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d(TAG, "onActivityStarted: " + activity.toString());

                // getAndIncrement returns the old value, so only a start from zero reports
                // foreground. For example, A starts (0 to 1, event fires), then B opens on top (1
                // to 2, no event).
                if (sForegroundActivityCount.getAndIncrement() == 0) {
                    Logger.d(TAG, "onEnterForeground");
                    if (sListener != null) {
                        sListener.onEnterForeground();
                    }
                }

                Logger.d(TAG, "Activity count: " + sForegroundActivityCount.get());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d(TAG, "onActivityResumed: " + activity.toString());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d(TAG, "onActivityPaused: " + activity.toString());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d(TAG, "onActivityStopped: " + activity.toString());

                // Continuing the example: B stops (2 to 1, nothing), then A stops (1 to 0,
                // background fires). A stop with no matching start, such as one for an activity
                // started before tracking was registered, gives -1. It is reset to 0 so that the
                // next start still reports foreground.
                int activityCount = sForegroundActivityCount.decrementAndGet();
                if (activityCount <= 0) {
                    sForegroundActivityCount.set(0);
                    Log.d(TAG, "onEnterBackground");
                    if (sListener != null) {
                        sListener.onEnterBackground();
                    }
                }

                Logger.d(TAG, "Activity count: " + sForegroundActivityCount.get());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.d(TAG, "onActivitySaveInstanceState: " + activity.toString());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d(TAG, "onActivityDestroyed: " + activity.toString());
            }
        });
    }

    public static void setActivityLifecycleListener(ActivityLifecycleListener listener) {
        sListener = listener;
    }

    public static boolean isBackground() {
        return sForegroundActivityCount.get() <= 0;
    }

    public static boolean isForeground() {
        return sForegroundActivityCount.get() > 0;
    }

    /**
     * Lifecycle callbacks are delivered on the main thread, so both methods run there.
     */
    public interface ActivityLifecycleListener {
        void onEnterForeground();

        void onEnterBackground();
    }
}
