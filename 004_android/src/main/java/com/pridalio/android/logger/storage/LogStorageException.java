package com.pridalio.android.logger.storage;

/**
 * A log storage operation failed for a reason other than an interruption; the cause says why.
 */
public class LogStorageException extends Exception {

    public LogStorageException(Throwable cause) {
        super(cause);
    }
}
