/*
 * Answers two synchronous Unity queries about launching state: the constructor registers handlers
 * whose returned strings become the call's result on the Unity side. The launching-information
 * handler serializes the SDK's LaunchingInfo to JSON. The status handler returns the status as
 * text. Any exception, or absent launching information, yields an empty string, so Unity callers
 * must treat "" as "no data".
 */
package com.pridalio.android.gamebase.unityplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

public class GamebaseLaunchingPlugin {

    private class GamebaseLaunching {
        /**
         * Lookup keys for the synchronous delegates; a Unity request must use exactly these
         * schemes to reach the handlers below.
         */
        public static final String NLAUNCHING_API_GET_LAUNCHING_INFORMATIONS = "gamebase://getLaunchingInformations";
        public static final String NLAUNCHING_API_GET_LAUNCHING_STATUS = "gamebase://getLaunchingStatus";
    }

    private String domain = GamebasePluginUtil.makeDomain(GamebaseLaunchingPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseLaunchingPlugin.class.getSimpleName());

    private String gameObjectName;
    private String responseMethodName;
    private int    handle;

    public GamebaseLaunchingPlugin() {
        // Synchronous registration: the String returned by the listener is handed straight back as
        // the result of the Unity call.
        DelegateManager.getInstance().addSyncDelegate(GamebaseLaunching.NLAUNCHING_API_GET_LAUNCHING_INFORMATIONS, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getLaunchingInformations(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseLaunching.NLAUNCHING_API_GET_LAUNCHING_STATUS, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getLaunchingStatus(message);
            }
        });
    }

    private String getLaunchingInformations(final UnityMessage message) {
        try {
            final LaunchingInfo launchingInfo = Gamebase.Launching.getLaunchingInformations();
            // No launching information yet returns the same empty string as a failure, so the
            // caller cannot tell the two cases apart.
            if (null == launchingInfo) {
                return "";
            }
            // The JSON text produced by LaunchingInfo itself is passed through without re-parsing.
            return launchingInfo.toJsonString();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }

    private String getLaunchingStatus(final UnityMessage message) {
        try {
            // String concatenation converts whatever the SDK returns into its text form, which is
            // the only form a synchronous delegate can return.
            return "" + Gamebase.Launching.getLaunchingStatus();
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }

        return "";
    }
}
