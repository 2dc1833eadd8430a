package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.request.GatewayApiRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

/**
 * Sends the player's game data and level-ups to the gateway, for the logged-in member.
 * Nothing is answered to the caller: results are only logged.
 */
final class GamebaseAnalytics {
    private static final String TAG = GamebaseAnalytics.class.getSimpleName();

    private static class Singleton {
        private static final GamebaseAnalytics INSTANCE = new GamebaseAnalytics();
    }

    static GamebaseAnalytics getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebaseAnalytics() {
    }

    void setGameUserData(@NonNull GameUserData gameUserData) {
        Validate.notNull(gameUserData, "gameUserData");
        GatewayApiRequest request = newRequest("setGameUserData");
        if (request == null) {
            return;
        }
        request.putPayload("userLevel", gameUserData.userLevel);
        putIfNotNull(request, "channelId", gameUserData.channelId);
        putIfNotNull(request, "characterId", gameUserData.characterId);
        putIfNotNull(request, "classId", gameUserData.classId);
        send(request);
    }

    void traceLevelUp(@NonNull LevelUpData levelUpData) {
        Validate.notNull(levelUpData, "levelUpData");
        GatewayApiRequest request = newRequest("traceLevelUp");
        if (request == null) {
            return;
        }
        request.putPayload("userLevel", levelUpData.userLevel);
        request.putPayload("levelUpTime", levelUpData.levelUpTime);
        send(request);
    }

    private static void putIfNotNull(GatewayApiRequest request, String key, String value) {
        if (value != null) {
            request.putPayload(key, value);
        }
    }

    private GatewayApiRequest newRequest(String apiId) {
        if (!GamebaseAuth.getInstance().isLogin()) {
            Logger.w(TAG, apiId + ": Call this API after log in");
            return null;
        }
        GatewayApiRequest request = new GatewayApiRequest(apiId, GamebaseAuth.getInstance().getAccessToken());
        request.putParameter("userId", GamebaseAuth.getInstance().getUserId());
        return request;
    }

    private void send(final GatewayApiRequest request) {
        GamebaseWebSocket.getInstance().request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException exception) {
                if (exception != null) {
                    Logger.w(TAG, request.getApiId() + " failed: " + exception.getMessage());
                } else if (!response.isSuccess()) {
                    Logger.w(TAG, request.getApiId() + " failed (" + response.getResponseData() + ")");
                } else {
                    Logger.d(TAG, request.getApiId() + " successful");
                }
            }
        });
    }
}
