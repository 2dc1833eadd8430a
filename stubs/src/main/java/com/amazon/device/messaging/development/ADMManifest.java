// Stand-in for Amazon Device Messaging's development.ADMManifest: checks that the app declares a
// receiver for ADM's registration broadcasts, and throws otherwise.
package com.amazon.device.messaging.development;

import android.content.Context;
import android.content.Intent;

public class ADMManifest {

    public static void checkManifestAuthoredProperly(Context context) {
        Intent intent = new Intent("com.amazon.device.messaging.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new IllegalStateException(
                    "No receiver for com.amazon.device.messaging.intent.REGISTRATION in AndroidManifest.xml");
        }
    }
}
