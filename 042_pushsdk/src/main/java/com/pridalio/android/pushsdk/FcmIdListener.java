/*
 * Forwards Firebase token refreshes to TokenInvalidationHandler, passing this service as the
 * context.
 */
package com.pridalio.android.pushsdk;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmIdListener extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        TokenInvalidationHandler.onTokenInvalidated(this);
    }
}
