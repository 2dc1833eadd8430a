/*
 * Obtains a GCM registration token for the sender id taken from the PushType identity map.
 * register starts a GcmTokenTask and returns 0 at once, and the outcome reaches the callback later
 * on the UI thread. The task yields null for an empty sender id and a GoogleInstanceId TokenResult
 * otherwise. dispatchResult turns either into exactly one onSuccess or onFailure call.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.annotations.PushIdentityName;
import com.pridalio.android.pushsdk.internal.GoogleInstanceId;

public final class GcmProvider implements PushRegistrar {

    private String senderId;


    public GcmProvider(PushType pushType) {
        // The cast throws ClassCastException if the SENDER_ID identity is not a String. A null
        // sender id is reported later by the task as a failure.
        this.senderId = (String) pushType.getIdentity(PushIdentityName.SENDER_ID);
    }


    @Override
    public final int register(Context context, Callback callback) {
        new GcmTokenTask(context, callback).execute(senderId);
        return 0;
    }


    /**
     * Fetches the GCM token in the background and reports it to the callback.
     */
    static final class GcmTokenTask extends AsyncTask<String, Void, GoogleInstanceId.TokenResult> {


        private Context context;
        private Callback callback;


        GcmTokenTask(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }


        @Override
        protected GoogleInstanceId.TokenResult doInBackground(String... serderId) {
            String senderId = serderId[0];
            // Returning null rather than a TokenResult is the signal dispatchResult uses to report
            // "senderId is empty".
            if (TextUtils.isEmpty(senderId)) {
                return null;
            }
            return GoogleInstanceId.getToken(this.context, senderId);
        }


        @Override
        protected void onPostExecute(GoogleInstanceId.TokenResult tokenResult) {
            dispatchResult(tokenResult);
        }


        /**
         * Fetches a registration token for the Sender ID.
         */
        private GoogleInstanceId.TokenResult fetchToken(String... senderId) {
            if (TextUtils.isEmpty(senderId[0])) {
                return null;
            }
            return GoogleInstanceId.getToken(context, senderId[0]);
        }


        private void dispatchResult(GoogleInstanceId.TokenResult tokenResult) {
            // A result with a null or empty token counts as failure and passes on its own
            // mResultMessage.
            if (tokenResult != null && !TextUtils.isEmpty(tokenResult.mToken)) {
                this.callback.onSuccess(tokenResult.mToken);
            } else {
                this.callback.onFailure(tokenResult == null ? "senderId is empty" : tokenResult.mResultMessage);
            }
        }
    }
}
