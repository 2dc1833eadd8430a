package com.pridalio.android.push.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Error information of a push API request: the result code, its message and the cause, if any.
 */
public class PushError {
    private final int code;
    @NonNull
    private final String message;
    @Nullable
    private final Throwable cause;

    public PushError(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }
}
