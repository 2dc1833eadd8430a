package com.pridalio.android.gamebase.analytics.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A level-up, sent with Gamebase.Analytics.traceLevelUp.
 */
public class LevelUpData extends ValueObject {
    public int userLevel;
    public long levelUpTime;

    public LevelUpData(int userLevel, long levelUpTime) {
        this.userLevel = userLevel;
        this.levelUpTime = levelUpTime;
    }
}
