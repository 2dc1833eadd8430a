package com.pridalio.android.gamebase.serverpush;

/**
 * Receives the messages that the server pushes over the gateway connection (e.g. a kickout).
 * Register with Gamebase.addServerPushEvent.
 */
public interface ServerPushEvent {
    void onReceive(ServerPushEventMessage message);
}
