package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.filter.LogFilter;

/**
 * Receives the outcome of each non-crash log of a LoggerService.
 */
public interface ToastLoggerListener {

    void onSuccess(@NonNull LogEntry log);

    void onFilter(@NonNull LogEntry log, @NonNull LogFilter filter);

    void onSave(@NonNull LogEntry log);

    void onError(@NonNull LogEntry log, @NonNull Exception exception);
}
