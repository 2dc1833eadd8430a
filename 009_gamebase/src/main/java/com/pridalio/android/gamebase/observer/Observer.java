package com.pridalio.android.gamebase.observer;

/**
 * Receives the SDK's state changes (launching status, network). Register with Gamebase.addObserver.
 */
public interface Observer {
    void onUpdate(ObserverMessage message);
}
