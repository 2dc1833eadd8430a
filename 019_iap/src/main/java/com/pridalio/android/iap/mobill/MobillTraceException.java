/*
 * Exception carrying a numeric code and an optional message joined into one detail string. Code
 * 5000 with a null message gives "5000:null".
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.Nullable;

public class MobillTraceException extends Exception {

    private static final long serialVersionUID = -844212758034114198L;

    MobillTraceException(int code, @Nullable String message, @Nullable Throwable cause) {
        super(code + ":" + message, cause);
    }

    MobillTraceException(int code, @Nullable String message) {
        this(code, message, null);
    }

}
