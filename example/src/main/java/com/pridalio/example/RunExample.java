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
        Robolectric.buildActivity(ExampleActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }
}
