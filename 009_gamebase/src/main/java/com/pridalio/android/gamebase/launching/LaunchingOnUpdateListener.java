package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Launching 상태가 바뀌었을 때 호출된다.
 */
public interface LaunchingOnUpdateListener {
    void onUpdate(LaunchingStatus status);
}
