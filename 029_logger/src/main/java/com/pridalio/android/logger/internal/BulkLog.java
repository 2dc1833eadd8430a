/*
 * Groups log records into one batch, keeping a running total of their sizes, a random transaction
 * id and an optional file name. The list is created on first add, so an instance from the
 * no-argument constructor starts with no list and no transaction id.
 */
package com.pridalio.android.logger.internal;

import android.support.annotation.NonNull;

import com.pridalio.android.util.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BulkLog {

    private List<LogData> mLogs;
    /**
     * Sum of size() over every added log; it only grows, as nothing removes logs.
     */
    private long mSize;

    private String mFileName;
    private String mTransactionId;

    public BulkLog() {}

    /**
     * A transaction id is generated only by this constructor.
     */
    public BulkLog(@NonNull final Collection<? extends LogData> logs) {
        mLogs = new ArrayList<>();
        mTransactionId = Utility.randomUUID();
        add(logs);
    }

    public void add(@NonNull final Collection<? extends LogData> logs) {
        for (LogData log : logs) {
            add(log);
        }
    }

    public void add(@NonNull final LogData log) {
        if (mLogs == null) {
            mLogs = new ArrayList<>();
        }

        mLogs.add(log);
        mSize += log.size();
    }

    /**
     * Returns the internal list itself, or null when nothing was ever added to an instance built
     * without logs.
     */
    public Collection<LogData> gets() {
        return mLogs;
    }

    public int count() {
        if (mLogs == null) {
            return 0;
        }

        return mLogs.size();
    }

    /**
     * Reports 0 while no list exists, otherwise the running total.
     */
    public long size() {
        if (mLogs == null) {
            return 0L;
        }

        return mSize;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(@NonNull final String fileName) {
        mFileName = fileName;
    }

    /*package*/ String getTransactionId() {
        return mTransactionId;
    }

    @Override
    public String toString() {
        // Returns null rather than an empty-list string while no list exists.
        if (mLogs == null) {
            return null;
        }

        return mLogs.toString();
    }

}
