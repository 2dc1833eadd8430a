package com.pridalio.android.push.listener;

/**
 * Base type of the listeners kept by {@link PushListenerManager}, one per {@link Type}.
 */
public interface PushListener {

    enum Type {
        RECEIVE_MESSAGE,
        RECEIVE_ACTION,
        CLICK_NOTIFICATION,
        DEPRECATED_RECEIVE_ACTION
    }
}
