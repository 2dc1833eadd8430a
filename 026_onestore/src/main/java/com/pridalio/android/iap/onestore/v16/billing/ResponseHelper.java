package com.pridalio.android.iap.onestore.v16.billing;

import androidx.annotation.NonNull;

import com.skplanet.dodo.pdu.Response;

/**
 * This class assists methods for response.
 */
public final class ResponseHelper {


    /**
     * Checks whether it is success or not.
     * The result code of success is "0000" or "SP00".
     *
     * @param result A result data.
     * @return True if it succeeded, otherwise false.
     */
    public static boolean isSuccess(@NonNull Response.Result result) {
        // Both "0000" and "SP00" are treated as success codes.
        return ResultCodes.SUCCESS.equals(result.code) || ResultCodes.SP_SUCCESS.equals(result.code);
    }

    /**
     * Checks whether it is error or not.
     *
     * @param result A result data.
     * @return True if it's error, otherwise false.
     */
    public static boolean isError(@NonNull Response.Result result) {
        // Any code other than the two success codes counts as an error, including a null code.
        return !isSuccess(result);
    }

    /**
     * Creates a {@link Response} with error.
     *
     * @param code A result code.
     * @param message A result message.
     * @return The error response.
     */
    static Response createErrorResponse(@NonNull String code, @NonNull String message) {
        // Used for success responses too, so only the code decides success. The other response
        // fields are null and the third result argument is 0.
        Response.Result result = new Response.Result(code, message, 0, null);
        return new Response(null, null, null, result);
    }

}
