/*
 * Runs one background thread that takes log bundles from a shared blocking queue and sends each to
 * a fixed URL through SendLogApi, turning the reply into per-log Result entries. Subclasses learn
 * outcomes through onSuccess for every reply the API reports back as a success callback,
 * onResponseError for its error callback, and onConnectionError when sending throws an
 * IOException. At most one thread runs per instance; stop must follow start and interrupts it,
 * after which it keeps sending until the queue is empty.
 */
package com.pridalio.android.logger.internal;

import android.support.annotation.NonNull;

import com.pridalio.android.log.TLog;
import com.pridalio.android.logger.api.SendLogApi;
import com.pridalio.android.logger.api.SendLogResult;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;

public abstract class AbstractLogTransfer {
    /*package*/ class Result {
        private final boolean mIsSuccessful;
        private final int mCode;
        private final String mMessage;

        /*package*/ Result(final boolean isSuccessful, final int code, final String message) {
            mIsSuccessful = isSuccessful;
            mCode = code;
            mMessage = message;
        }

        /*package*/ boolean isSuccessful() {
            return mIsSuccessful;
        }

        /*package*/ int getCode() {
            return mCode;
        }

        /*package*/ String getMessage() {
            return mMessage;
        }
    }

    private static final String TAG = AbstractLogTransfer.class.getSimpleName();

    /**
     * Shared with the producers that fill it; this class only removes bundles from it.
     */
    private final BlockingQueue<BulkLog> mQueue;
    private final URL mUrl;

    /**
     * Read and written only under this object's lock; null means no thread is running.
     */
    private TransferThread mTransferThread;

    /*package*/ AbstractLogTransfer(@NonNull final BlockingQueue<BulkLog> queue,
                                    @NonNull final URL url) {
        mQueue = queue;
        mUrl = url;
    }

    /*package*/ void start() {
        // A second start while a thread exists does nothing.
        synchronized (this) {
            if (mTransferThread == null) {
                mTransferThread = new TransferThread();
                mTransferThread.start();
            }
        }
    }

    /*package*/ void stop() {
        // Must follow start: with no running thread the field is null and cancel cannot be called
        // on it.
        synchronized (this) {
            mTransferThread.cancel();
            mTransferThread = null;
        }
    }

    /**
     * Once interrupted it tries a non-blocking poll first; on an empty queue it falls through to
     * take, which with the interrupt flag still set throws, and that exception lets the loop end.
     */
    private BulkLog take() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            final BulkLog bulkLog = mQueue.poll();
            if (bulkLog != null) {
                return bulkLog;
            }
        }
        return mQueue.take();
    }

    /*package*/ abstract void onSuccess(final BulkLog bulkLog, final Collection<Result> resultList);

    /*package*/ abstract void onResponseError(final BulkLog bulkLog, final int code, final String message);

    /*package*/ abstract void onConnectionError(final BulkLog bulkLog, final Exception e);

    private final class TransferThread extends Thread {
        @Override
        public void run() {
            // Keeps sending after stop until the queue is empty, so queued bundles are not
            // dropped.
            while (!Thread.currentThread().isInterrupted() || !mQueue.isEmpty()) {
                try {
                    final BulkLog bulkLog = AbstractLogTransfer.this.take();
                    TLog.d(TAG, "Send log: " + bulkLog);

                    try {
                        SendLogApi.sendLog(mUrl, bulkLog, new SendLogApi.OnSendLogCallback() {
                            @Override
                            public void onSuccess(BulkLog bulkLog, SendLogResult result) {
                                TLog.d(TAG, "onSuccess: " + result.toPrettyString());

                                List<Result> resultList = new ArrayList<>();

                                try {
                                    // A successful reply yields one Result per result item, in the
                                    // order the items are listed; otherwise one failed Result with
                                    // the reply's code and message is made per log. Example: a
                                    // failed reply for a bundle of 3 logs gives 3 identical failed
                                    // entries.
                                    if (result.isSuccessful()) {
                                        List<SendLogResult.ResultItem> resultItemList = result.getResultItemList();
                                        for (SendLogResult.ResultItem resultItem : resultItemList) {
                                            resultList.add(new Result(resultItem.isSuccessful(), resultItem.getCode(),
                                                    resultItem.getMessage()));
                                        }
                                    } else {
                                        final Collection<LogData> logs = bulkLog.gets();
                                        for (int i = 0; i < logs.size(); i += 1) {
                                            resultList.add(new Result(false, result.getCode(), result.getMessage()));
                                        }
                                    }
                                } catch (JSONException e) {
                                    // The entries built so far are still handed on below, so after
                                    // a JSON error the list can hold fewer entries than the bundle
                                    // has logs.
                                    e.printStackTrace();
                                }

                                // Called for successful and failed replies alike; the per-entry
                                // flags carry the actual outcome.
                                AbstractLogTransfer.this.onSuccess(bulkLog, resultList);
                            }

                            @Override
                            public void onError(BulkLog bulkLog, int errorCode, String errorMessage) {
                                TLog.d(TAG, "onError: {\n"
                                        + "errorCode: " + errorCode + "\n"
                                        + "errorMessage: " + errorMessage + "\n"
                                        + "}");
                                // Error replies carry no per-log results, only the bundle with one
                                // code and message.
                                onResponseError(bulkLog, errorCode, errorMessage);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On an I/O failure the current bundle and every bundle still queued at
                        // that moment are reported as connection errors, emptying the queue.
                        // Example: with 4 bundles waiting, onConnectionError runs 5 times with the
                        // same exception.
                        final ArrayList<BulkLog> bulkLogs = new ArrayList<>();
                        bulkLogs.add(bulkLog);
                        while (!mQueue.isEmpty()) {
                            bulkLogs.add(mQueue.poll());
                        }

                        for (BulkLog tmpBulkLog : bulkLogs) {
                            onConnectionError(tmpBulkLog, e);
                        }
                    }

                    // Short pause between bundles; an interrupt here lands in the catch below.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the exception cleared, so the loop
                    // condition and take see that stop was requested.
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * Only sets the interrupt; run keeps going until the queue is empty.
         */
        void cancel() {
            interrupt();
        }
    }
}
