package com.pridalio.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Runs the example app under Robolectric as Android's host: mvn -B -q test -Dtest=RunExample -Dredirect.output=false */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        // a phone has an ANDROID_ID, Robolectric's device none (LogNCrash makes its device id from it)
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9e1f00d5c0ffee42");
        Robolectric.buildActivity(ExampleActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }
}
