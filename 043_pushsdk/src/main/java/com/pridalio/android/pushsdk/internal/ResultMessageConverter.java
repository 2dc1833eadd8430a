/*
 * Maps push result codes 0 to 7 to fixed English descriptions and reports any other code as
 * unknown. The texts match the ones the PushResult constructor produces.
 */
package com.pridalio.android.pushsdk.internal;

import com.pridalio.android.pushsdk.annotations.PushResultCode;

/**
 * A class that converts Result Code to Result Message.
 */
final class ResultMessageConverter {

    private static String describeCode(@PushResultCode int code) {
        switch(code) {
            case 0:
                return "Success";

            case 1:
                return "Fail because of system failure";

            case 2:
                return "Fail because of network failure";

            case 3:
                return "Fail to request to server";

            case 4:
                return "Already progressing";

            case 5:
                return "Fail because of invalid parameters";

            case 6:
                return "Fail because of permission";

            case 7:
                return "Fail because of parsing json";

            default:
                // Example: code 9 yields "Unknown error code : 9".
                return "Unknown error code : " + code;
        }
    }
}
