package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.api.PushError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exception thrown when an error occurs during the requested operation.
 */
public class ToastPushException extends RuntimeException {
    /**
     * Keep this value fixed while the serialized fields stay compatible.
     */
    private static final long serialVersionUID = 3729221093592825924L;
    private final int mCode;
    private final String mOriginalMessage;

    /**
     * Initializes the exception using the value specified in
     * the error information.
     *
     * @param error error information
     */
    public ToastPushException(PushError error) {
        // Takes code, message and cause from the error.
        this(error.getCode(), error.getMessage(), error.getCause());
    }

    /**
     * Initializes the exception with the specified detail code and message.
     *
     * @param code    The detail code
     * @param message The detail message
     */
    public ToastPushException(int code, @NonNull String message) {
        this(code, message, null);
    }

    /**
     * Initializes the exception with the specified detail code and throwable.
     *
     * @param code    The detail code
     * @param cause   The cause
     */
    public ToastPushException(int code, @NonNull Throwable cause) {
        // If the cause has no message, the message is null. Then getOriginalMessage returns null
        // and the detail message reads "code:null".
        this(code, cause.getMessage(), cause);

    }

    /**
     * Initializes the exception with the specified detail code, message and cause.
     *
     * @param code    The detail code
     * @param message The detail message
     * @param cause   The cause
     */
    public ToastPushException(int code, @NonNull String message, @Nullable Throwable cause) {
        // The detail message gets a code prefix: code 104 with "timeout" gives "104:timeout".
        // getOriginalMessage keeps the text without the prefix.
        super(code + ":" + message, cause);
        mCode = code;
        mOriginalMessage = message;
    }

    /**
     * Returns the detail code for this exception.
     *
     * @return The detail code
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Returns the detail message string of this exception.
     *
     * @return The detail message string of this exception
     * instance (which may be null)
     */
    public String getOriginalMessage() {
        return mOriginalMessage;
    }

    /**
     * Returns a JSON-Formatted string describing this instance.
     *
     * @return The string representation describing this instance
     * in JSON format
     */
    @Override
    @NonNull
    public String toString() {
        try {
            // A null message or cause removes its key from the JSON.
            return new JSONObject()
                    .put("code", mCode)
                    .put("message", getOriginalMessage())
                    .put("cause", getCause())
                    .toString(2);
        } catch (JSONException e) {
            // Falls back to Throwable's form: the class name and the "code:message" detail.
            return super.toString();
        }
    }
}
