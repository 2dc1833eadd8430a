/*
 * Wraps a single WebSocketClient as a process-wide singleton, adding a timeout and delayed retries
 * to each request. initialize builds the client for a server URL, routes its server pushes to
 * GamebaseObserverManager and chooses the thread pool used for retries. initialize must run first,
 * because connect, disconnect, isConnected and request all use the client it builds. request
 * starts a timeout timer keyed by transaction id, then sends. Whichever of the response or the
 * timeout removes that key from the map first delivers the single callback, and the other path is
 * dropped.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketClient;
import com.pridalio.android.gamebase.websocket.WebSocketConnectCallback;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class GamebaseWebSocket {
    private static final String TAG = GamebaseWebSocket.class.getSimpleName();
    private static final String DOMAIN = GamebaseWebSocket.class.getCanonicalName();

    private static final long REQUEST_RETRY_DELAY_MILLIS = 500;
    private static final long REQUEST_TIMEOUT_DELAY_MILLIS = 10 * 1000;

    /**
     * Maps transaction ids to pending timeout timers. An entry acts as a one-shot token: a
     * callback is delivered only by the path that finds and removes it.
     */
    private final Map<String, Timer> mRequestTimeoutTimers = new ConcurrentHashMap<>();

    private WebSocketClient mWebSocketClient;
    private ScheduledExecutorService mScheduledThreadPool;

    private GamebaseWebSocket() {

    }

    public static GamebaseWebSocket getInstance() {
        return Singleton.INSTANCE;
    }

    public void initialize(String serverUrl, @Nullable ScheduledExecutorService scheduledThreadPool) {
        // The client of an earlier initialize is closed, or it would still forward server pushes.
        if (mWebSocketClient != null && mWebSocketClient.isConnected()) {
            mWebSocketClient.disconnect();
        }
        mWebSocketClient = new WebSocketClient.Builder()
                .setUri(serverUrl)
                .build();
        mWebSocketClient.setServerPushListener(new WebSocketClient.ServerPushListener() {
            @Override
            public void onServerPush(String type, String data) {
                GamebaseObserverManager.getInstance().onServerPush(type, data);
            }
        });
        // Retries run on the supplied pool, or on a new 4-thread pool when none is given.
        mScheduledThreadPool = scheduledThreadPool;
        if(mScheduledThreadPool == null) {
            mScheduledThreadPool = new ScheduledThreadPoolExecutor(4);
        }
    }

    public void connect(@Nullable final WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect()");
        mWebSocketClient.connect(callback);
    }

    public void disconnect() {
        Logger.d(TAG, "disconnect()");
        mWebSocketClient.disconnect();
    }

    public boolean isConnected() {
        return mWebSocketClient.isConnected();
    }

    public void request(@NonNull final WebSocketRequest request, @Nullable final WebSocketRequestCallback callback) {
        Log.d(TAG, "send()");

        // Each request gets its own daemon Timer thread, so a pending timeout does not keep the
        // process alive. The timer is never restarted by retries.
        Timer timeoutTimer = new Timer(true);
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mRequestTimeoutTimers.containsKey(request.getTransactionId())) {
                    mRequestTimeoutTimers.remove(request.getTransactionId());

                    if (callback != null) {
                        // 101: request timeout
                        callback.onCompleted(mWebSocketClient.getWebSocket(), null,
                                GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_RESPONSE_TIMEOUT));
                    }
                }
            }
        }, REQUEST_TIMEOUT_DELAY_MILLIS);

        // The entry must be in the map before sending. sendRequest's callback delivers a result
        // only if it finds the transaction id here.
        mRequestTimeoutTimers.put(request.getTransactionId(), timeoutTimer);

        sendRequest(request, callback);
    }

    private void sendRequest(@NonNull final WebSocketRequest request, @Nullable final WebSocketRequestCallback callback) {
        mWebSocketClient.send(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException exception) {
                if (exception != null) {
                    Log.d(TAG, "[" + webSocket.getTag() + "] Request failed");

                    // While the request allows a retry, each failure lowers its count and resends
                    // 500 ms later without calling back. The one 10 s timer from request still
                    // bounds the whole exchange, so after, say, three quick failures the caller
                    // still hears back by 10 s at most.
                    if (request.isNeedRetry()) {
                        request.decreaseRetryCount();
                        Log.d(TAG, "Request retry (" + request.getRetryCount() + ")");

                        sendRequestDelayed(request, callback, REQUEST_RETRY_DELAY_MILLIS);
                        return;
                    }
                }

                // A success, or a failure with no retries left, wins only if the timeout has not
                // already removed the entry. It then stops the timer and passes the response or
                // error to the caller.
                if (mRequestTimeoutTimers.containsKey(request.getTransactionId())) {
                    Timer timeoutTimer = mRequestTimeoutTimers.remove(request.getTransactionId());
                    timeoutTimer.cancel();

                    if (callback != null) {
                        callback.onCompleted(webSocket, response, exception);
                    }
                }
            }
        });
    }

    /**
     * Schedules a resend of the same request object on the pool, so its reduced retry count
     * carries over into the next attempt.
     */
    private ScheduledFuture sendRequestDelayed(@NonNull final WebSocketRequest request, @Nullable final WebSocketRequestCallback callback, long delayInMilliSeconds) {
        return mScheduledThreadPool.schedule(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     sendRequest(request, callback);
                                                 }
                                             },
                delayInMilliSeconds, TimeUnit.MILLISECONDS);
    }

    private static class Singleton {
        private static final GamebaseWebSocket INSTANCE = new GamebaseWebSocket();
    }
}
