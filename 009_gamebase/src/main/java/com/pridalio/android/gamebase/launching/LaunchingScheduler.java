/*
 * Polls the launching status on a fixed-rate timer and hands each successful result to a listener.
 * startSchedule queues onScheduled on the supplied executor, and onScheduled asks the
 * LaunchingClient for the status. The callback forwards the status through onUpdate to the current
 * LaunchingOnUpdateListener. Failed requests are dropped and tried again on the next tick. The
 * pending ScheduledFuture is the only scheduling state: starting twice does nothing, and
 * stopSchedule clears it so the timer can be started again.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LaunchingScheduler {
    private static final String TAG = LaunchingScheduler.class.getSimpleName();

    private final ScheduledExecutorService mScheduledThreadPool;
    private final long mScheduleDelayTimeMillis;
    private final LaunchingClient mClient;
    /**
     * Non-null exactly while a timer is running; isScheduled and the guard in startSchedule both
     * read it.
     */
    private ScheduledFuture mScheduledLaunching;
    private LaunchingOnUpdateListener mUpdateListener;

    public LaunchingScheduler( @NonNull LaunchingClient client, @NonNull ScheduledExecutorService executorService, long scheduleDelayTime ) {
        mClient = client;
        mScheduledThreadPool = executorService;
        mScheduleDelayTimeMillis = scheduleDelayTime;
    }

    public void setOnUpdateListener( LaunchingOnUpdateListener listener ) {
        mUpdateListener = listener;
    }

    public void startSchedule() {
        Logger.d( TAG, "startSchedule()" );

        if ( isScheduled() ) {
            return;
        }

        final long delay = mScheduleDelayTimeMillis;
        // The same value is both the first delay and the period, so with 60000 the first poll runs
        // after 60 s and then every 60 s.
        mScheduledLaunching = mScheduledThreadPool.scheduleAtFixedRate( new Runnable() {
            @Override
            public void run() {
                onScheduled();
            }
        }, delay, delay, TimeUnit.MILLISECONDS );
    }

    public void stopSchedule() {
        Logger.d( TAG, "stopSchedule()" );

        if ( mScheduledLaunching != null ) {
            // Passing false lets a poll already in progress finish, so a request sent just before
            // stopping can still reach the listener.
            mScheduledLaunching.cancel( false );
            mScheduledLaunching = null;
        }
    }

    public boolean isScheduled() {
        return mScheduledLaunching != null;
    }

    private void onScheduled() {
        Logger.d( TAG, "onScheduled()" );

        GamebaseDataCallback<LaunchingStatus> requestCallback = new GamebaseDataCallback<LaunchingStatus>() {

            @Override
            public void onCallback( LaunchingStatus launchingStatus, GamebaseException exception ) {
                // Errors are ignored here; the listener is not told, and the next tick sends a new
                // request.
                if ( exception == null ) {
                    onUpdate( launchingStatus );
                }
            }
        };
        mClient.requestGetLaunchingStatus( requestCallback );
    }

    private void onUpdate( LaunchingStatus launchingStatus ) {
        if ( mUpdateListener != null ) {
            mUpdateListener.onUpdate( launchingStatus );
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d( TAG, "finalize()" );
    }
}
