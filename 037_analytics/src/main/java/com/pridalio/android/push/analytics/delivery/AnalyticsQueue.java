/*
 * Singleton that persists valid analytics events in a file-backed object queue under the app files
 * directory and uploads them while the device is online. enqueue hands the write to a background
 * executor, and a SenderThread loops peek, upload, remove, so an event leaves the queue only once
 * EventUploader.send reports true. A network receiver registered at construction starts a sender
 * on connect and interrupts it on disconnect.
 */
package com.pridalio.android.push.analytics.delivery;

import android.content.Context;
import android.net.NetworkInfo;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.network.NetworkManager;
import com.pridalio.android.network.NetworkReceiver;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.queue.FileQueue;
import com.pridalio.android.push.analytics.queue.ObjectQueue;
import com.pridalio.android.push.concurrent.NamedExecutor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class AnalyticsQueue {

    private static final String TAG = AnalyticsQueue.class.getSimpleName();

    private static final String QUEUE_DIRECTORY = "toast/push/analytics-queue";
    /**
     * Queue capacity handed to FileQueue: 20 * 1024 = 20480 bytes.
     */
    private static final int QUEUE_SIZE_BYTES = 20 * 1024;


    private static AnalyticsQueue instance;
    private final Executor executor = new NamedExecutor("push-analytics").getExecutor();
    private final ObjectQueue<AnalyticsEvent> queue;

    @Nullable
    private SenderThread senderThread;


    /**
     * The class-wide lock makes creation happen once, and the context matters only on the first
     * successful call. If the constructor throws IOException, instance stays null and the next
     * call tries again.
     */
    public static synchronized AnalyticsQueue getInstance(@NonNull Context context)
            throws IOException {
        if (null == instance) {
            instance = new AnalyticsQueue(context);
        }

        return instance;
    }


    private AnalyticsQueue(@NonNull Context context) throws IOException {
        final File queueDirectory = new File(context.getFilesDir(), QUEUE_DIRECTORY);
        final FileQueue fileQueue = new FileQueue(queueDirectory, QUEUE_SIZE_BYTES, true);

        this.queue = new ObjectQueue<>(fileQueue, new EventSerializer());

        // The receiver and sender threads keep the application context, and they live as long as
        // the singleton.
        final Context appContext = context.getApplicationContext();

        // Starts sending right away when already connected instead of waiting for a connectivity
        // callback.
        if (NetworkManager.isConnected(appContext)) {
            startSender(appContext);
        }

        NetworkManager.registerReceiver(appContext, new NetworkReceiver() {
            @Override
            public void onReceive(NetworkInfo networkInfo) {
                boolean connected = networkInfo != null && networkInfo.isConnected();
                if (connected) {
                    startSender(appContext);
                } else {
                    stopSender();
                }
            }
        });
    }


    @AnyThread
    public void enqueue(@NonNull final AnalyticsEvent event) {
        // Invalid events are dropped before touching the disk; the sender checks validity again
        // after peeking.
        if (!event.isValid()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    queue.put(event);
                } catch (InterruptedException e) {
                    PushLog.e(TAG, "Failed to put event", e);
                }
            }
        });
    }


    /**
     * Creates a sender only when none is tracked or the tracked one has ended or been interrupted,
     * so repeated connect callbacks do not start duplicate threads.
     */
    private void startSender(@NonNull final Context context) {
        synchronized (this) {
            if (senderThread == null || !senderThread.isRunning()) {
                senderThread = new SenderThread(context);
                senderThread.start();
            }
        }
    }


    private void stopSender() {
        synchronized (this) {
            if (senderThread != null) {
                senderThread.stopSending();
                senderThread = null;
            }
        }
    }


    private class SenderThread extends Thread {

        @NonNull
        private final Context context;


        SenderThread(@NonNull final Context context) {
            this.context = context;
        }


        @Override
        public void run() {
            while (isRunning()) {
                try {
                    AnalyticsEvent event = queue.peek();

                    if (event != null && event.isValid()) {
                        // The event is removed only when send returns true. On false it stays at
                        // the head and is retried on the next pass, after the 10 ms pause.
                        if (new EventUploader(context, event).send()) {
                            queue.remove();
                        } else {
                            PushLog.e(
                                    TAG,
                                    "Failed to send analytics event. remaining event count is "
                                    + queue.size()
                            );
                        }
                    }
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes isRunning false, so the loop ends after
                    // stopSending.
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    // The sender ends here; the next connectivity change starts a new one.
                    PushLog.e(TAG, "Failed to read analytics queue", e);
                    return;
                }
            }
        }


        boolean isRunning() {
            return this.isAlive() && !this.isInterrupted();
        }


        void stopSending() {
            this.interrupt();
        }
    }

}
