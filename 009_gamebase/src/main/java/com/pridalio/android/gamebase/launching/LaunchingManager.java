/*
 * Keeps the latest launching info in memory and refreshes it when it is missing or older than the
 * expiry interval. It tells an outside listener when the launching status code changes. A
 * LaunchingScheduler built on the shared client has this object registered as its listener; a
 * differing status code reported through onUpdate triggers a full launching info refresh, and the
 * refreshed status is compared with the cached one before the listener is told. The scheduler
 * starts on the first completion of start, even a failed one.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Launching API 모듈의 메인 매니저 클래스입니다.
 */
public class LaunchingManager implements LaunchingOnUpdateListener {
    private static final String TAG = LaunchingManager.class.getSimpleName();

    private final LaunchingClient mClient = new LaunchingClient();
    private final LaunchingScheduler mScheduler;
    private LaunchingInfo mLaunchingInfo;
    /**
     * Outside listener, called only from onUpdateLaunchingInfo when the status code differs from
     * the cached one.
     */
    private LaunchingOnUpdateListener mUpdateListener;
    /**
     * Set whenever launching info or a status check succeeds, so a status poll with no change also
     * renews the cache's age.
     */
    private long mLastUpdateTimeMillis;

    private final long mExpireIntervalTimeMillis;

    public LaunchingManager(@NonNull ScheduledExecutorService executor,
                            long scheduleDelayTimeMillis,
                            long expireIntervalTimeMillis) {
        // The scheduler shares mClient, so an adapter set through setLaunchingClientAdapter also
        // applies to its requests.
        mScheduler = new LaunchingScheduler(mClient, executor, scheduleDelayTimeMillis);
        mScheduler.setOnUpdateListener(this);
        mExpireIntervalTimeMillis = expireIntervalTimeMillis;
    }

    public void setLaunchingClientAdapter(LaunchingClientAdapter adapter) {
        mClient.setAdapter(adapter);
    }

    public void setOnUpdateListener(LaunchingOnUpdateListener listener) {
        mUpdateListener = listener;
    }

    public void start(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "start()");

        GamebaseDataCallback<LaunchingInfo> completion = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                // Starting only when not yet scheduled keeps repeated start calls from scheduling
                // twice; a failed fetch still starts the scheduler.
                if (!mScheduler.isScheduled()) {
                    mScheduler.startSchedule();
                }
                if (callback != null) {
                    callback.onCallback(data, exception);
                }
            }
        };

        // With fresh cached info, the callback runs at once on the caller's thread with the cache,
        // and no request is sent.
        if (!isNeedsUpdate()) {
            completion.onCallback(mLaunchingInfo, null);
            return;
        }

        updateLaunchingInfo(completion);
    }

    public void stop() {
        Logger.d(TAG, "stop()");
        mScheduler.stopSchedule();
    }

    public LaunchingInfo getLaunchingInfo() {
        return mLaunchingInfo;
    }

    public void updateLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "updateLaunchingInfo()");

        GamebaseDataCallback<LaunchingInfo> completion = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                // Only a successful result replaces the cache; on error the old info is kept and
                // the error is passed on.
                if (exception == null) {
                    onUpdateLaunchingInfo(data);
                }
                if (callback != null) {
                    callback.onCallback(data, exception);
                }
            }
        };

        mClient.requestGetLaunching(completion);
    }

    public void updateLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "updateLaunchingStatus()");

        GamebaseDataCallback<LaunchingStatus> completion = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus data, GamebaseException exception) {
                // A successful status reply goes through the change check, which may start a full
                // refresh.
                if (exception == null) {
                    onUpdateLaunchingStatus(data);
                }
                if (callback != null) {
                    callback.onCallback(data, exception);
                }
            }
        };

        mClient.requestGetLaunchingStatus(completion);
    }

    /**
     * True when nothing is cached or the cache is older than the interval. Example: with an
     * interval of 60000 and a last update at 1000, at time 61000 the difference is 60000, which is
     * not greater, so the result is false; at 61001 it is true.
     */
    public boolean isNeedsUpdate() {
        if (mLaunchingInfo == null) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        return currentTime - mLastUpdateTimeMillis > mExpireIntervalTimeMillis;
    }

    private void onUpdateLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
        Logger.d(TAG, "onUpdateLaunchingInfo()");

        // The first info is stored without notifying the listener, because there is no earlier
        // status to compare it with.
        if (mLaunchingInfo == null) {
            mLaunchingInfo = launchingInfo;
            mLastUpdateTimeMillis = System.currentTimeMillis();
            return;
        }

        // The previous code is read before the cache is replaced, so the change check compares the
        // old status with the new one.
        int prevStatus = mLaunchingInfo.getStatus().getCode();
        mLaunchingInfo = launchingInfo;
        mLastUpdateTimeMillis = System.currentTimeMillis();

        LaunchingStatus status = launchingInfo.getStatus();
        if (prevStatus != status.getCode() && mUpdateListener != null) {
            mUpdateListener.onUpdate(status);
        }
    }

    private void onUpdateLaunchingStatus(@NonNull LaunchingStatus launchingStatus) {
        Logger.d(TAG, "onUpdateLaunchingStatus()");

        // Expects cached info; onUpdate returns early when there is none.
        int prevStatus = mLaunchingInfo.getStatus().getCode();
        mLastUpdateTimeMillis = System.currentTimeMillis();

        // A changed code triggers a full refresh with no callback; the listener is then told from
        // onUpdateLaunchingInfo, not here.
        if (prevStatus != launchingStatus.getCode()) {
            updateLaunchingInfo(null);
        }
    }

    /**
     * Only logs when the manager is collected; the scheduler is stopped only by stop.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }

    /**
     * Registered with the scheduler in the constructor; updates are ignored until a first
     * launching info has been cached.
     */
    @Override
    public void onUpdate(LaunchingStatus launchingStatus) {
        if (mLaunchingInfo == null) {
            return;
        }
        onUpdateLaunchingStatus(launchingStatus);
    }
}
