/*
 * Mutable pair of a numeric code and a message text.
 */
package com.pridalio.android.logncrash.internal;

public final class ErrorInfo {
    public int code;
    public String message;
}
