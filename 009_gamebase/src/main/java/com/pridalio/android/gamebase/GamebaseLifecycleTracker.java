/*
 * Registers itself as the listener of ActivityLifecycleTracker and passes each foreground and
 * background event on to its own set of listeners. startTracking must run with the Application
 * before any events arrive. GamebaseLaunching joins the set after a successful launch.
 */
package com.pridalio.android.gamebase;

import android.app.Application;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashSet;
import java.util.Set;

final class GamebaseLifecycleTracker implements ActivityLifecycleTracker.ActivityLifecycleListener {
    private final static String TAG = GamebaseLifecycleTracker.class.getSimpleName();

    /**
     * A plain HashSet: duplicates are refused and the dispatch order is not defined. A listener
     * must not register or unregister from inside a callback, since the for-each iterator fails
     * fast when the set changes.
     */
    private final Set<ActivityLifecycleTracker.ActivityLifecycleListener> mListeners = new HashSet<>();

    private static class Singleton {
        private static final GamebaseLifecycleTracker INSTANCE = new GamebaseLifecycleTracker();
    }

    public static GamebaseLifecycleTracker getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebaseLifecycleTracker() {

    }

    /**
     * Starts tracking first, then sets this object as the tracker's listener.
     */
    public void startTracking(Application application) {
        Logger.d(TAG, "startTracking()");
        ActivityLifecycleTracker.startTracking(application);
        ActivityLifecycleTracker.setActivityLifecycleListener(this);
    }

    /**
     * Returns false when the listener is already registered; Validate.notNull checks the argument
     * first.
     */
    public boolean registerActivityLifecycleListener(@NonNull ActivityLifecycleTracker.ActivityLifecycleListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.add(listener);
    }

    public boolean unregisterActivityLifecycleListener(@NonNull ActivityLifecycleTracker.ActivityLifecycleListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.remove(listener);
    }

    // ActivityLifecycleTracker.ActivityLifecycleListener
    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // Every registered listener is called in turn on the calling thread, in the set's
        // iteration order.
        for (ActivityLifecycleTracker.ActivityLifecycleListener listener : mListeners) {
            if (listener != null) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");

        for (ActivityLifecycleTracker.ActivityLifecycleListener listener : mListeners) {
            if (listener != null) {
                listener.onEnterBackground();
            }
        }
    }
}
