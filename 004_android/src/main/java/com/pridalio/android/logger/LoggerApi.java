/*
 * Public entry point that connects a LogPipeline to a LogUploader and reports each log's outcome
 * to an optional Listener. A logged record goes into the pipeline queue, where the worker enriches
 * and filters it. Filtered batches go straight to the listener, while passed batches go to the
 * uploader, whose success and failure callbacks come back as listener events. All listener calls
 * are posted to one single-thread executor, so they run off the pipeline and uploader threads in
 * posting order.
 */
package com.pridalio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.enricher.Enricher;
import com.pridalio.android.logger.filter.LogFilter;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoggerApi {

    private static final String TAG = "CoreLogger";

    private static final String DEFAULT_LOG_TYPE = "DEFAULT";

    private static final String DEFAULT_LOG_SOURCE = "toast-sdk";

    private final ApiVersion version;

    private final String projectName;

    private final String projectVersion;

    private final LogPipeline pipeline;

    private final LogUploader sender;

    private final ExecutorService executor;

    @Nullable
    private Listener listener;

    /**
     * The built-in enricher is added here, before any addEnricher call, so it runs first and user
     * enrichers already see the filled defaults.
     */
    private LoggerApi(
            final @NonNull ApiVersion version,
            final @NonNull String projectName,
            final @NonNull String projectVersion,
            final @NonNull LogPipeline pipeline,
            final @NonNull LogUploader sender) {
        this.version = version;
        this.projectName = projectName;
        this.projectVersion = projectVersion;
        this.pipeline = pipeline;
        this.pipeline.setListener(new PipelineForwarder());
        this.pipeline.addEnricher(new LogEnricher());
        this.sender = sender;
        this.sender.setCallback(new SenderForwarder());
        // A single thread keeps listener events in submission order.
        this.executor = Executors.newSingleThreadExecutor();
    }

    public LoggerApi(
            final @NonNull Context context,
            final @NonNull ApiVersion version,
            final @NonNull ServiceZone zone,
            final @NonNull String projectName,
            final @NonNull String projectVersion) throws MalformedURLException {
        // Builds the uploader from a ServiceZone; MalformedURLException can only come from
        // creating that uploader.
        this(version, projectName, projectVersion, new LogPipeline(), new LogUploader(context, version, zone, projectName));
    }

    public LoggerApi(
            final @NonNull Context context,
            final @NonNull String rawZone,
            final @NonNull ApiVersion version,
            final @NonNull String projectName,
            final @NonNull String projectVersion) throws MalformedURLException {
        // Same wiring as the ServiceZone constructor, with the zone passed to the uploader as a
        // raw string.
        this(version, projectName, projectVersion, new LogPipeline(), new LogUploader(context, rawZone, version, projectName));
    }

    /**
     * The pipeline worker is created only once until stop, so calling start again does not add another.
     */
    public void start() {
        // The pipeline is started before the uploader.
        pipeline.start();
        sender.start();
    }

    /**
     * Stops the pipeline worker, which still drains queued logs, and then stops the uploader.
     */
    void stop() {
        pipeline.stop();
        sender.stop();
    }

    public void log(final @NonNull LogData logData) {
        // Never blocks: when the queue is full, the log is discarded with only a warning and no
        // listener event.
        if (!pipeline.offer(logData)) {
            InternalLog.warning(TAG, "Receiver queue is full.");
        }
    }

    public void addFilter(final @NonNull LogFilter filter) {
        pipeline.addFilter(filter);
    }

    public void addEnricher(final @NonNull Enricher enricher) {
        pipeline.addEnricher(enricher);
    }

    public void setListener(final @Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Each dispatch method posts one task that reads listener only when it runs. A listener set or
     * cleared after posting therefore affects that task, and with no listener the events are
     * skipped.
     */
    private void dispatchStored(final @NonNull List<LogData> batch) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (final LogData logData : batch) {
                    if (listener != null) {
                        listener.onStored(logData);
                    }
                }
            }
        });
    }

    private void dispatchFiltered(final @NonNull List<LogData> batch, final @NonNull LogFilter filter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (final LogData logData : batch) {
                    if (listener != null) {
                        listener.onFiltered(logData, filter);
                    }
                }
            }
        });
    }

    private void dispatchDropped(final @NonNull List<LogData> batch) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (final LogData logData : batch) {
                    if (listener != null) {
                        listener.onDropped(logData);
                    }
                }
            }
        });
    }

    private void dispatchError(final @NonNull List<LogData> batch, final @NonNull Exception e) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (final LogData logData : batch) {
                    if (listener != null) {
                        listener.onError(logData, e);
                    }
                }
            }
        });
    }

    interface Listener {

        void onStored(@NonNull LogData logData);

        void onFiltered(@NonNull LogData logData, @NonNull LogFilter filter);

        void onDropped(@NonNull LogData logData);

        void onError(@NonNull LogData logData, @NonNull Exception error);

    }

    private class PipelineForwarder implements LogPipeline.BatchListener {

        /**
         * Hands a passed batch to the uploader. If the hand-off is interrupted, each log in the
         * batch is reported through onError with that exception.
         */
        @Override
        public void onBatch(final @NonNull List<LogData> batch) {
            try {
                sender.enqueue(batch);
            } catch (InterruptedException e) {
                dispatchError(batch, e);
            }
        }

        @Override
        public void onFiltered(final @NonNull List<LogData> batch, final @NonNull LogFilter filter) {
            dispatchFiltered(batch, filter);
        }

    }

    private class SenderForwarder implements LogUploader.Callback {

        /**
         * An upload success reaches the listener as onStored for each log.
         */
        @Override
        public void onSuccess(final @NonNull List<LogData> batch) {
            dispatchStored(batch);
        }

        @Override
        public void onStored(final @NonNull List<LogData> batch) {
            dispatchDropped(batch);
        }

        /**
         * A failure reports each log through onError with the uploader's exception.
         */
        @Override
        public void onFailure(final @NonNull List<LogData> batch, final @NonNull Exception e) {
            dispatchError(batch, e);
        }

    }

    /**
     * Fills only fields that are missing, so values set by the caller are kept. Example: a log
     * with only a body gains the project name and version given to the constructor, log type
     * DEFAULT, this API's version name, the default source, the current time as its create time
     * and a random transaction id.
     */
    private class LogEnricher implements Enricher {

        @Override
        public Map<String, Object> enrich(final @NonNull LogData logData) {
            final Map<String, Object> properties = new HashMap<>();

            if (logData.getProjectName() == null) {
                properties.put(LogData.KEY_PROJECT_NAME, projectName);
            }
            if (logData.getProjectVersion() == null) {
                properties.put(LogData.KEY_PROJECT_VERSION, projectVersion);
            }
            if (logData.getLogType() == null) {
                properties.put(LogData.KEY_LOG_TYPE, DEFAULT_LOG_TYPE);
            }
            if (logData.getLogVersion() == null) {
                properties.put(LogData.KEY_LOG_VERSION, version.name());
            }
            if (logData.getLogSource() == null) {
                properties.put(LogData.KEY_LOG_SOURCE, DEFAULT_LOG_SOURCE);
            }
            // Zero counts as unset, so a create time explicitly set to 0 is replaced by the
            // current time.
            if (logData.getCreateTime() == 0) {
                properties.put(LogData.KEY_CREATE_TIME, System.currentTimeMillis());
            }
            if (logData.getTransactionId() == null) {
                properties.put(LogData.KEY_TRANSACTION_ID, UUID.randomUUID().toString());
            }
            return properties;
        }

    }

}
