/*
 * Checked exception carrying only a message; an error code argument isn't stored.
 */
package com.pridalio.android.logncrash.internal;

public final class SdkException extends Exception {

    public SdkException(String errorCode, String message) {
        super(message);
    }
    
    public SdkException(String message) {
        super(message);
    }
}
