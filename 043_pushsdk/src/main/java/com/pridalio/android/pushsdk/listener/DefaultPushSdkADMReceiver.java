/*
 * Receives ADM broadcasts and routes them to DefaultPushSdkADMHandler, the class given to the base
 * receiver.
 */
package com.pridalio.android.pushsdk.listener;

import com.amazon.device.messaging.ADMMessageReceiver;

public class DefaultPushSdkADMReceiver extends ADMMessageReceiver {
    public DefaultPushSdkADMReceiver() {
        super(DefaultPushSdkADMHandler.class);
    }
}
