package com.pridalio.android.gamebase.analytics.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The player's game data, sent with Gamebase.Analytics.setGameUserData.
 */
public class GameUserData extends ValueObject {
    public int userLevel;
    public String channelId;
    public String characterId;
    public String classId;

    public GameUserData(int userLevel) {
        this.userLevel = userLevel;
    }
}
