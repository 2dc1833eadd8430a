// Stand-in for Firebase's InstanceIdResult (firebase-iid): the result of
// FirebaseInstanceId.getInstanceId(), the instance id and its FCM registration token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
