/*
 * Answers three synchronous Unity queries about the network through handlers that the constructor
 * registers with DelegateManager. Each handler's return string is the direct result of the Unity
 * call. The type and type-name queries return the SDK values as plain text, while the connection
 * check wraps its boolean in a small JSON object. Any exception is logged and turns into an empty
 * string.
 */
package com.pridalio.android.gamebase.unityplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

import org.json.JSONObject;

public class GamebaseNetworkPlugin {

    private class GamebaseNetwork {
        /**
         * Each scheme maps one-to-one to a handler registered in the constructor.
         */
        public static final String NETWORK_API_GET_TYPE = "gamebase://getType";
        public static final String NETWORK_API_GET_TYPE_NAME = "gamebase://getTypeName";
        public static final String NETWORK_API_IS_CONNECTED = "gamebase://isConnected";
    }

    private String domain = GamebasePluginUtil.makeDomain(GamebaseNetworkPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseNetworkPlugin.class.getSimpleName());

    private String gameObjectName;
    private String responseMethodName;
    private int    handle;

    public GamebaseNetworkPlugin() {
        // Each registration is synchronous, so the SDK call runs while the Unity caller waits for
        // the returned string.
        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_GET_TYPE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getType(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_GET_TYPE_NAME, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getTypeName(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseNetwork.NETWORK_API_IS_CONNECTED, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return isConnected(message);
            }
        });
    }

    private String getType(final UnityMessage message) {
        try {
            // Concatenating with "" turns the type value into text; an exception falls through to
            // the empty-string return below.
            return "" + Gamebase.Network.getType();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    private String getTypeName(final UnityMessage message) {
        try {
            // If the SDK returned a null name, concatenation would produce the text "null" rather
            // than an empty string.
            return "" + Gamebase.Network.getTypeName();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    private String isConnected(UnityMessage message) {
        try {
            final JSONObject jsonObject = new JSONObject();
            // Unlike the other two queries, this one returns structured JSON, so Unity reads the
            // result from the "isConnected" field.
            jsonObject.put("isConnected", Gamebase.Network.isConnected());

            // For example, a connected device yields {"isConnected":true}.
            return jsonObject.toString();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }
}
