/*
 * Checked exception that carries an integer error code; getMessage returns the message given to
 * the constructor.
 */
package com.pridalio.android.analytics.exception;

public class CampaignException extends Exception {
    int mErrorCode;
    String mErrorMessage;

    public CampaignException(int errorCode, String msg) {
        mErrorCode = errorCode;
        mErrorMessage = msg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        return mErrorMessage;
    }
}
