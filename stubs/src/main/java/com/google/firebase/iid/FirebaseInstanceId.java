// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): the default app's FCM registration
// token, kept in the app's own preferences until the app's data is cleared or
// deleteInstanceId().
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        FirebaseApp.getInstance(); // throws when the default app is not initialized
        return new FirebaseInstanceId();
    }

    /** The default app's token. */
    public String getToken() {
        SharedPreferences prefs = preferences();
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "").substring(0, 11)
                    + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return token.substring(0, token.indexOf(':'));
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    /** Deletes the instance id and its token; the next getToken() makes a new one. */
    public void deleteInstanceId() {
        preferences().edit().remove("token").commit();
    }

    private static SharedPreferences preferences() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
