package com.pridalio.android.iap.onestore.v16.billing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class manages constants regarding result code of response.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ResultCodes {


    /**
     * Response result code constants.
     */
    String SUCCESS = "0000";
    /**
     * Codes 0005 and 0006 are produced locally through PredefinedResponses.
     */
    String CLIENT_NULL = "0005";
    String NO_RESPONSE = "0006";
    String CODE_0009 = "0009";
    String CODE_0010 = "0010";

    /**
     * The second success code, accepted alongside "0000" by ResponseHelper.isSuccess.
     */
    String SP_SUCCESS = "SP00";


}
