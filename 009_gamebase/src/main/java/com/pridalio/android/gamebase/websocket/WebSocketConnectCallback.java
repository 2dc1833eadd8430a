package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface WebSocketConnectCallback {
    void onCompleted(WebSocket webSocket, GamebaseException exception);
}
