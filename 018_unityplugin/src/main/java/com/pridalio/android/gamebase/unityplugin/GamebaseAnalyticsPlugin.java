/*
 * Wires two Unity-to-native analytics calls into the shared DelegateManager: the constructor
 * registers asynchronous handlers for the setGameUserData and traceLevelUp schemes. Each handler
 * parses the message's JSON payload by fixed keys, builds the matching SDK data object and passes
 * it to Gamebase.Analytics. Nothing is sent back to Unity. A payload that cannot be parsed is
 * logged as a warning and the call is dropped. The handlers exist only once an instance has been
 * constructed.
 */
package com.pridalio.android.gamebase.unityplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

import org.json.JSONObject;

public class GamebaseAnalyticsPlugin {

    /**
     * The scheme strings are the keys under which the constructor registers each handler, so
     * incoming Unity messages must carry exactly these values.
     */
    private class GamebaseAnalytics {
        public static final String ANALYTICS_API_SET_GAME_USER_DATA = "gamebase://setGameUserData";
        public static final String ANALYTICS_API_TRACE_LEVEL_UP = "gamebase://traceLevelUp";
    }

    private String domain = GamebasePluginUtil.makeDomain(GamebaseAnalyticsPlugin.class.getSimpleName());
    /**
     * The prefix is derived from the class's simple name and tags the warnings logged when parsing
     * fails.
     */
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseAnalyticsPlugin.class.getSimpleName());

    // gameUserData
    private static final String USER_LEVEL = "userLevel";
    // levelUpData
    private static final String LEVEL_UP_TIME = "levelUpTime";

    // Game User Data
    private static final String CHANNEL_ID = "channelId";
    /**
     * JSON keys read from the setGameUserData payload; userLevel is shared with the level-up
     * payload.
     */
    private static final String CHARACTER_ID = "characterId";
    private static final String CLASS_ID = "characterClassId";

    public GamebaseAnalyticsPlugin() {
        // Asynchronous registration, so the listener returns no value and the Unity caller gets no
        // result string.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAnalytics.ANALYTICS_API_SET_GAME_USER_DATA, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                setGameUserData(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAnalytics.ANALYTICS_API_TRACE_LEVEL_UP, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                traceLevelUp(message);
            }
        });
    }

    /**
     * Missing keys do not fail here: org.json's optInt yields 0 and optString yields "", so
     * {"userLevel":5} produces level 5 with empty channel, character and class ids.
     */
    private void setGameUserData(final UnityMessage message) {
        int userLevel = 0;
        String channelId = null;
        String characterId = null;
        String classId = null;

        try {
            // Only a payload that is not valid JSON object text throws, and that skips the SDK
            // call entirely.
            final JSONObject jsonObj = new JSONObject(message.jsonData);
            userLevel = jsonObj.optInt(USER_LEVEL);
            channelId = jsonObj.optString(CHANNEL_ID);
            characterId = jsonObj.optString(CHARACTER_ID);
            classId = jsonObj.optString(CLASS_ID);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // The level is supplied through the constructor, while the three ids are set as fields
        // afterwards.
        final GameUserData gameUserData = new GameUserData(userLevel);
        gameUserData.channelId = channelId;
        gameUserData.characterId = characterId;
        gameUserData.classId = classId;

        Gamebase.Analytics.setGameUserData(gameUserData);
    }

    /**
     * Works the same way as setGameUserData: {"userLevel":10,"levelUpTime":1500} becomes
     * LevelUpData(10, 1500), and an absent key reads as 0.
     */
    private void traceLevelUp(final UnityMessage message) {
        int userLevel = 0;
        long levelUpTime = 0;

        try {
            final JSONObject jsonObj = new JSONObject(message.jsonData);
            userLevel = jsonObj.optInt(USER_LEVEL);
            // Read as a long so that large time values are not truncated to int range.
            levelUpTime = jsonObj.optLong(LEVEL_UP_TIME);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        final LevelUpData levelUpData = new LevelUpData(userLevel, levelUpTime);

        Gamebase.Analytics.traceLevelUp(levelUpData);
    }
}
