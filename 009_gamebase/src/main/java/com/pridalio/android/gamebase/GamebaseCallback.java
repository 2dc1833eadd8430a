package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result callback without data. A null exception means success.
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
