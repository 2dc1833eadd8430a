package com.pridalio.android.analytics.queue;

/**
 * Thrown by RequestQueueManager.getInstance() before intialize(Context) has run.
 */
public class NotInitializeException extends Exception {

    public NotInitializeException() {
        super("RequestQueueManager is not initialized. call intialize(Context) first");
    }
}
