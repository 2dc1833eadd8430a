package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information of processing result.
 */
public class PushResult {
    /**
     * Create a new {@link PushResult} which has the result code {@link PushResultCode#OK}.
     *
     * @return a new {@link PushResult}
     */
    public static PushResult newSuccess() {
        // The code alone decides success; the "SUCCESS" message is only informational.
        return new PushResult(PushResultCode.OK, "SUCCESS");
    }

    /**
     * Create a new {@link PushResult} which has the result code
     * {@link PushResultCode#NOT_INITIALIZE}.
     *
     * @return a new {@link PushResult}
     */
    public static PushResult newNotInitialize() {
        return new PushResult(
                PushResultCode.NOT_INITIALIZE,
                "You must initialize the ToastPush by calling ToastPush.initialize(...).");
    }

    /**
     * Create a new {@link PushResult} which has the result code
     * {@link PushResultCode#USER_ID_NOT_REGISTERED}.
     *
     * @return a new {@link PushResult}
     */
    public static PushResult newUserInvalid() {
        // Used when the user id is null or empty, reported as USER_ID_NOT_REGISTERED.
        return new PushResult(PushResultCode.USER_ID_NOT_REGISTERED, "user id is null or empty");
    }

    /**
     * Make to a new object with a code, a message and a cause.
     *
     * @param code    the result code
     * @param message the result message
     * @param cause   a cause of failure (Optional)
     */
    public PushResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Make to a new object with the code and the message.
     *
     * @param code    the result code
     * @param message the result message
     */
    public PushResult(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
        this.cause = null;
    }

    /**
     * Returns the result code.
     *
     * @return the result code
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the result message.
     *
     * @return the result message
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * Returns a cause of failure, if any.
     *
     * @return a cause of failure
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * Returns whether the result is success(OK). If the {@link #getCode() code} is
     * {@link PushResultCode#OK}, it means success.
     *
     * @return whether the result is success(OK)
     */
    public boolean isSuccess() {
        // Any code other than OK counts as failure, including codes not listed in PushResultCode.
        return code == PushResultCode.OK;
    }

    /**
     * Returns whether the result is failure. It returns not {@link #isSuccess()}.
     *
     * @return whether the result is failure
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    @NonNull
    public String toString() {
        try {
            // Indented JSON with two spaces. A null cause removes the "cause" key instead of
            // writing null. A non-null cause is written as its toString() text.
            return new JSONObject()
                    .put("isSuccess", isSuccess())
                    .put("code", code)
                    .put("message", message)
                    .put("cause", cause)
                    .toString(2);
        } catch (JSONException e) {
            // If the JSON cannot be built, falls back to the default Object string so toString()
            // never throws.
            return super.toString();
        }
    }

    /**
     * All fields are final, so a result never changes after construction and can be handed to
     * callbacks as is.
     */
    private final int code;
    @NonNull
    private final String message;
    @Nullable
    private final Throwable cause;
}
