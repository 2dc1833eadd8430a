/*
 * Converts Galaxy Store errors into IapResult and IapException values. Every public entry point
 * ends in toIapResult taking a GalaxyStoreException, which maps the store's numeric code through a
 * fixed switch, looks up the message for the mapped code and attaches the original exception.
 */
package com.pridalio.android.iap.galaxy.converter;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreException;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreResult;

/**
 * TOAST IAP Galaxy Error Converter.
 *
 */
public class ResultConverter {

    public static IapException toIapException(@NonNull GalaxyStoreException e) {
        return new IapException(toIapResult(e));
    }

    /**
     * Wraps the raw result in an exception so that the single mapping below handles both entry
     * points.
     */
    public static IapResult toIapResult(@NonNull GalaxyStoreResult error) {
        return toIapResult(new GalaxyStoreException(error));
    }

    public static IapResult toIapResult(@NonNull GalaxyStoreException e) {
        int code;
        // Maps the Galaxy Store error code to an IapResult code.
        switch (e.getResult().getCode()) {
            case 0:
                code = 0;
                break;
            case 1:
                code = 1;
                break;
            case -1001:
                code = 502;
                break;
            case -1000:
            case -1002:
            case -1004:
                code = 5;
                break;
            case -1003:
                code = 7;
                break;
            case -1005:
                code = 4;
                break;
            case -1006:
            case -1007:
                code = 504;
                break;
            case -1008:
                code = 102;
                break;
            case -1009:
            case -1010:
            case -1011:
                code = 6;
                break;
            case -1012:
            case -1013:
                code = 505;
                break;
            case -1014:
                code = 501;
                break;
            // Any code not listed, for example -2000, falls through to 9999, so unknown store
            // codes still produce a result.
            default:
                code = 9999;
                break;
        }
        // The message comes from the mapped code, not the store's code, so -1001 yields the
        // message for 502.
        String message = IapResult.getResultMessages(code);
        return new IapResult(code, message, e);
    }
}
