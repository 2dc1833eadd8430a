package com.pridalio.example;

import android.app.Activity;
import android.os.Bundle;

/**
 * The example app: one Activity that calls the SDK's facades the way an app does and prints what each
 * call returned. RunExample starts it under Robolectric (see README).
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // core SDK
        com.pridalio.android.ToastSdk.initialize(getApplicationContext());
        print("ToastSdk.initialize / isInitialized", com.pridalio.android.ToastSdk.isInitialized());
        print("ToastSdk.getSdkVersion", com.pridalio.android.ToastSdk.getSdkVersion());
        com.pridalio.android.ToastSdk.setDebugMode(true);
        print("ToastSdk.setDebugMode(true) / isDebugMode", com.pridalio.android.ToastSdk.isDebugMode());
        com.pridalio.android.ToastSdk.setUserId("example-user");
        print("ToastSdk.setUserId / getUserId", com.pridalio.android.ToastSdk.getUserId());
    }

    static void print(String call, Object result) {
        System.out.println("[example] " + call + " -> " + result);
    }
}
