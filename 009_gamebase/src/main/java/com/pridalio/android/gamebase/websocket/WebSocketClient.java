/*
 * Runs request and response traffic over one WebSocket. Every send goes through a single-thread
 * executor that first makes sure the socket is connected, and a one-permit semaphore keeps a
 * single connect attempt in flight until its callback completes. Each request callback is stored
 * under its transaction ID, which is also written into the request headers, and it completes when
 * a response with that ID arrives or fails when the socket closes or errors. Messages carrying a
 * serverPush object skip this matching and go to the push listener. Instances come from Builder,
 * which falls back to OkHttpWebSocket.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {
    private static final String TAG = WebSocketClient.class.getSimpleName();
    /**
     * The fully qualified class name, used as the error domain for every SOCKET_ERROR built here.
     */
    private static final String DOMAIN = WebSocketClient.class.getCanonicalName();

    /**
     * 5 * 1000 ms, so each connect attempt is given 5 seconds.
     */
    private static final long CONNECTION_TIMEOUT_MILLIS = 5 * 1000L;

    private final String mUri;
    private final WebSocket mWebSocket;

    /**
     * One thread, so connect and send tasks run one at a time in the order they were queued.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Callbacks are added on the caller's thread and removed from the socket listener's callbacks,
     * so the map is shared across threads; keys are transaction IDs.
     */
    private final Map<String, WebSocketRequestCallback> mRequestCallbacks = new ConcurrentHashMap<>();

    /**
     * The callback of the connect attempt in progress; it is read and cleared only under mLock, in
     * onConnected or onError.
     */
    private WebSocketConnectCallback mConnectCallback;
    private ServerPushListener mServerPushListener;

    /** Hears the messages that the server sends unasked ({"serverPush":{"type":..,"data":..}}). */
    public interface ServerPushListener {
        void onServerPush(String type, String data);
    }

    public void setServerPushListener(@Nullable ServerPushListener listener) {
        mServerPushListener = listener;
    }
    /**
     * Taken at the start of each connect task and given back at once when already connected, or
     * later when onConnected or onError completes the pending callback. While a second task waits
     * here, the single executor thread is blocked, so every task queued after it waits too.
     */
    private final Semaphore mConnectionSemaphore = new Semaphore(1);
    private final Object mLock = new Object();

    private WebSocketClient(@NonNull String uri, @NonNull WebSocket ws) {
        mUri = uri;
        mWebSocket = ws;

        // Set once in the constructor so that every socket event comes back to this client.
        mWebSocket.setListener(new WebSocketListenerImpl());
    }

    public void connect(@Nullable final WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect(" + mUri + ")");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mConnectionSemaphore.acquire();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Already connected: no socket event will follow, so the callback is completed
                // here with a null error and the permit is released before returning.
                if (isConnected()) {
                    Logger.d(TAG, "[" + mWebSocket.getTag() + "] The socket is already connected.");
                    if (callback != null) {
                        callback.onCompleted(mWebSocket, null);
                    }

                    mConnectionSemaphore.release();
                    return;
                }

                synchronized (mLock) {
                    // The callback is stored under the same lock that onConnected and onError
                    // take, so an event that arrives while connect runs still finds it.
                    mConnectCallback = callback;
                    mWebSocket.connect(mUri, CONNECTION_TIMEOUT_MILLIS);
                }
            }
        });
    }

    public void disconnect() {
        Logger.d(TAG, "disconnect()");

        synchronized (mLock) {
            // Pending request callbacks stay in the map here; they fail in onDisconnected once the
            // socket reports the close.
            mWebSocket.disconnect();
        }
    }

    public boolean isConnected() {
        synchronized (mLock) {
            return mWebSocket.isConnected();
        }
    }

    public void send(@NonNull WebSocketRequest webSocketRequest, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "send()");

        // ConcurrentHashMap rejects null values
        if (callback != null) {
            // Registered before the message is built and sent, so a response that comes back
            // quickly can already find its callback.
            mRequestCallbacks.put(webSocketRequest.getTransactionId(), callback);
        }
        Map<String, Object> params = webSocketRequest.getParameters();
        Map<String, Object> headers = webSocketRequest.getHeaders();
        Map<String, Object> payload = webSocketRequest.getPayload();

        // A request without headers gets a new map so the transaction ID header can always be
        // added; a headers map the request does return gets the entry added in place.
        if (headers == null) {
            headers = new HashMap<>();
        }

        headers.put("X-TCGB-Transaction-Id", webSocketRequest.getTransactionId());

        // putOpt skips null values, so missing request fields are left out of the JSON. payload
        // goes through toJSONString, while parameters and headers go through toJSONObject.
        JSONObject request = new JSONObject();
        try {
            request.putOpt("productId", webSocketRequest.getProductId());
            request.putOpt("apiId", webSocketRequest.getApiId());
            request.putOpt("version", webSocketRequest.getApiVersion());
            request.putOpt("appId", webSocketRequest.getAppId());
            request.putOpt("parameters", JsonUtil.toJSONObject(params));
            request.putOpt("headers", JsonUtil.toJSONObject(headers));
            request.putOpt("payload", JsonUtil.toJSONString(payload));

            send(request.toString(), callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The task calls connect, which queues its own task behind this one; the text is sent from
     * that connect callback, either at once in the already-connected branch or later from
     * onConnected.
     */
    public void send(final String text, @Nullable final WebSocketRequestCallback callback) {
        Logger.d(TAG, "send(" + text + ")");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                connect(new WebSocketConnectCallback() {
                    @Override
                    public void onCompleted(WebSocket webSocket, GamebaseException error) {
                        // Sending happens under mLock so that it does not run alongside connect,
                        // disconnect or isConnected on the socket.
                        if (error == null) {
                            synchronized (mLock) {
                                mWebSocket.send(text);
                            }
                        } else if (callback != null && !mRequestCallbacks.containsValue(callback)) {
                            callback.onCompleted(webSocket, null, error);
                        }
                    }
                });
            }
        });
    }

    private void notifyDisconnectedAllRequests(Exception ex) {
        Logger.d(TAG, "notifyDisconnectedAllRequests: " + mRequestCallbacks.size());

        // Each key is removed before its callback runs; a null from remove means another thread
        // already took that entry, so each callback completes at most once.
        for (String key : mRequestCallbacks.keySet()) {
            WebSocketRequestCallback callback = mRequestCallbacks.remove(key);
            if (callback != null) {
                callback.onCompleted(mWebSocket, null, GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_ERROR, ex));
            }
        }
    }

    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    public String getTag() {
        return mWebSocket.getTag();
    }

    public static final class Builder {
        String mUri;
        WebSocket mWebSocket;

        public Builder setUri(@NonNull String uri) {
            mUri = uri;
            return this;
        }

        public Builder setWebSocket(@NonNull WebSocket webSocket) {
            mWebSocket = webSocket;
            return this;
        }

        public WebSocketClient build() {
            if (mWebSocket == null) {
                // Without an explicit socket the OkHttp implementation is used.
                mWebSocket = new OkHttpWebSocket();
            }

            return new WebSocketClient(mUri, mWebSocket);
        }
    }

    private class WebSocketListenerImpl implements WebSocket.WebSocketListener {
        @Override
        public void onConnected(WebSocket webSocket) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onConnected");

            synchronized (mLock) {
                // Only a pending connect attempt is completed, cleared and has its permit
                // released; with no callback waiting, a new connection changes nothing here.
                if (mConnectCallback != null) {
                    mConnectCallback.onCompleted(webSocket, null);

                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }
        }

        @Override
        public void onDisconnected(WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onDisconnected(" + code + ") reason: " + reason);

            // Example: the close from disconnect, status 1000 with reason Goodbye!, fails every
            // pending request with the message "code: 1000, reason: Goodbye!".
            Exception ex = new Exception("code: " + code + ", reason: " + reason);
            notifyDisconnectedAllRequests(ex);
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onMessage(" + message + ")");

            try {
                // Text that is not a JSON object throws JSONException and is only printed; a
                // serverPush object is checked for before any transaction matching.
                JSONObject serverPush = new JSONObject(message).optJSONObject("serverPush");
                if (serverPush != null) {
                    if (mServerPushListener != null) {
                        // optString gives an empty string for a missing type or data, and a nested
                        // data object arrives as its string form. Push messages are consumed even
                        // when no push listener is set.
                        mServerPushListener.onServerPush(serverPush.optString("type"), serverPush.optString("data"));
                    }
                    return;
                }

                WebSocketResponse response = new WebSocketResponse(message);
                String key = response.getTransactionId();

                // A response whose transaction ID has no waiting callback, such as one sent
                // without a callback or one already failed, is dropped.
                if (mRequestCallbacks.containsKey(key)) {
                    WebSocketRequestCallback callback = mRequestCallbacks.remove(key);
                    if (callback != null) {
                        callback.onCompleted(webSocket, response, null);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(WebSocket webSocket, Exception ex) {
            String errorMessage = (ex != null) ? ex.getMessage() : null;
            Logger.e(TAG, "[" + webSocket.getTag() + "] onError(" + errorMessage + ")");

            // The failed connect attempt is reported before the pending requests are failed; the
            // containsValue check in send relies on this order.
            synchronized (mLock) {
                if (mConnectCallback != null) {
                    mConnectCallback.onCompleted(webSocket, GamebaseError.newError(DOMAIN, GamebaseError.SOCKET_ERROR, ex));

                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }

            notifyDisconnectedAllRequests(ex);
        }
    }
}
