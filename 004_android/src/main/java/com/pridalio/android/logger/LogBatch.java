/*
 * List of LogData that carries a UUID, usable anywhere a List is expected. Constructors copy the
 * given list, so later changes to the caller's list do not reach the batch; the constructors
 * without an id generate one. setSendTime stamps one timestamp into every log the batch holds.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Group of {@link LogData}.
 */
public class LogBatch extends AbstractList<LogData> {

    private final List<LogData> logs;

    private final UUID id;

    /**
     * Shared by all batches, so ids created in the same millisecond still differ.
     */
    private static AtomicLong sequence = new AtomicLong();

    public LogBatch(@NonNull final UUID id, @NonNull final List<LogData> logs) {
        this.logs = new ArrayList<>(logs);
        this.id = id;
    }

    public LogBatch(@NonNull final List<LogData> logs) {
        this(newId(), logs);
    }

    public LogBatch() {
        this(new ArrayList<LogData>());
    }

    public boolean addLogData(LogData logData) {
        return logs.add(logData);
    }

    public LogData getLogData(int index) {
        return logs.get(index);
    }

    @Override
    public int size() {
        return logs.size();
    }

    /**
     * Returns the batch id.
     *
     * @return batch id
     */
    @NonNull
    public UUID getId() {
        return id;
    }

    /**
     * Set send time for all logs in this batch
     */
    public void setSendTime(final long timestamp) {
        for (LogData logData : logs) {
            logData.setSendTime(timestamp);
        }
    }

    private static UUID newId() {
        // The high 64 bits are the current time in milliseconds and the low 64 bits are the next
        // counter value. For example, the first batch created at time 1000 gets the bit pairs 1000
        // and 0.
        return new UUID(System.currentTimeMillis(), sequence.getAndIncrement());
    }

    /**
     * get and add are overridden to reach the backing list. remove and set keep the AbstractList
     * behavior of throwing UnsupportedOperationException.
     */
    @Override
    public LogData get(int index) {
        return getLogData(index);
    }

    @Override
    public boolean add(LogData logData) {
        return addLogData(logData);
    }

}
