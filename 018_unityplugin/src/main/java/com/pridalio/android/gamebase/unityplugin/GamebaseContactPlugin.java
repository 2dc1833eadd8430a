/*
 * Exposes the SDK's contact screen to Unity through one asynchronous handler that is registered
 * with DelegateManager when the class is constructed. The handler opens the contact UI on Unity's
 * current activity. When the SDK callback fires, the handler replies to the game object and method
 * named in the request, echoing the request's scheme and handle so that Unity can match the reply.
 * If opening throws synchronously, the error is logged and reported through
 * GamebasePluginUtil.sendMessage instead, so Unity receives a response on either path.
 */
package com.pridalio.android.gamebase.unityplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

public class GamebaseContactPlugin {

    private class GamebaseContact {
        public static final String CONTACT_API_OPEN_CONTACT = "gamebase://openContact";
    }

    private String domain = GamebasePluginUtil.makeDomain(GamebaseContactPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseContactPlugin.class.getSimpleName());

    public GamebaseContactPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseContact.CONTACT_API_OPEN_CONTACT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                openContact(message);
            }
        });
    }

    private void openContact(final UnityMessage message) {
        try {
            // UnityPlayer.currentActivity supplies the Activity that hosts the contact UI.
            Gamebase.Contact.openContact(UnityPlayer.currentActivity, new GamebaseCallback() {
                @Override
                public void onCallback(final GamebaseException e) {
                    // The callback's exception is passed through unchanged, and the two remaining
                    // payload fields are left null.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName, new NativeMessage(message.scheme, message.handle, e, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Sends the fixed code 12001 with this plugin's domain and the caught exception, so
            // the Unity side is not left waiting for a callback that will never come.
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }
}
