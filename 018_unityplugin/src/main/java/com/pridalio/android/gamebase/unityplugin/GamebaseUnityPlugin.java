package com.pridalio.android.gamebase.unityplugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

/**
 * The entry that the Unity engine calls (through AndroidJavaClass): it creates the plug-ins once,
 * which register their gamebase:// schemes, and hands each UnityMessage (JSON) to the delegate of
 * its scheme. Async delegates answer later through UnityMessageSender; sync ones return the answer.
 */
public final class GamebaseUnityPlugin {
    private static final String PREFIX = GamebasePluginUtil.makePrefix(GamebaseUnityPlugin.class.getSimpleName());
    private static boolean sInitialized;

    private GamebaseUnityPlugin() {
    }

    private static synchronized void initialize() {
        if (sInitialized) {
            return;
        }
        new GamebasePlugin();
        new GamebaseAuthPlugin();
        new GamebasePurchasePlugin();
        new GamebasePushPlugin();
        new GamebaseWebviewPlugin();
        new GamebaseUtilPlugin();
        new GamebaseNetworkPlugin();
        new GamebaseLaunchingPlugin();
        new GamebaseAnalyticsPlugin();
        new GamebaseContactPlugin();
        sInitialized = true;
    }

    private static UnityMessage parse(String jsonString) {
        initialize();
        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(PREFIX, "message: " + jsonString));
        return new Gson().fromJson(jsonString, UnityMessage.class);
    }

    /** An async call: the delegate answers through UnityMessageSender. */
    public static void asyncMessage(String jsonString) {
        UnityMessage message = parse(jsonString);
        DelegateManager.AsyncListener delegate = DelegateManager.getAsyncDelegate(message.scheme);
        if (delegate == null) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(PREFIX, "No async delegate for " + message.scheme));
            return;
        }
        delegate.onAsyncDelegate(message);
    }

    /** A sync call: returns what the delegate answers ("" for an unknown scheme). */
    public static String syncMessage(String jsonString) {
        UnityMessage message = parse(jsonString);
        DelegateManager.SyncListener delegate = DelegateManager.getSyncDelegate(message.scheme);
        if (delegate == null) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(PREFIX, "No sync delegate for " + message.scheme));
            return "";
        }
        return delegate.onSyncDelegate(message);
    }
}
