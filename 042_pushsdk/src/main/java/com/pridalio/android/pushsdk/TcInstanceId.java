/*
 * Fetches a push token on a worker thread from whichever instance-ID library is on the classpath,
 * trying GCM first and then Firebase. The result is null when neither library loads or when the
 * GCM call fails with an IOException; other failures are rethrown as RuntimeException.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class TcInstanceId {

    private static final String GCM_CLASS_NAME = "com.google.android.gms.iid.InstanceID";
    private static final String FCM_CLASS_NAME = "com.google.firebase.iid.FirebaseInstanceId";

    @WorkerThread
    public static String getToken(Context context, String senderIdOrSubject) {
        String pushToken = null;
        try {
            // When GCM is absent, Class.forName throws ClassNotFoundException and control moves to
            // the Firebase branch, which does not use senderIdOrSubject.
            Class.forName(GCM_CLASS_NAME);
            pushToken = InstanceID.getInstance(context).getToken(senderIdOrSubject, "GCM");
        } catch (ClassNotFoundException ex) {
            try {
                Class.forName(FCM_CLASS_NAME);
                FirebaseApp.initializeApp(context);
                pushToken = FirebaseInstanceId.getInstance().getToken();
            } catch (ClassNotFoundException firex) {
                Log.e("PUSH_SDK", new StringBuilder("Failed to load FCM class, you should reference GCM or FCM library").toString());
            } catch (Exception firex){
                Log.e("PUSH_SDK", new StringBuilder("TCInstanceID.getToken")
                        .append(",").append(firex.getMessage()).toString(), firex);
                Log.e("PUSH_SDK", new StringBuilder("TCInstanceID.getToken")
                        .append(",").append("stacktrace : ").append(Log.getStackTraceString(firex)).toString());
                // This is thrown from inside a catch clause, so the outer catch (Exception) below
                // does not wrap it again.
                throw new RuntimeException("Failed to get a instance id", firex);
            }
        } catch (IOException ioex) {
            // A GCM IOException is only logged, and the method returns null.
            Log.e("PUSH_SDK", new StringBuilder("Failed to get the token of GCM : ")
                .append(Log.getStackTraceString(ioex)).toString());
        } catch (Exception ex) {
            throw new RuntimeException("Failed to get a instance id", ex);
        }
        return pushToken;
    }
}
