/*
 * Fixed Response objects built with ResponseHelper.createErrorResponse, used for outcomes such as
 * a missing plugin or a response lacking result or data.
 */
package com.pridalio.android.iap.onestore.v16.billing;

import com.skplanet.dodo.pdu.Response;

final class PredefinedResponses {

    public static final Response SUCCESS = ResponseHelper.createErrorResponse(ResultCodes.SUCCESS, ResponseMessages.SUCCESS);

    public static final Response BILLING_CLIENT_NULL = ResponseHelper.createErrorResponse(ResultCodes.CLIENT_NULL, ResponseMessages.BILLING_CLIENT_NULL);

    public static final Response NO_RESPONSE = ResponseHelper.createErrorResponse(ResultCodes.NO_RESPONSE, ResponseMessages.NO_RESPONSE);

    /**
     * NO_RESULT and NO_DATA reuse the NO_RESPONSE code and differ only by message, so
     * BillingException's "code:message" text tells them apart.
     */
    public static final Response NO_RESULT = ResponseHelper.createErrorResponse(ResultCodes.NO_RESPONSE, ResponseMessages.NO_RESULT);

    public static final Response NO_DATA = ResponseHelper.createErrorResponse(ResultCodes.NO_RESPONSE, ResponseMessages.NO_DATA);

}
