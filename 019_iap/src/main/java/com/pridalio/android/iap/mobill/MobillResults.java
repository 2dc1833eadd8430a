/*
 * Holds the shared result values the client reports and builds failure results on demand through a
 * small builder. Every success constant has code 0 and differs only by message; the app-disabled
 * and invalid-package results use codes 8 and 9, failure uses 9 and I/O failure uses 1. Constants
 * are single shared instances with no cause, while failure and ioFailure create a new result on
 * each call carrying the given message and cause.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * A factory for IAP results.
 */
class MobillResults {

    /**
     * Passed to reservePurchaseAsync listeners when no MobillException occurs; built once when the
     * class loads and shared by every call.
     */
    static final MobillResult RESERVE_SUCCESS = Builder.create()
            .code(0)
            .message("Purchase reservation was successful.")
            .build();

    static final MobillResult PRODUCT_DETAILS_SUCCESS = Builder.create()
            .code(0)
            .message("Product details query was successful.")
            .build();

    static final MobillResult VERIFY_SUCCESS = Builder.create()
            .code(0)
            .message("Purchase verification was successful.")
            .build();

    static final MobillResult CONSUMABLE_SUCCESS = Builder.create()
            .code(0)
            .message("Consumable purchases query was successful.")
            .build();

    static final MobillResult ACTIVATED_SUCCESS = Builder.create()
            .code(0)
            .message("Activated purchases query was successful.")
            .build();

    static final MobillResult CONSUME_SUCCESS = Builder.create()
            .code(0)
            .message("Purchase consumption was successful.")
            .build();

    static final MobillResult CHANGE_STATUS_SUCCESS = Builder.create()
            .code(0)
            .message("Purchase status change was successful.")
            .build();

    static final MobillResult PURCHASE_STATUS_SUCCESS = Builder.create()
            .code(0)
            .message("Purchase status query was successful.")
            .build();

    static final MobillResult RESTORE_SUCCESS = Builder.create()
            .code(0)
            .message("Reservation restore was successful.")
            .build();

    /**
     * Used through MobillErrors.APP_DISABLED when the product details response says the app is not
     * enabled.
     */
    static final MobillResult APP_DISABLED = Builder.create()
            .code(8)
            .message("This app is disabled.")
            .build();

    /**
     * Used through MobillErrors.INVALID_PACKAGE when the server's package name differs from the
     * client's, ignoring case.
     */
    static final MobillResult INVALID_PACKAGE = Builder.create()
            .code(9)
            .message("The package name is invalid.")
            .build();

    static final MobillResult SUBSCRIPTIONS_SUCCESS = Builder.create()
            .code(0)
            .message("Subscriptions status query was successful.")
            .build();


    /**
     * Returns a failure result.
     *
     * @param message The message of result.
     * @param cause The cause of result.
     * @return A failure result.
     */
    static MobillResult failure(@Nullable String message, @Nullable Throwable cause) {
        // Each call builds a new result, so the message and cause belong to this failure only; a
        // null message or cause is stored as null.
        return Builder.create()
                .code(9)
                .message(message)
                .cause(cause)
                .build();
    }

    /**
     * Returns a result I/O error failure.
     * Used when an {@code IOException} occurs from an HTTP request.
     *
     * @param message The message of result.
     * @param cause The cause of result.
     * @return A failure result.
     */
    static MobillResult ioFailure(@Nullable String message, @Nullable Throwable cause) {
        // Used by the client for IOExceptions from the HTTP call, giving code 1 so network errors
        // stay apart from other failures, which get code 9.
        return Builder.create()
                .code(1)
                .message(message)
                .cause(cause)
                .build();
    }

    /**
     * Fields start at 0 and null, so a result built without a code gets 0, the success code, and
     * one built without a cause keeps a null cause, as every constant here does.
     */
    private static class Builder {
        private int code;
        @Nullable
        private String message;
        @Nullable
        private Throwable cause;

        private static Builder create() {
            return new Builder();
        }

        private Builder code(int code) {
            this.code = code;
            return this;
        }

        private Builder message(@Nullable String message) {
            this.message = message;
            return this;
        }

        private Builder cause(@Nullable Throwable cause) {
            this.cause = cause;
            return this;
        }

        private MobillResult build() {
            return new MobillResult(code, message, cause);
        }
    }
}
