/*
 * Handles ADM messages: the intent's extras are logged, passed through onProcessExtras and then
 * handed to PushNotifier.
 */
package com.pridalio.android.pushsdk.listener;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushNotifier;

public class DefaultPushSdkADMHandler extends AbstractPushSdkADMHandler {
    public DefaultPushSdkADMHandler() {
        super(DefaultPushSdkADMHandler.class);
    }

    @Override
    protected void onMessage(Intent intent) {
        Bundle extras = intent.getExtras();

        PushLogger.debug("receive,adm=" + extras);

        Bundle changes = onProcessExtras(extras);
        PushNotifier.notifyMessage(this, changes);
    }

    /**
     * Hook for subclasses to alter or replace the extras. The default returns them unchanged.
     */
    protected Bundle onProcessExtras(Bundle extras) {
        return extras;
    }
}
