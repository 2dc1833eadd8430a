package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An exception thrown by a Toast In-App Purchase function call.
 */
public class IapException extends Exception {

    /**
     * Keep unchanged so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = -5986015274432632336L;

    /** The result of this exception. */
    private final IapResult mResult;

    /**
     * Constructs an {@link IapException} with the {@code result} and {@code cause}
     * from the given {@link IapResult}.
     *
     * @param result The result; cannot be {@code null}.
     */
    public IapException(@NonNull IapResult result) {
        // The message is the code, a colon, then the text; code 3 with "Timeout" gives
        // "3:Timeout". The cause comes from the result.
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        this.mResult = result;
    }

    /**
     * Constructs an {@link IapException} with the given parameters.
     * <p>
     * Some predefined exceptions can be found in {@linkplain IapExceptions}.
     *
     * @param code    Result code.
     * @param message Detailed message.
     * @param cause   Original error cause; can be {@code null}.
     */
    public IapException(int code, @NonNull String message, @Nullable Throwable cause) {
        // The cause is carried inside the result and passed on as this exception's cause.
        this(new IapResult(code, message, cause));
    }

    /**
     * Constructs an {@link IapException} with the given parameters.
     * <p>
     * Some predefined exceptions can be found in {@linkplain IapExceptions}.
     *
     * @param code    Result code.
     * @param message Detailed message.
     */
    public IapException(int code, @NonNull String message) {
        this(new IapResult(code, message, null));
    }

    /**
     * Returns the result of this exception.
     *
     * @return The result.
     */
    @NonNull
    public IapResult getResult() {
        return mResult;
    }
}
