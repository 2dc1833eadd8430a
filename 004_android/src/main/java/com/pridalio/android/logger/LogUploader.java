/*
 * Buffers batches of LogData in a bounded queue and uploads them one at a time from a single
 * background thread, falling back to persistent storage when sending fails. start() launches the
 * worker and registers a network receiver, and stop() interrupts the worker and unregisters the
 * receiver. For each batch that enqueue() hands in, the worker builds a LogRequest, runs it
 * through ApiExecutor, deletes the batch from storage, reports per-item results through Callback,
 * then pulls one stored batch back in. On IO or server errors the current batch and everything
 * still queued are written to storage. Those batches return one at a time on each connectivity
 * notification or after a later successful send.
 */
package com.pridalio.android.logger;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.api.ApiExecutor;
import com.pridalio.android.logger.api.ApiResponse;
import com.pridalio.android.logger.api.ApiUrls;
import com.pridalio.android.logger.api.LoggingException;
import com.pridalio.android.logger.api.ResultItem;
import com.pridalio.android.logger.api.LogRequest;
import com.pridalio.android.logger.storage.LogStorageManager;
import com.pridalio.android.logger.storage.LogStorageException;
import com.pridalio.android.network.NetworkManager;
import com.pridalio.android.network.NetworkReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

class LogUploader {

    /**
     * Once this many batches are waiting, enqueue() blocks until the worker takes one and
     * restoreFromStorage() leaves the batch in storage.
     */
    private static final int MAX_QUEUE_SIZE = 2048;

    /**
     * Stores the application context so that an Activity passed in is not kept alive by this
     * long-lived object.
     */
    private final Context context;
    /**
     * Key passed to every LogStorageManager save, load and delete call, so all stored batches of
     * this uploader share one slot.
     */
    private final String storageKey;
    private final URL url;
    /**
     * Shared by the caller threads in enqueue(), the network receiver in restoreFromStorage() and
     * the worker, which is the only consumer.
     */
    private final BlockingQueue<LogBatch> queue;

    /**
     * Null while stopped; read and written only under the lock on this.
     */
    @Nullable
    private UploadThread worker;

    @Nullable
    private NetworkReceiver networkReceiver;

    @Nullable
    private Callback callback;

    LogUploader(@NonNull final Context context, @NonNull final URL url,
                @NonNull final String storageKey) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.storageKey = storageKey;

        this.queue = new LinkedBlockingDeque<>(MAX_QUEUE_SIZE);
    }

    LogUploader(@NonNull final Context context, @NonNull final String url,
                @NonNull final String storageKey) throws MalformedURLException {
        this(context, new URL(url), storageKey);
    }

    /**
     * ApiUrls.buildUrl keeps only the protocol and host of apiUrl and appends the version path.
     */
    LogUploader(@NonNull final Context context, @NonNull final String apiUrl,
                @NonNull final ApiVersion apiVersion,
                @NonNull final String storageKey) throws MalformedURLException {
        this(context, ApiUrls.buildUrl(apiUrl, apiVersion), storageKey);
    }

    /**
     * The zone selects the alpha, beta or production base host before the version path is added.
     */
    LogUploader(@NonNull final Context context, @NonNull final ApiVersion apiVersion,
                @NonNull final ServiceZone zone,
                @NonNull final String storageKey) throws MalformedURLException {
        this(context, ApiUrls.getUrl(apiVersion, zone), storageKey);
    }

    /**
     * Synchronized so that repeated start() calls create at most one worker until stop().
     */
    private void startWorker() {
        synchronized (this) {
            if (worker == null) {
                worker = new UploadThread();
                worker.start();
            }
        }
    }

    private void stopWorker() {
        synchronized (this) {
            if (worker != null) {
                worker.cancel();
                worker = null;
            }
        }
    }

    private void registerNetworkReceiver() {
        synchronized (this) {
            // Each notification that reports a connected network loads at most one stored batch
            // into the queue.
            networkReceiver = new NetworkReceiver() {
                @Override
                public void onReceive(@Nullable final NetworkInfo info) {
                    final boolean connected = (info != null && info.isConnected());
                    if (connected) {
                        // restore and enqueue stored logs when device is connected to internet.
                        try {
                            restoreFromStorage();
                        } catch (InterruptedException e) {
                            // An interruption here is printed and dropped; the receiver keeps
                            // running.
                            e.printStackTrace();
                        }
                    }
                }
            };
            NetworkManager.registerReceiver(context, networkReceiver);
        }
    }

    private void unregisterNetworkReceiver() {
        synchronized (this) {
            if (networkReceiver != null) {
                NetworkManager.unregisterReceiver(context, networkReceiver);
            }
        }
    }

    void start() {
        startWorker();
        registerNetworkReceiver();  // start to observe network connectivity
    }

    /**
     * The worker is interrupted but not joined, so it may still be flushing queued batches after
     * stop() returns.
     */
    void stop() {
        stopWorker();
        unregisterNetworkReceiver();
    }

    void enqueue(@NonNull final List<LogData> dataList) throws InterruptedException {
        queue.put(new LogBatch(dataList));
    }

    void setCallback(@Nullable final Callback callback) {
        this.callback = callback;
    }

    /**
     * All notify methods run on the worker thread, so Callback implementations must not assume the
     * main thread.
     */
    private void notifySuccess(@NonNull final List<LogData> dataList) {
        if (callback != null) {
            callback.onSuccess(dataList);
        }
    }

    private void notifyStored(@NonNull final List<LogData> dataList) {
        if (callback != null) {
            callback.onStored(dataList);
        }
    }

    private void notifyFailure(@NonNull final List<LogData> dataList,
                               @NonNull final Exception exception) {
        if (callback != null) {
            callback.onFailure(dataList, exception);
        }
    }

    /**
     * A storage failure is reported through onFailure with the LogStorageException, and the batch
     * is not kept anywhere else.
     */
    private void saveToStorage(@NonNull final LogBatch dataList) throws InterruptedException {
        try {
            LogStorageManager.getInstance().saveLogs(context, storageKey, dataList);
            notifyStored(dataList);
        } catch (LogStorageException e) {
            notifyFailure(dataList, e);
        }
    }

    /**
     * Each remaining batch is saved separately; poll does not block, and the loop ends once the
     * queue is empty.
     */
    private void drainQueue() throws InterruptedException {
        while (!queue.isEmpty()) {
            saveToStorage(queue.poll());
        }
    }

    private void removeFromStorage(@NonNull final LogBatch dataList) throws InterruptedException {
        try {
            LogStorageManager.getInstance().deleteLogs(context, storageKey, dataList);
        } catch (LogStorageException e) {
            // A failed delete is only printed, so the batch can be loaded and sent again later.
            e.printStackTrace();
        }
    }

    /**
     * Loads a single batch per call; if the queue is already full, the batch stays in storage.
     */
    private void restoreFromStorage() throws InterruptedException {
        try {
            LogBatch dataList = LogStorageManager.getInstance().loadLogs(context, storageKey);
            // A null result means nothing was loaded, and nothing is queued.
            if (dataList != null) {
                queue.offer(dataList);
            }
        } catch (LogStorageException e) {
            e.printStackTrace();
        }
    }

    private class UploadThread extends Thread {
        @Override
        public void run() {
            // Runs until interrupted, then keeps going until the queue is empty, so cancel()
            // flushes the batches already queued before the thread ends.
            while (!Thread.currentThread().isInterrupted() || !queue.isEmpty()) {
                try {
                    // After an interrupt, poll replaces take so that the loop does not block; a
                    // null result means the queue has drained and the loop ends.
                    LogBatch dataList = Thread.currentThread().isInterrupted() ? queue.poll() : queue.take();
                    if (dataList == null) {
                        break;
                    }
                    // Handled before the request is built because LogRequest.Builder.build throws
                    // IllegalArgumentException on an empty list.
                    if (dataList.isEmpty()) {
                        removeFromStorage(dataList); // clean up storage for empty batch.
                        notifyFailure(dataList, new Exception("Data is empty."));
                        continue;
                    }
                    dataList.setSendTime(System.currentTimeMillis());
                    final LogRequest request = LogRequest.of(url)
                            .addAllData(dataList)
                            .build();
                    try {
                        ApiResponse response = ApiExecutor.getInstance().execute(request);
                        // The batch leaves storage as soon as any parsed response arrives,
                        // including an unsuccessful one, because handleResponse reports those
                        // outcomes through the callback.
                        removeFromStorage(dataList);
                        handleResponse(response, dataList);
                        restoreFromStorage();   // when log sending to server is successful, then restore and enqueue stored logs again.
                    } catch (LoggingException e) {
                        // Only IO (1) and server (2) codes keep the data by storing it; parse
                        // errors (9) and any other code are reported once and the batch is
                        // dropped.
                        switch (e.getResult().getCode()) {
                            case ResultItem.CODE_IO_ERROR:
                            case ResultItem.CODE_SERVER_ERROR:
                                // in case of IO or server error, enqueued logs are all saved to storage.
                                saveToStorage(dataList);
                                drainQueue();
                                break;
                            default:
                                notifyFailure(dataList, e);
                                break;
                        }
                    }
                    // A 10 ms pause between sends; an interrupt during it lands in the catch
                    // below.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that take or sleep cleared, so the loop
                    // condition switches to drain mode instead of ending while batches remain
                    // queued.
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * Matches result items to sent entries by the transactionID extra, and a later entry with
         * a duplicate ID replaces the earlier one in the map. For example, if a batch holds IDs a,
         * b and c and the results are a with code 0, b with code 5, and c missing, this yields
         * onFailure([b]) then onSuccess([a]), and c is never reported. onSuccess fires even when
         * its list is empty, but a null result list returns before any callback.
         */
        private void handleResponse(@NonNull final ApiResponse response,
                                    @NonNull final LogBatch dataList) {
            if (response.isSuccessful()) {
                Map<String, LogData> dataMap = new HashMap<>();
                for (LogData data : dataList) {
                    dataMap.put(data.getTransactionId(), data);
                }

                final List<ResultItem> resultList = response.getResultList();
                if (resultList == null) {
                    return;
                }

                List<LogData> successList = new ArrayList<>();
                for (ResultItem item : resultList) {
                    final String transactionId = item.getExtraString("transactionID");
                    if (TextUtils.isEmpty(transactionId)) {
                        continue;
                    }
                    LogData data = dataMap.get(transactionId);
                    if (data == null) {
                        continue;
                    }
                    if (item.isSuccess()) {
                        successList.add(data);
                    } else {
                        notifyFailure(Collections.singletonList(data),
                                new LoggingException(item.getCode(), item.getMessage()));
                    }
                }
                notifySuccess(successList);
            } else {
                // A failed header reports the whole batch with the header's code and message.
                notifyFailure(dataList,
                        new LoggingException(response.getResultCode(), response.getResultMessage()));
            }
        }

        /**
         * Only sets the interrupt flag; run() notices it and drains the queue before exiting.
         */
        void cancel() {
            interrupt();
        }
    }

    /**
     * onStored means the batch went to storage instead of being sent; onFailure may carry a
     * single-element list for one rejected item or the whole batch.
     */
    interface Callback {
        void onSuccess(@NonNull List<LogData> dataList);

        void onStored(@NonNull List<LogData> dataList);

        void onFailure(@NonNull List<LogData> dataList,
                       @NonNull Exception exception);
    }
}
