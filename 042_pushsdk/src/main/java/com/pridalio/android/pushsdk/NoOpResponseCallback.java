/*
 * SuccessCallback that does nothing, shared as one instance; AnalyticsRetryCallback passes it for
 * the resend, so a successful retry ends the chain and only another failure reaches
 * AnalyticsErrorCallback.
 */
package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.HttpClient.ResponseHeader;
import com.pridalio.android.pushsdk.HttpClient.SuccessCallback;

import org.json.JSONObject;

final class NoOpResponseCallback implements SuccessCallback {
    private static final NoOpResponseCallback INSTANCE = new NoOpResponseCallback();

    private NoOpResponseCallback() {}

    /* (non-Javadoc)
     * @see com.pridalio.android.pushsdk.HttpClient.SuccessCallback#onSuccess(com.pridalio.android.pushsdk.HttpClient.ResponseHeader, org.json.JSONObject)
     */
    @Override
    public final void onSuccess(ResponseHeader header, JSONObject body) {
    }

    public static SuccessCallback getInstance() {
        return INSTANCE;
    }
}
