package com.pridalio.android.iap.huawei.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;
import com.pridalio.android.util.TextUtil;

/**
 * Helpers for {@link BillingResult}.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public final class BillingResults {

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    @NonNull
    public static final BillingResult SUCCESS = create(0, "Success.");
    @NonNull
    static final BillingResult CLIENT_NULL = create(5, "Iap client can't be null.");
    /**
     * NO_RESULT and NO_DATA share code 6, so callers can tell them apart only by message.
     */
    @NonNull
    static final BillingResult NO_RESULT = create(6, "No result.");
    @NonNull
    static final BillingResult NO_DATA = create(6, "No data.");

    @NonNull
    private static BillingResult create(int code, @Nullable String message, @Nullable Throwable cause) {
        // A null or empty message is replaced by BillingMessages.messageForCode(code). For example,
        // create(6, "") takes its text from the code, while create(6, "No data.") keeps the given
        // text.
        return new BillingResult(code, TextUtil.isEmpty(message) ? BillingMessages.messageForCode(code) : message, cause);
    }

    /**
     * Creates a {@link BillingResult}.
     *
     * @param code    The BillingResult code.
     * @param message The BillingResult message.
     * @return A newly created {@link BillingResult}.
     */
    @NonNull
    static BillingResult create(int code, @Nullable String message) {
        // No cause is attached, so results built here carry only a code and a message.
        return create(code, message, null);
    }

    /**
     * Creates a {@link BillingResult} from a code and a message, as {@link #create(int, String)}.
     */
    @NonNull
    static BillingResult fromCode(int code, @Nullable String message) {
        return create(code, message);
    }

    /**
     * Creates a {@link BillingResult} from the status of a {@link PurchaseIntentResult}.
     */
    @NonNull
    static BillingResult fromIntentResult(@NonNull PurchaseIntentResult result) {
        return fromResult(result);
    }

    @NonNull
    private static BillingResult fromStatus(@NonNull Status status, @Nullable Throwable cause) {
        return create(status.getStatusCode(), status.getStatusMessage(), cause);
    }

    /**
     * Creates a {@link BillingResult} from a {@link Result}.
     *
     * @param result The result object to convert to {@link BillingResult}.
     * @return A newly created {@link BillingResult}.
     */
    @NonNull
    static BillingResult fromResult(@NonNull Result result) {
        return fromStatus(result.getStatus(), null);
    }

    /**
     * Creates a {@link BillingResult} from an {@link Exception}.
     *
     * @param exception The exception object to convert to {@link BillingResult}.
     * @return If the exception is an {@link IapApiException} a newly created {@link BillingResult},
     * if the exception is an {@link Exception} a newly created unknown {@link BillingResult}.
     */
    @NonNull
    static BillingResult fromException(@NonNull Exception exception) {
        if (exception instanceof IapApiException) {
            IapApiException iapException = (IapApiException) exception;
            // The HMS status code and message are kept as they are, and the exception itself
            // becomes the cause.
            return fromStatus(iapException.getStatus(), iapException);
        } else {
            // Any other exception is reported as code 999999999 with the exception attached.
            return unknownError(exception);
        }
    }

    /**
     * Creates a {@link BillingResult} from an {@link Throwable}.
     *
     * @param throwable The throwable object to convert to {@link BillingResult}.
     * @return A newly created {@link BillingResult}.
     */
    @NonNull
    static BillingResult fromThrowable(@Nullable Throwable throwable) {
        // Always code 6. The message is non-empty, so the BillingMessages lookup is skipped,
        // whatever the throwable is.
        return create(6, "Error.", throwable);
    }

    /**
     * Creates a unknown error {@link BillingResult}.
     *
     * @param exception The exception object to convert to {@link BillingResult}.
     * @return A newly created unknown {@link BillingResult}.
     */
    @NonNull
    static BillingResult unknownError(@NonNull Exception exception) {
        return create(999999999, "Unknown.", exception);
    }

}
