package com.pridalio.android.iap.onestore.v16.billing;

import androidx.annotation.NonNull;

import com.skplanet.dodo.pdu.Response;

/**
 * This class is an exception class to notify the {@link Response} it has received when the request or processing fails.
 */
public final class BillingException extends Exception {

    private static final long serialVersionUID = -1035920662286062294L;

    private final Response mResponse;

    /**
     * Constructor.
     * If the result data of the parameter response is null, it creates with default value.
     *
     * @param response A response.
     */
    public BillingException(@NonNull Response response) {
        // The message is "code:message", for example "0006:No response.". It is "NONE:NONE" when
        // the response has no result.
        super(response.result == null ? "NONE:NONE" : response.result.code + ":" + response.result.message);
        mResponse = response;
    }

    /**
     * This returns a response.
     *
     * @return A response.
     */
    @NonNull
    public Response getResponse() {
        return mResponse;
    }

}
