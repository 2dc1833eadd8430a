/*
 * Bounded in-memory queue drained by one background worker thread that groups queued logs into
 * batches. For each batch the worker merges every enricher's output into each log, then runs the
 * enabled filters in order. Logs a filter matches are pulled out and reported with that filter,
 * and the rest are reported as a passed batch. Batches handled while no listener is set are
 * discarded.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.enricher.Enricher;
import com.pridalio.android.logger.filter.LogFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Log pipeline.
 */
class LogPipeline {

    /**
     * Once this many logs are waiting, offer fails instead of blocking.
     */
    private static final int QUEUE_CAPACITY = 2048;

    private final BlockingQueue<LogData> queue;

    private final List<LogFilter> filters;

    private final List<Enricher> enrichers;

    @Nullable
    private PipelineWorker worker;

    @Nullable
    private BatchListener listener;

    public LogPipeline() {
        queue = new LinkedBlockingDeque<>(QUEUE_CAPACITY);
        // Copy-on-write lists let addFilter and addEnricher run while the worker iterates over
        // them.
        filters = new CopyOnWriteArrayList<>();
        enrichers = new CopyOnWriteArrayList<>();
    }

    private void startWorker() {
        // Synchronized so that concurrent starts create at most one worker; calling start while a
        // worker exists does nothing.
        synchronized (this) {
            if (worker == null) {
                worker = new PipelineWorker();
                worker.start();
            }
        }
    }

    private void stopWorker() {
        synchronized (this) {
            // Interrupting does not drop queued logs, because the worker keeps looping until the
            // queue is empty. Clearing the field lets a later start create a new worker.
            if (worker != null) {
                worker.cancel();
                worker = null;
            }
        }
    }

    void start() {
        startWorker();
    }

    void stop() {
        stopWorker();
    }

    boolean offer(@NonNull final LogData logData) {
        // Non-blocking: it returns false when the queue is full, and that log is not kept.
        return queue.offer(logData);
    }

    void addFilter(@NonNull final LogFilter filter) {
        filters.add(filter);
    }

    void addEnricher(@NonNull final Enricher enricher) {
        enrichers.add(enricher);
    }

    void setListener(@Nullable final BatchListener listener) {
        this.listener = listener;
    }

    private void dispatch(@NonNull final List<LogData> batch) {
        if (listener != null) {
            listener.onBatch(batch);
        }
    }

    private void dispatch(@NonNull final List<LogData> batch, @NonNull final LogFilter filter) {
        if (listener != null) {
            listener.onFiltered(batch, filter);
        }
    }

    /**
     * Called on the worker thread, once per matching filter and once for the passed remainder of
     * each batch.
     */
    interface BatchListener {

        void onBatch(@NonNull List<LogData> batch);

        void onFiltered(@NonNull List<LogData> batch, @NonNull LogFilter filter);

    }

    private class PipelineWorker extends Thread {

        /**
         * Blocks for the first log unless stopping, then takes whatever is already queued without
         * blocking.
         */
        private List<LogData> takeBatch() throws InterruptedException {
            final List<LogData> batch = new ArrayList<>();
            // Keeps taking while more logs are queued. When interrupted with an empty queue, poll
            // yields null and an empty batch is returned.
            do {
                final LogData logData = batch.isEmpty() && !Thread.currentThread().isInterrupted()
                        ? queue.take() : queue.poll();
                if (logData == null) {
                    break;
                }
                batch.add(logData);
            } while (!queue.isEmpty());
            return batch;
        }

        @Override
        public void run() {
            // Continues after an interrupt until the queue is drained, so stop still pushes
            // pending logs through enrichers and filters.
            while (!Thread.currentThread().isInterrupted() || !queue.isEmpty()) {
                try {
                    final List<LogData> batch = takeBatch();

                    // apply enrichers
                    for (final Enricher enricher : enrichers) {
                        for (final LogData logData : batch) {
                            // Each enricher receives a copy, and its returned map is merged back
                            // through the sanitizing putAll, so later enrichers see fields added
                            // by earlier ones.
                            logData.putAll(enricher.enrich(new LogData(logData)));
                        }
                    }

                    final List<LogData> targets = new ArrayList<>(batch);
                    for (final LogFilter filter : filters) {
                        if (!filter.isEnabled()) {
                            continue;
                        }

                        final List<LogData> filteredTargets = new ArrayList<>();
                        for (final LogData target : targets) {
                            // A result of 1 marks a match, and a log taken by one filter is not
                            // seen by later filters. Example: for logs a, b, c, where the first
                            // filter matches b and the second matches a and b, the listener gets
                            // [b] with the first filter, [a] with the second, then [c] as passed.
                            if (1 == filter.filter(new LogData(target))) {
                                filteredTargets.add(target);
                            }
                        }

                        if (filteredTargets.size() > 0) {
                            targets.removeAll(filteredTargets);
                            dispatch(filteredTargets, filter);
                        }
                    }

                    // all filters passed
                    if (targets.size() > 0) {
                        dispatch(targets);
                    }

                    // Pauses 10 ms after each batch, so logs arriving meanwhile are gathered into
                    // the next batch.
                    Thread.sleep(10L);
                } catch (InterruptedException ig) {
                    // Restores the flag the exception cleared, so the loop and takeBatch see the
                    // stop request and drain without blocking.
                    Thread.currentThread().interrupt();
                }
            }
        }

        void cancel() {
            this.interrupt();
        }

    }

}
