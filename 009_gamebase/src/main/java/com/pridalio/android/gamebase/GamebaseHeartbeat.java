/*
 * Keeps a logged-in session alive by sending a HeartbeatRequest over the WebSocket every two
 * minutes while the app is in the foreground. The instance registers itself for lifecycle events,
 * so entering the foreground calls start and entering the background calls stop. start does
 * nothing if a schedule already exists or no user is logged in. Otherwise it sends an immediate
 * request when more than one period has passed since the last one, then schedules fixed-rate
 * requests on GamebaseCore's shared executor. Responses and errors are only logged.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.heartbeat.request.HeartbeatRequest;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class GamebaseHeartbeat implements ActivityLifecycleTracker.ActivityLifecycleListener {
    private static final String TAG = GamebaseHeartbeat.class.getSimpleName();
    private static final String DOMAIN = GamebaseHeartbeat.class.getCanonicalName();

    /**
     * 1000 * 60 * 2 = 120000 ms, which is both the schedule period and the staleness threshold in
     * isNeedsRequest.
     */
    private static final long HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS = 1000 * 60 * 2;

    /**
     * Non-null exactly while a schedule is active; start checks this to avoid stacking duplicate
     * schedules.
     */
    private ScheduledFuture mScheduledHeartbeat;
    /**
     * Starts at 0, so the first start after login always sends an immediate request.
     */
    private long mLastRequestTimeMillis;

    public static GamebaseHeartbeat getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final GamebaseHeartbeat INSTANCE = new GamebaseHeartbeat();
    }

    private GamebaseHeartbeat() {
        // Registration happens when getInstance is first called, so lifecycle events from before
        // that call are not received.
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(this);
    }

    public void start() {
        Logger.d(TAG, "start()");

        if (isScheduled()) {
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            Logger.d(TAG, "Login is required.");
            return;
        }

        // Example: going to the background at time t and back at t+90s gives 90000, which is not
        // greater than 120000, so no immediate request is sent and the first beat comes one period
        // later. Returning at t+3min sends one right away.
        if (isNeedsRequest()) {
            requestHeartbeat();
        }
        startSchedule();
    }

    public void stop() {
        Logger.d(TAG, "stop()");
        stopSchedule();
    }

    private void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        ScheduledExecutorService scheduledExecutorService = GamebaseCore.getInstance().getScheduledThreadPool();

        long delayInMilliseconds = HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS;
        // The first scheduled run waits one full period, because any overdue request was already
        // sent just above.
        mScheduledHeartbeat = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onHeartbeat();
            }
        }, delayInMilliseconds, delayInMilliseconds, TimeUnit.MILLISECONDS);
    }

    private void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");
        if (mScheduledHeartbeat != null) {
            // cancel(false) lets a heartbeat that is already running finish without interrupting
            // it. Clearing the field allows the next start to schedule again.
            mScheduledHeartbeat.cancel(false);
            mScheduledHeartbeat = null;
        }
    }

    private  boolean isScheduled() {
        return mScheduledHeartbeat != null;
    }

    private void onHeartbeat() {
        Logger.d(TAG, "onHeartbeat()");
        requestHeartbeat();
    }

    private void requestHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException exception) {
                // Failures and socket errors are only logged; they neither stop the schedule nor
                // trigger a retry.
                if (exception == null) {
                    Validate.notNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request heartbeat successful.");
                        return;
                    }

                    Logger.v(TAG, "Request heartbeat failed (" + response.getResponseData() + ")");
                    return;
                }
                Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(exception));
            }
        };

        // The user id and token are read on each request, so a changed login is picked up by the
        // next beat.
        String userId = GamebaseAuth.getInstance().getUserId();
        String accessToken = GamebaseAuth.getInstance().getAccessToken();

        HeartbeatRequest request = new HeartbeatRequest(userId, accessToken);
        GamebaseWebSocket.getInstance().request(request, requestCallback);
        // The timestamp records when the request was sent, not when a response arrived.
        mLastRequestTimeMillis = System.currentTimeMillis();
    }

    private boolean isNeedsRequest() {
        long currentTimeMillis = System.currentTimeMillis();
        return (currentTimeMillis - mLastRequestTimeMillis) > HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS;
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        start();
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        stop();
    }
}
