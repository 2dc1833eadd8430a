package com.pridalio.android.pushsdk.internal;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Gets a PushToken using GCM, or FCM when the GCM library is missing.
 */
public class GoogleInstanceId {

    // Firebase Cloud Messaging
    private static final String FCM_CLASS_NAME = "com.google.firebase.iid.FirebaseInstanceId";

    // Google Cloud Messaging
    private static final String GCM_CLASS_NAME = "com.google.android.gms.iid.InstanceID";

    /**
     * Class of the result of the PushToken request.
     */
    public static final class TokenResult {
        // It is PushToken.
        public String mToken;

        // This is a result message of a PushToken request.
        public String mResultMessage;

        /**
         * @param token A PushToken
         * @param resultMessage This is a result message of a PushToken request.
         */
        public TokenResult(String token, String resultMessage) {
            mToken = token;
            mResultMessage = resultMessage;
        }

        /**
         * True only for a non-null, non-empty token.
         */
        private boolean hasToken() {
            if (!TextUtils.isEmpty(mToken)) {
                return true;
            } else {
                return false;
            }
        }

        private String getToken() {
            return mToken;
        }

        private String getResultMessage() {
            return mResultMessage;
        }

        @Override
        public final String toString() {
            return "TokenResult{" +
                    "mToken='" + mToken + '\'' +
                    ", mResultMessage='" + mResultMessage + '\'' +
                    '}';
        }
    }

    /**
     * The method which returns a PushToken.
     * You should call this method in the non-UI thread.
     * @param context Context
     * @param senderId The sender ID
     * @return the result which has the token and the result message
     */
    @WorkerThread
    public static TokenResult getToken(Context context, String senderId) {
        String pushToken = "";
        try {
            // Loading the class by name tests whether the GCM library is on the classpath. A
            // ClassNotFoundException sends control to the FCM branch instead of failing.
            Class.forName(GCM_CLASS_NAME);
            // Blocking network call, hence @WorkerThread. An IOException here is turned into a
            // failed result rather than thrown.
            pushToken = InstanceID.getInstance(context).getToken(senderId, "GCM");
            return new TokenResult(pushToken, "Success");
        } catch (ClassNotFoundException fallbackException) {
            try {
                Class.forName(FCM_CLASS_NAME);
                // FirebaseInstanceId.getInstance() with no argument needs the default FirebaseApp,
                // so it is initialized first.
                FirebaseApp.initializeApp(context);
                pushToken = FirebaseInstanceId.getInstance().getToken();
                return new TokenResult(pushToken, "Success");
            } catch (ClassNotFoundException e) {
                // Reached only when neither the GCM nor the FCM class can be loaded.
                return new TokenResult(null, "Failed to load FCM class, you should reference GCM or FCM library");
            } catch (Exception e) {
                PushLogger.errorWithThrowable("TCInstanceID.getToken," + e.getMessage(), e);
                PushLogger.error("TCInstanceID.getToken,stacktrace : " + Log.getStackTraceString(e));
                return new TokenResult(null, "Failed to get a instance id" + Log.getStackTraceString(e));
            }
        } catch (IOException e) {
            return new TokenResult(null, "Failed to get the token of GCM : " + Log.getStackTraceString(e));
        } catch (Exception e) {
            // Catches any other GCM-side failure. The stack trace is appended to the message
            // instead of being rethrown.
            return new TokenResult(null, "Failed to get a instance id : " + Log.getStackTraceString(e));
        }
    }
}
