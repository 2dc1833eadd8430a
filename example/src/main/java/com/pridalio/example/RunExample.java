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
    public void run() throws Exception {
        // a phone has an ANDROID_ID, Robolectric's device none (LogNCrash makes its device id from it)
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9e1f00d5c0ffee42");
        // the Gamebase gateway stand-in (wss://gamebase-lh.cloud.pridalio.com:11443)
        com.pridalio.stubs.gamebase.GamebaseGateway gamebaseGateway =
                com.pridalio.stubs.gamebase.GamebaseGateway.start(com.pridalio.stubs.StubHosts.sslContext());
        gamebaseGateway.registerApp("example-app");
        com.pridalio.stubs.pushsdk.PushSdkServer.start(); // PushSdk's push server
        com.pridalio.stubs.push.PushServerStub.start(); // ToastPush's push server
        com.google.firebase.FirebaseApp.initializeApp(org.robolectric.RuntimeEnvironment.getApplication()); // Firebase's init provider
        // LogNCrash's collector and settings server stand-in, at the example's default collector address
        com.pridalio.stubs.logncrash.LogNCrashCollector lnc = new com.pridalio.stubs.logncrash.LogNCrashCollector();
        lnc.addProject("example-app-key", true, true, true, null);
        com.pridalio.stubs.StubHosts.http("api-logncrash.cloud.pridalio.com", lnc);
        com.pridalio.stubs.StubHosts.http("settings.example", lnc);
        // the IAP billing server and the OneStore store, with the example's app and product
        com.pridalio.stubs.iap.BillingServer billing = new com.pridalio.stubs.iap.BillingServer();
        billing.putApp("example-iap-app-key", "OA00700001");
        billing.putProduct("example-iap-app-key", "gem10", "CONSUMABLE", "10 gems", true);
        com.pridalio.stubs.StubHosts.https("api-iap.cloud.pridalio.com", billing);
        com.pridalio.stubs.StubHosts.https("api-iap-global.cloud.pridalio.com", billing);
        com.skplanet.dodo.IapPlugin.putProduct("gem10", "10 gems", 1100);
        // the Google Play and Huawei stores, with the example's app (the app's package) and product
        billing.putApp("example-store-app-key", org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        billing.putProduct("example-store-app-key", "gem10", "CONSUMABLE", "10 gems", true);
        com.android.billingclient.api.PlayStore.putSku("inapp", "gem10", "10 gems", 1_200_000_000L, "KRW");
        com.huawei.hms.iap.Iap.putProduct(0, "gem10", "10 gems", 1_100_000_000L, "KRW");
        // the Amazon Appstore and Galaxy Store sell it too
        com.amazon.device.iap.PurchasingService.putProduct("gem10", com.amazon.device.iap.model.ProductType.CONSUMABLE, "10 gems", "$0.99");
        com.samsung.android.sdk.iap.lib.helper.IapHelper.putItem("gem10", "10 gems", 1100, "KRW");
        // the core logger's collector and settings server, which knows the example's project
        com.pridalio.stubs.core.LogCollectorServer core = com.pridalio.stubs.core.LogCollectorServer.start();
        org.json.JSONObject enabled = new org.json.JSONObject().put("enable", true);
        com.pridalio.stubs.core.LoggerSettingsServer.start().putSettings("example-logger-key", new org.json.JSONObject()
                .put("log", enabled).put("session", enabled).put("crash", enabled));
        com.pridalio.stubs.payco.PaycoServer.start().addClient("EXAMPLE", "example-client", "example-secret", true);
        com.pridalio.stubs.analytics.AnalyticsServer analytics = com.pridalio.stubs.analytics.AnalyticsServer.start();
        Robolectric.buildActivity(ExampleActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // answers that come back from the SDKs' own threads are printed as they arrive
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        for (int i = 0; i < 1000 && ExampleActivity.PENDING.get() > 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        for (int i = 0; i < 100 && lnc.entries().size() < 4; i++) {
            Thread.sleep(50);
        }
        ExampleActivity.print("LogNCrash collector stand-in received", lnc.entries().size() + " entries");
        for (int i = 0; i < 100 && core.findLogs("logType", "HANDLED").isEmpty(); i++) {
            Thread.sleep(50);
        }
        for (org.json.JSONObject handled : core.findLogs("logType", "HANDLED")) {
            ExampleActivity.print("core log collector stand-in received HANDLED", handled.optString("body") + ", screen=" + handled.optString("screen"));
        }
        for (int i = 0; i < 100 && analytics.logsOfType("d").isEmpty(); i++) {
            Thread.sleep(50);
        }
        ExampleActivity.print("analytics log stand-in received traces", analytics.logsOfType("s").size() + " s, "
                + analytics.logsOfType("a").size() + " a, " + analytics.logsOfType("l").size() + " l, " + analytics.logsOfType("d").size() + " d");
        for (long end = System.currentTimeMillis() + 10_000; !ExampleActivity.gamebaseDone && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            java.util.List<String[]> unityReplies = new java.util.ArrayList<>();
            synchronized (com.unity3d.player.UnityPlayer.SENT_MESSAGES) {
                for (String[] sent : com.unity3d.player.UnityPlayer.SENT_MESSAGES) {
                    if ("ExampleUnity".equals(sent[0])) {
                        unityReplies.add(sent);
                    }
                }
            }
            if (unityReplies.size() == 2) {     // gamebase://initialize's and gamebase://login's
                for (String[] unityReply : unityReplies) {
                    ExampleActivity.print("Unity reply to " + unityReply[0] + "." + unityReply[1], unityReply[2]);
                }
                break;
            }
            Thread.sleep(10);
        }
        gamebaseGateway.close();
    }
}
