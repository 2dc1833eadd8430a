/*
 * A transport-neutral text WebSocket: callers connect with a timeout, send strings, and receive
 * connection, disconnection with code and reason, text messages and errors through the listener
 * set with setListener.
 */
package com.pridalio.android.gamebase.websocket;

public interface WebSocket {
    void connect(String uri, long connectionTimeoutMillis);

    void disconnect();

    boolean isConnected();

    void send(String text);

    void setListener(WebSocketListener listener);

    String getTag();

    interface WebSocketListener {
        void onConnected(WebSocket webSocket);

        void onDisconnected(WebSocket webSocket, int code, String reason);

        void onMessage(WebSocket webSocket, String message);

        void onError(WebSocket webSocket, Exception ex);
    }
}
