/*
 * Implements the WebSocket interface on the OkHttp client. connect builds a new client for each
 * call and asks OkHttp to open the socket, and the inner listener turns OkHttp's callbacks into
 * the interface's onConnected, onMessage, onDisconnected and onError calls. Those callbacks share
 * mIsConnected and mListener with the outer class: the flag becomes true on open and false on
 * close or failure.
 */
package com.pridalio.android.gamebase.websocket;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.ByteString;

class OkHttpWebSocket implements WebSocket {
    private static final String TAG = OkHttpWebSocket.class.getSimpleName();

    private static final int NORMAL_CLOSE_STATUS = 1000;

    /**
     * Assigned only in connect; disconnect and send use it directly, so both need connect to have
     * run first.
     */
    private okhttp3.WebSocket mWebSocket;

    private boolean mIsConnected;
    private WebSocketListener mListener;

    @Override
    public void connect(String uri, long connectionTimeoutMillis) {
        Log.d(TAG, "connect()");
        // Zero read and write timeouts mean no timeout in OkHttp, so an idle open socket is not
        // dropped; only the connect phase is limited by connectionTimeoutMillis.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectionTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder().url(uri).build();

        mWebSocket = client.newWebSocket(request, new WebSocketListenerImpl());
        // The socket call is already queued on the dispatcher, so shutting down its executor only
        // stops new calls from being taken and lets its threads end once idle.
        client.dispatcher().executorService().shutdown();

        mIsConnected = false;
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect()");
        // 1000 is the normal-closure status; the listener hears about the close later through
        // onClosed.
        mWebSocket.close(NORMAL_CLOSE_STATUS, "Goodbye!");
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public void send(String text) {
        Log.d(TAG, "send()");
        mWebSocket.send(text);
    }

    @Override
    public void setListener(WebSocketListener listener) {
        mListener = listener;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private class WebSocketListenerImpl extends okhttp3.WebSocketListener {
        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            Log.d(TAG, "onOpen(): " + webSocket);
            // The flag is set before the listener is told, so a listener that checks isConnected
            // during onConnected sees true.
            mIsConnected = true;

            if (mListener != null) {
                mListener.onConnected(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            Log.d(TAG, "onMessage()");
            if (mListener != null) {
                mListener.onMessage(OkHttpWebSocket.this, text);
            }
        }

        /**
         * Binary frames are dropped; only text messages reach the listener.
         */
        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            // Only logs: the flag and the listener change in onClosed, not when the close starts.
            Log.d(TAG, "onClosing");
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosed()");

            mIsConnected = false;
            if (mListener != null) {
                mListener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            Log.d(TAG, "onFailure(" + t.getMessage() + "), response: " + response);
            Log.e(TAG, Log.getStackTraceString(t));

            mIsConnected = false;
            if (mListener != null) {
                // Only the Throwable's message is passed on, wrapped in a plain Exception, so the
                // listener gets neither the original type nor its stack trace.
                mListener.onError(OkHttpWebSocket.this, new Exception(t.getMessage()));
            }
        }
    }
}
