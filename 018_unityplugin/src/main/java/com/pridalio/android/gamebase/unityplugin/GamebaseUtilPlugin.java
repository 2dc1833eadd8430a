/*
 * Exposes Gamebase toast and alert dialogs to Unity through three asynchronous handlers registered
 * in the constructor. Each handler reads the message text, and a title or a duration, from the
 * JSON payload with org.json. It then calls Gamebase.Util on UnityPlayer.currentActivity. Only
 * showAlertEvent replies to Unity, from its click listener; showAlert and showToastWithType send
 * nothing back.
 */
package com.pridalio.android.gamebase.unityplugin;

import android.content.DialogInterface;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GamebaseUtilPlugin
{
    private class GamebaseUtil
    {
        public static final String UTIL_API_SHOW_TOAST_WITH_TYPE  = "gamebase://showToastWithType";
        public static final String UTIL_API_SHOW_ALERT            = "gamebase://showAlert";
        public static final String UTIL_API_SHOW_ALERT_EVENT      = "gamebase://showAlertEvent";
    }

    private String domain = GamebasePluginUtil.makeDomain(GamebaseUtilPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseUtilPlugin.class.getSimpleName());

    /**
     * These are the duration codes accepted in the toast payload. The parsed value is compared
     * against them, and the matching literal 0 or 1 is forwarded to showToast.
     */
    public static final int  TOAST_LENGTH_SHORT = 0;
    public static final int  TOAST_LENGTH_LONG  = 1;

    public GamebaseUtilPlugin() {

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_TOAST_WITH_TYPE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                showToastWithType(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT, new DelegateManager.AsyncListener(){
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                showAlert(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT_EVENT, new DelegateManager.AsyncListener(){
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                showAlertEvent(message);
            }
        });
    }

    /**
     * Missing title or message keys become empty strings through optString. Parse and display
     * failures are only logged, so unlike showAlertEvent, no reply of any kind reaches Unity from
     * this handler.
     */
    private void showAlert(final UnityMessage message) {
        String title = "";
        String context = "";
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            title = jsonObj.optString("title");
            context = jsonObj.optString("message");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        try {
            Gamebase.Util.showAlert(UnityPlayer.currentActivity, title, context);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    private void showToastWithType(final UnityMessage message) {
        String context = "";
        int duration = 0;

        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            context = jsonObj.optString("message");
            // optInt returns 0 for a missing or non-numeric duration, so such payloads produce a
            // short toast.
            duration = jsonObj.optInt("duration");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // Any other duration, for example 2, matches neither branch, so no toast is shown and
        // nothing is logged.
        if(duration == TOAST_LENGTH_SHORT) {
            Gamebase.Util.showToast(UnityPlayer.currentActivity, context, 0);
        } else if(duration == TOAST_LENGTH_LONG){
            Gamebase.Util.showToast(UnityPlayer.currentActivity, context, 1);
        }
    }

    /**
     * Parses the payload the same way as showAlert but attaches a click listener, so Unity is
     * answered from onClick. Parse failures reply with code 4, and failures while calling the SDK
     * reply with 12001.
     */
    private void showAlertEvent(final UnityMessage message) {
        String title = "";
        String context = "";
        try {
            JSONObject jsonObj = new JSONObject(message.jsonData);
            title = jsonObj.optString("title");
            context = jsonObj.optString("message");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 4, domain, e);
            return;
        }

        try {
            Gamebase.Util.showAlert(UnityPlayer.currentActivity, title, context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The click reply has no exception and no data, and it ignores which button
                    // was pressed, so Unity learns only that a click happened.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName, new NativeMessage(message.scheme, message.handle, null, null, null));
                }
            });
        }catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

}
