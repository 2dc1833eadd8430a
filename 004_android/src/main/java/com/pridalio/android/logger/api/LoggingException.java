/*
 * A checked exception that carries a ResultItem with a numeric code and a message; its getMessage
 * text is the item's message. Callers branch on getResult().getCode(), as LogUploader does to
 * decide whether to store a failed batch.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Thrown by the Logging API to indicate that an exception occurred during the execution of logging.
 */
public class LoggingException extends Exception {

    /**
     * A fixed serialization version for this exception class.
     */
    private static final long serialVersionUID = -2188994403873386696L;

    @NonNull
    private final ResultItem mResult;

    public LoggingException(final int code, @Nullable final String message) {
        this(new ResultItem(code, message));
    }

    LoggingException(final int code, @Nullable final String message,
                     @Nullable final Throwable cause) {
        this(new ResultItem(code, message), cause);
    }

    LoggingException(@NonNull final ResultItem result) {
        this(result, null);
    }

    LoggingException(@NonNull final ResultItem result,
                     @Nullable final Throwable cause) {
        // The message is taken from the ResultItem before it is stored, so a null item message
        // gives a null exception message.
        super(result.getMessage(), cause);
        mResult = result;
    }

    public ResultItem getResult() {
        return mResult;
    }
}
