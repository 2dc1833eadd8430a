/*
 * Connects Unity push requests to the Gamebase Push API through two asynchronous handlers
 * registered in the constructor. registerPush turns the JSON payload into a PushConfiguration with
 * Gson before calling the SDK, and queryPush returns the current configuration as JSON. Both reply
 * through UnityMessageSender with the request's scheme and handle. Thrown failures are reported
 * through GamebasePluginUtil.sendMessage.
 */
package com.pridalio.android.gamebase.unityplugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;

public class GamebasePushPlugin
{
    private class GamebasePush
    {
        public static final String PUSH_API_REGISTER_PUSH    = "gamebase://registerPush";
        public static final String PUSH_API_QUERY_PUSH       = "gamebase://queryPush";
    }

    /**
     * domain tags error replies and prefix starts each log message; both are built from this
     * class's simple name.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebasePushPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebasePushPlugin.class.getSimpleName());

    public GamebasePushPlugin() {

        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_REGISTER_PUSH, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                registerPush(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_QUERY_PUSH, new DelegateManager.AsyncListener(){
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                queryPush(message);
            }
        });
    }

    /**
     * When jsonData is null the parse step is skipped, pushConfiguration stays null, and it is
     * passed to registerPush as is. Only a non-null payload that Gson cannot read returns early,
     * with code 4.
     */
    private void registerPush(final UnityMessage message) {
        PushConfiguration pushConfiguration = null;

        try {
            if(message.jsonData != null) {
                // The TypeToken supplies the PushConfiguration type to fromJson. For a non-generic
                // class this matches passing PushConfiguration.class.
                final Type type = new TypeToken<PushConfiguration>() {}.getType();
                pushConfiguration = (PushConfiguration)new Gson().fromJson(message.jsonData, type);
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try{
            Gamebase.Push.registerPush(UnityPlayer.currentActivity, pushConfiguration, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    // Registration yields no data, so the reply carries only the callback's
                    // exception and a null data field.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName, new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    /**
     * Queries the push settings and sends them back through PushConfiguration.toJsonString, or as
     * an empty string when the callback brings no configuration. The local named request holds
     * this response payload.
     */
    private void queryPush(final UnityMessage message){
        try{
            Gamebase.Push.queryPush(UnityPlayer.currentActivity, new GamebaseDataCallback<PushConfiguration>() {
                @Override
                public void onCallback(PushConfiguration data, GamebaseException exception) {
                    String request = "";
                    if(data != null) {
                        request = data.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName, new NativeMessage(message.scheme, message.handle, exception, request, null));
                }
            });
        }catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }
}
