// Stand-in for Amazon Device Messaging's ADM client (amazon-device-messaging): this device supports
// ADM; startRegister issues the app's registration id (kept until the app's data is cleared) and
// delivers it, as ADM does, by a com.amazon.device.messaging.intent.REGISTRATION broadcast to the
// app's ADMMessageReceiver.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ADM {
    static final String PREFS = "com.amazon.device.messaging";
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isSupported() {
        return true;
    }

    public String getRegistrationId() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", null);
    }

    public void startRegister() {
        String registrationId = "amzn1.adm-registration.v3." + UUID.randomUUID().toString().replace("-", "");
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("registration_id", registrationId).commit();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", registrationId);
        context.sendBroadcast(intent);
    }
}
