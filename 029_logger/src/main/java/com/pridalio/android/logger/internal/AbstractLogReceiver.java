/*
 * Runs one background thread that pulls log records from a shared blocking queue in batches of up
 * to sixteen, stamps every record in a batch with one snapshot of device and app data, and passes
 * the batch through a filter handler configured from the logger settings. Records that pass go to
 * onReceived and rejected ones to onFiltered, both supplied by subclasses and called on the
 * receiving thread. start must come before stop; after stop interrupts the thread, it keeps
 * draining whatever is already queued and ends only once the queue is empty.
 */
package com.pridalio.android.logger.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.info.ApplicationInfo;
import com.pridalio.android.log.TLog;
import com.pridalio.android.logger.data.CollectionData;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.filter.LogFilterHandler;
import com.pridalio.android.logger.settings.LoggerSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/*package*/ abstract class AbstractLogReceiver {
    private static final String TAG = AbstractLogReceiver.class.getSimpleName();

    /**
     * Shared with the producers that fill it; this class only removes records from it.
     */
    private final BlockingQueue<LogData> mQueue;
    private final LoggerSettings mSettings;
    /**
     * Configured by initializeFilter each time a receive thread starts, so settings are read at
     * thread start, not per batch.
     */
    private final LogFilterHandler mFilterHandler = new LogFilterHandler();

    /**
     * Read and written only under this object's lock in start and stop; null means no thread is
     * running.
     */
    private ReceiveThread mReceiveThread;

    AbstractLogReceiver(@NonNull final BlockingQueue<LogData> queue, @NonNull final LoggerSettings settings) {
        mQueue = queue;
        mSettings = settings;
    }

    /**
     * A second start while a thread exists does nothing, so at most one receive thread runs per
     * instance.
     */
    void start() {
        synchronized (this) {
            if (mReceiveThread == null) {
                mReceiveThread = new ReceiveThread();
                mReceiveThread.start();
            }
        }
    }

    /**
     * Must follow start: with no running thread the field is null and cancel cannot be called on
     * it.
     */
    void stop() {
        synchronized (this) {
            mReceiveThread.cancel();
            mReceiveThread = null;
        }
    }

    /**
     * Returns at least one record: blocks for the first one normally, but once interrupted only
     * polls and throws InterruptedException when the queue is empty, which is how the run loop
     * learns it may stop.
     */
    private Collection<LogData> take() throws InterruptedException {
        final List<LogData> logs = new ArrayList<>();
        if (Thread.currentThread().isInterrupted()) {
            // While stopping, drain what is already queued without blocking.
            final LogData log = mQueue.poll();
            if (log == null) {
                throw new InterruptedException();
            }
            logs.add(log);
        } else {
            logs.add(mQueue.take());
        }

        // 15개가 넘으면 다음 loop에서 처리합니다.
        int size = mQueue.size();
        // The size is read once, so records arriving during this loop wait for the next pass.
        // Example: 40 records left after the first take gives 15 polled here, a batch of 16, and
        // 25 left.
        for (int i = 0; i < size && i < 15; i += 1) {
            logs.add(mQueue.poll());
        }

        return logs;
    }

    /**
     * Called on the receive thread with the records that passed every enabled filter.
     */
    abstract void onReceived(Collection<LogData> logs);

    /**
     * Called on the receive thread with rejected records and the filter that rejected them.
     */
    abstract void onFiltered(Collection<LogData> logs, LogFilter filteredFilter);

    private final class ReceiveThread extends Thread {
        @Override
        public void run() {
            // Filters are configured before the first batch, so no record is filtered with default
            // handler settings.
            initializeFilter();

            //noinspection all
            while (!Thread.currentThread().isInterrupted() || !mQueue.isEmpty()) {
                // The loop runs while not interrupted or while records remain, so stop does not
                // drop queued logs; after an interrupt, take polls instead of blocking.
                try {
                    final Collection<LogData> logs = AbstractLogReceiver.this.take();
                    // One map is built per batch and the same instance is set on every record in
                    // it, so changes to it through one record show in all of them.
                    Map<String, Object> collectionData = getCollectionData();

                    for (LogData log : logs) {
                        log.setCollectionData(collectionData);
                    }

                    // The callback routes the handler's results back to the subclass hooks.
                    filter(logs, new LogFilterHandler.Callback() {
                        @Override
                        public void onPassed(Collection<LogData> logs) {
                            onReceived(logs);
                        }

                        @Override
                        public void onFiltered(Collection<LogData> logs, LogFilter filteredFilter) {
                            AbstractLogReceiver.this.onFiltered(logs, filteredFilter);
                        }
                    });

                    // Short pause between batches; an interrupt here lands in the catch below, and
                    // the loop then goes on only while records remain.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Reached by take on an empty queue after stop, or by an interrupt during
                    // sleep; with the flag set again and nothing queued, the loop condition ends
                    // the thread.
                    TLog.i(TAG, "ReceiveThread was interrupted");

                    // 예외 발생 시 interrupted 값은 clear 되므로 다시 값을 설정해줍니다.
                    Thread.currentThread().interrupt();
                }
            }

            TLog.i(TAG, "ReceiveThread is destroyed.");
        }

        /**
         * Only sets the interrupt; run finishes the current batch and drains the queue before it
         * returns.
         */
        void cancel() {
            interrupt();
        }

        /**
         * Only logs when the thread object is collected; it has no effect on processing.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            TLog.i(TAG, "ReceiveThread is finalize.");
        }
    }

    /**
     * Builds a fresh map on every call, reading each value through CollectionData with the
     * application context. The key names mix capitalisation exactly as written, so anything
     * reading them must match them exactly.
     */
    private Map<String, Object> getCollectionData() {
        final Context context = ApplicationInfo.getApplicationContext();

        Map<String, Object> collectionData = new HashMap<>();
        collectionData.put("DeviceModel", CollectionData.getDeviceModel());
        collectionData.put("Carrier", CollectionData.getCarrierName(context));
        collectionData.put("CountryCode", CollectionData.getCountryCode(context));
        collectionData.put("CountryCodeUSIM", CollectionData.getCountryCodeOfUsim(context));
        collectionData.put("languageCode", CollectionData.getLanguageCode());
        collectionData.put("Platform", CollectionData.getPlatformName());
        collectionData.put("osType", CollectionData.getOsType());
        collectionData.put("osVersion", CollectionData.getOsVersion());
        collectionData.put("screenResolution", CollectionData.getScreenResolution(context));
        collectionData.put("timeZone", CollectionData.getTimeZoneId());
        collectionData.put("NetworkType", CollectionData.getNetworkType(context));
        collectionData.put("host", CollectionData.getHostAddress());
        collectionData.put("DeviceID", CollectionData.getDeviceId(context));
        collectionData.put("installationID", CollectionData.getInstallationId(context));
        collectionData.put("androidID", CollectionData.getAndroidId(context));
        collectionData.put("advertisingID", CollectionData.getAdvertisingId(context));
        collectionData.put("SdkVersion", CollectionData.getSdkVersion());
        collectionData.put("appPackageName", CollectionData.getApplicationPackageName(context));
        collectionData.put("appName", CollectionData.getApplicationName(context));
        collectionData.put("appVersion", CollectionData.getApplicationVersion(context));

        return collectionData;
    }

    /**
     * Normal, crash and session filters are switched on when that log kind is disabled in
     * settings, so a disabled kind is filtered out; type, level and duplicate filters follow their
     * settings directly.
     */
    private void initializeFilter() {
        mFilterHandler.setEnabledNormalFilter(!mSettings.isEnabledNormalLog());
        mFilterHandler.setEnabledCrashFilter(!mSettings.isEnabledCrashLog());
        mFilterHandler.setEnabledSessionFilter(!mSettings.isEnabledSessionLog());

        mFilterHandler.setEnabledTypeFilter(mSettings.isEnabledTypeFilter());
        mFilterHandler.setEnabledLevelFilter(mSettings.isEnabledLevelFilter());
        mFilterHandler.setEnabledDuplicateFilter(mSettings.isEnabledDuplicateFilter());

        mFilterHandler.setLogLevel(mSettings.getFilterLogLevel());
        mFilterHandler.setLogType(mSettings.getFilterLogType());
        // The settings value is passed as a count of seconds.
        mFilterHandler.setDuplicateLogExpiredTime(mSettings.getDuplicateLogExpiredTime(), TimeUnit.SECONDS);

        TLog.d(TAG, "Logger Settings:\n" + mSettings.toString());
    }

    private void filter(@NonNull final Collection<LogData> logs,
                        final LogFilterHandler.Callback callback) {
        mFilterHandler.filter(logs, callback);
    }
}
