/*
 * Builds one NetworkManager in initialize(context) and relays its connectivity changes to
 * registered listeners. Changes arrive at mNetworkChangedListener, which hands them to
 * onChangedStatus; that method logs the current state and passes the type on. isConnected, getType
 * and getTypeName delegate to the manager, so they need initialize to have run first.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseNetworkManager {
    private final static String TAG = GamebaseNetworkManager.class.getSimpleName();

    private NetworkManager mNetworkManager;

    /**
     * Copy-on-write, so notifyListener iterates a snapshot and duplicates are refused.
     */
    private Set<NetworkManager.OnChangedStatusListener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Adapter that keeps onChangedStatus private while still receiving the manager's callbacks.
     */
    NetworkManager.OnChangedStatusListener mNetworkChangedListener = new NetworkManager.OnChangedStatusListener() {
        @Override
        public void onChangedStatus(int type) {
            GamebaseNetworkManager.this.onChangedStatus(type);
        }
    };

    private static class Singleton {
        private static final GamebaseNetworkManager INSTANCE = new GamebaseNetworkManager();
    }

    public static GamebaseNetworkManager getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebaseNetworkManager() {

    }

    /**
     * A second call replaces the manager; registered listeners stay in the set.
     */
    public void initialize(Context context) {
        mNetworkManager = new NetworkManager(context);
        mNetworkManager.setOnChangedNetworkStatusListener(mNetworkChangedListener);
    }

    public boolean isConnected() {
        return mNetworkManager.isConnected();
    }

    public int getType() {
        return mNetworkManager.getType();
    }

    public String getTypeName() {
        return mNetworkManager.getTypeName();
    }

    private void onChangedStatus(int type) {
        Logger.d(TAG, "onChangedStatus(" + type + ")");
        // Connectivity is read again from the manager, not from the type argument; only the log
        // message depends on it.
        if (isConnected()) {
            Logger.v(TAG, "Network was connected");
        } else {
            Logger.v(TAG, "Network was disconnected");
        }

        notifyListener(type);
    }

    private void notifyListener(int type) {
        Logger.d(TAG, "notifyListener()");

        // The copy-on-write set iterates over a snapshot, so a listener may register or unregister
        // from inside onChangedStatus.
        for (NetworkManager.OnChangedStatusListener listener : mListeners) {
            if (listener != null) {
                listener.onChangedStatus(type);
            }
        }
    }

    /**
     * Returns false when the listener is already present; Validate.notNull checks the argument
     * before it is added.
     */
    public boolean registerOnChangedStatusListener(NetworkManager.OnChangedStatusListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.add(listener);
    }

    public boolean unregisterOnChangedStatusListener(NetworkManager.OnChangedStatusListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.remove(listener);
    }
}
