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
    }

    static void print(String call, Object result) {
        System.out.println("[example] " + call + " -> " + result);
    }
}
