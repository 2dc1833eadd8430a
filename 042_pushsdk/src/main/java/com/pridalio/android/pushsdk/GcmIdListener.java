/*
 * Forwards GCM instance-ID token refreshes to TokenInvalidationHandler, passing this service as
 * the context.
 */
package com.pridalio.android.pushsdk;

import com.google.android.gms.iid.InstanceIDListenerService;

class GcmIdListener extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        TokenInvalidationHandler.onTokenInvalidated(this);
    }
}
