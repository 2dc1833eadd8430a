package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.LaunchingOnUpdateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Relays the SDK's state changes (launching status, network type) to the observers, and the
 * server's pushed messages to the server push event listeners.
 */
final class GamebaseObserverManager {
    private static final String TAG = GamebaseObserverManager.class.getSimpleName();

    private final Set<Observer> mObservers = new CopyOnWriteArraySet<>();
    private final Set<ServerPushEvent> mServerPushEvents = new CopyOnWriteArraySet<>();
    private boolean mListening;

    private final LaunchingOnUpdateListener mLaunchingListener = new LaunchingOnUpdateListener() {
        @Override
        public void onUpdate(LaunchingStatus status) {
            Map<String, Object> data = new HashMap<>();
            data.put("code", status.getCode());
            data.put("message", status.getMessage());
            notifyObservers(new ObserverMessage(ObserverMessage.TYPE_LAUNCHING, data));
        }
    };

    private final NetworkManager.OnChangedStatusListener mNetworkListener = new NetworkManager.OnChangedStatusListener() {
        @Override
        public void onChangedStatus(int type) {
            Map<String, Object> data = new HashMap<>();
            data.put("code", type);
            notifyObservers(new ObserverMessage(ObserverMessage.TYPE_NETWORK, data));
        }
    };

    private static class Singleton {
        private static final GamebaseObserverManager INSTANCE = new GamebaseObserverManager();
    }

    static GamebaseObserverManager getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebaseObserverManager() {
    }

    void addObserver(@NonNull Observer observer) {
        Validate.notNull(observer, "observer");
        mObservers.add(observer);

        // The launching and network relays need activeApp to have run; they are joined on the first observer.
        if (!mListening) {
            GamebaseLaunching.getInstance().registerOnUpdateStatusListener(mLaunchingListener);
            GamebaseNetworkManager.getInstance().registerOnChangedStatusListener(mNetworkListener);
            mListening = true;
        }
    }

    void removeObserver(@NonNull Observer observer) {
        Validate.notNull(observer, "observer");
        mObservers.remove(observer);
    }

    void addServerPushEvent(@NonNull ServerPushEvent serverPushEvent) {
        Validate.notNull(serverPushEvent, "serverPushEvent");
        mServerPushEvents.add(serverPushEvent);
    }

    void removeServerPushEvent(@NonNull ServerPushEvent serverPushEvent) {
        Validate.notNull(serverPushEvent, "serverPushEvent");
        mServerPushEvents.remove(serverPushEvent);
    }

    private void notifyObservers(ObserverMessage message) {
        Logger.d(TAG, "notifyObservers(" + message + ")");
        for (Observer observer : mObservers) {
            observer.onUpdate(message);
        }
    }

    void onServerPush(String type, String data) {
        Logger.d(TAG, "onServerPush(" + type + ")");
        ServerPushEventMessage message = new ServerPushEventMessage(type, data);
        for (ServerPushEvent serverPushEvent : mServerPushEvents) {
            serverPushEvent.onReceive(message);
        }
    }
}
