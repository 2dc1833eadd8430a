package com.pridalio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * A factory for IAP exceptions.
 */
class MobillErrors {
    /**
     * One shared instance is thrown every time, so its stack trace records class initialization
     * rather than the throw site.
     */
    static final MobillException APP_DISABLED = new MobillException(MobillResults.APP_DISABLED);

    static final MobillException INVALID_PACKAGE = new MobillException(MobillResults.INVALID_PACKAGE);

    /**
     * Returns a failure result exception.
     *
     * @param message The message of the exception.
     * @param cause The cause of the exception.
     * @return A failure exception.
     */
    static MobillException failure(@Nullable String message, @Nullable Throwable cause) {
        // Code 9, the same code INVALID_PACKAGE uses.
        return new MobillException(MobillResults.failure(message, cause));
    }

    /**
     * Returns a result I/O error failure exception.
     *
     * @param message The message of the exception.
     * @param cause The cause of the exception.
     * @return A failure exception.
     */
    static MobillException ioFailure(@Nullable String message, @Nullable Throwable cause) {
        return new MobillException(MobillResults.ioFailure(message, cause));
    }
}
