package com.pridalio.android.iap.onestore.v16.billing;

/**
 * This class manages constants regarding result message of response.
 */
final class ResponseMessages {


    /**
     * Response result message constants.
     */
    static final String SUCCESS = "Success.";
    /**
     * Paired with result codes in PredefinedResponses. NO_RESULT and NO_DATA share code 0006 with
     * NO_RESPONSE.
     */
    static final String BILLING_CLIENT_NULL = "Billing client can't be null.";
    static final String NO_RESPONSE = "No response.";
    static final String NO_RESULT = "No result.";
    static final String NO_DATA = "No data.";
    static final String RECEIPT_VERIFICATION_ERROR = "Receipt verification error.";


}
