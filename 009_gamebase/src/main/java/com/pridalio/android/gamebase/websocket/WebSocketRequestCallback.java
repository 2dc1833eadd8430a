package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface WebSocketRequestCallback {
    void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception);
}
