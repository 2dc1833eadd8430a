package com.pridalio.android.gamebase.unityplugin.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.unity3d.player.UnityPlayer;

/**
 * Sends a NativeMessage, as JSON, to a method of a Unity game object.
 */
public class UnityMessageSender {
    private static final UnityMessageSender INSTANCE = new UnityMessageSender();
    private static final String PREFIX = GamebasePluginUtil.makePrefix(UnityMessageSender.class.getSimpleName());

    private final Gson mGson = new Gson();

    public static UnityMessageSender getInstance() {
        return INSTANCE;
    }

    public void sendMessage(String gameObjectName, String methodName, NativeMessage nativeMessage) {
        String json = mGson.toJson(nativeMessage);
        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(PREFIX,
                "sendMessage(" + gameObjectName + ", " + methodName + ", " + json + ")"));
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, json);
    }
}
