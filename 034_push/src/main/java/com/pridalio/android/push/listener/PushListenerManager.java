package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages push listeners.
 *
 */
public class PushListenerManager {
    /**
     * Holds at most one listener per type, and a new registration replaces the old one. Accessed
     * only through the synchronized methods below.
     */
    private Map<PushListener.Type, PushListener> mListeners = new HashMap<>();

    private PushListenerManager() {
    }

    /**
     * Holder idiom: the instance is created on first getInstance call, and class loading makes
     * that thread-safe.
     */
    private static class SingletonHolder {
        final static PushListenerManager INSTANCE = new PushListenerManager();
    }

    public static PushListenerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sets the receiver for the event to occur.
     *
     * @param type     push listener type
     * @param listener push listener
     */
    public synchronized void setListener(@NonNull PushListener.Type type, @Nullable PushListener listener) {
        // Passing null unregisters the listener for that type.
        if (listener != null) {
            mListeners.put(type, listener);
        } else {
            mListeners.remove(type);
        }
    }

    /**
     * Gets the receiver for the event to occur.
     *
     * @param type push listener type
     * @return push listener
     */
    @Nullable
    public synchronized PushListener getListener(@NonNull PushListener.Type type) {
        return mListeners.get(type);
    }

    /**
     * Called when an event is received the push message.
     * If you create and register a listener to receive the event,
     * you can get an event after you receive the push message.
     *
     * @param message      push message
     * @param isForeground whether it is called in the app's foreground
     */
    public void onReceiveMessage(@NonNull final ToastPushMessage message, final boolean isForeground) {
        // The listener is read now and invoked later on the UI thread, so it can still be called
        // after being unregistered. It must implement OnReceiveMessageListener, otherwise the cast
        // throws ClassCastException on the UI thread.
        final PushListener listener = getListener(PushListener.Type.RECEIVE_MESSAGE);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnReceiveMessageListener) listener).onReceive(message, isForeground);
                }
            });
        }
    }

    /**
     * Called when an event occurs when the user takes an action on the notification.
     * If you create and register a listener to receive the event,
     * you will receive an event when the user makes an action.
     *
     * @param action push action
     */
    public void onReceiveAction(@NonNull final PushAction action) {
        // The listener registered under RECEIVE_ACTION must implement OnActionListener for this
        // cast to succeed.
        final PushListener listener = getListener(PushListener.Type.RECEIVE_ACTION);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnActionListener) listener).onAction(action);
                }
            });
        }
    }

    /**
     * Called when the user clicks the notification.
     * If you create and register a listener to receive the event, you will receive an event when the user clicks.
     *
     * @param message push message
     */
    public void onClickNotification(@NonNull final ToastPushMessage message) {
        // The listener registered under CLICK_NOTIFICATION must implement OnClickListener for this
        // cast to succeed.
        final PushListener listener = getListener(PushListener.Type.CLICK_NOTIFICATION);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnClickListener) listener).onClick(message);
                }
            });
        }
    }
}
