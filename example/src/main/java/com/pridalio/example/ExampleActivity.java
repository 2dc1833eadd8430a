package com.pridalio.example;

import android.app.Activity;
import android.os.Bundle;

/**
 * The example app: one Activity that calls the SDK's facades the way an app does and prints what each
 * call returned. RunExample starts it under Robolectric (see README).
 */
public class ExampleActivity extends Activity {
    /** Set when the Gamebase calls (asynchronous, through its gateway) have all answered. */
    static volatile boolean gamebaseDone;

    /** Answers still to come from the SDK's worker threads; RunExample waits for them. */
    static final java.util.concurrent.atomic.AtomicInteger PENDING = new java.util.concurrent.atomic.AtomicInteger();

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
        // core logger service: the project's logger with crash reporting on; one handled exception
        com.pridalio.android.logger.LoggerService logger = new com.pridalio.android.logger.LoggerService(
                getApplicationContext(), "example-logger-key", com.pridalio.android.ServiceZone.REAL, true);
        logger.reportHandledException("example handled", new IllegalStateException("caught"),
                java.util.Collections.<String, Object>singletonMap("screen", "example"));

        // ToastPush (034-041): initialize with FCM, register the token with an agreement, then query it
        // and set a user tag at the push server
        com.pridalio.android.push.ToastPush.initialize(com.pridalio.android.push.ToastPushConfiguration
                .newBuilder(this, "example-toastpush-key").build());
        print("ToastPush.initialize / isInitialized", com.pridalio.android.push.ToastPush.isInitialized());
        com.pridalio.android.push.ToastPush.registerToken(this,
                com.pridalio.android.push.ToastPushAgreement.newBuilder(true).build(), (registered, tokenInfo) -> {
                    print("ToastPush.registerToken callback", registered.getCode() + " token=" + (tokenInfo != null ? tokenInfo.getToken() : null));
                    com.pridalio.android.push.ToastPush.queryTokenInfo(this, (queried, info) ->
                            print("ToastPush.queryTokenInfo callback", queried.getCode() + " uid=" + (info != null ? info.getUserId() : null)));
                    com.pridalio.android.push.ToastPush.setUserTag(java.util.Collections.singleton("example-tag"),
                            (tagged, tagIds) -> print("ToastPush.setUserTag callback", tagged.getCode() + " " + tagIds));
                });

        // LogNCrash SDK (its own facade, also named ToastLog)
        boolean lnc = com.pridalio.android.logncrash.ToastLog.initialize(getApplication(),
                com.pridalio.android.logncrash.ToastLog.DEFAULT_COLLECTOR_ADDR,
                com.pridalio.android.logncrash.ToastLog.DEFAULT_COLLECTOR_PORT, "example-app-key", "1.0.0");
        print("logncrash.ToastLog.initialize", lnc);
        com.pridalio.android.logncrash.ToastLog.setUserID("example-user");
        com.pridalio.android.logncrash.ToastLog.addCustomField("screen", "example");
        com.pridalio.android.logncrash.ToastLog.info("example started");
        com.pridalio.android.logncrash.ToastLog.warn("example warning", new IllegalStateException("handled"));
        print("logncrash.ToastLog.getCollectorAddr", com.pridalio.android.logncrash.ToastLog.getCollectorAddr());
        print("logncrash.ToastLog.getAppKey / getVersion", com.pridalio.android.logncrash.ToastLog.getAppKey()
                + " / " + com.pridalio.android.logncrash.ToastLog.getVersion());
        print("logncrash.ToastLog.getSendMode", com.pridalio.android.logncrash.ToastLog.getSendMode());
        print("logncrash.ToastLog.sendUnityMessage", com.pridalio.android.logncrash.ToastLog.sendUnityMessage(
                "INFO", "UnityLog", "sent the way the Unity plug-in does", ""));

        // PushSdk (043): register a GCM token at the push server and query it back (the map-based
        // calls that Gamebase's push adapters make)
        print("PushSdk.getSdkVersion", com.pridalio.android.pushsdk.PushSdk.getSdkVersion());
        final java.util.Map<String, Object> push = new java.util.HashMap<>();
        push.put(com.pridalio.android.pushsdk.PushSdk.KEY_ACTIVITY, this);
        push.put(com.pridalio.android.pushsdk.PushSdk.KEY_SENDER_ID, "1234567890");
        push.put(com.pridalio.android.pushsdk.PushSdk.KEY_AGREE_NOTIFICATION, true);
        final java.util.concurrent.CompletableFuture<Void> pushSdkAnswered = new java.util.concurrent.CompletableFuture<>();
        print("PushSdk.register", com.pridalio.android.pushsdk.PushSdk.register("example-push-key", "example-user",
                code -> {
                    print("PushSdk.register callback", code);
                    print("PushSdk.query", com.pridalio.android.pushsdk.PushSdk.query("example-push-key", "example-user",
                            (queried, info) -> {
                                print("PushSdk.query callback", queried + " " + info);
                                pushSdkAnswered.complete(null);
                            }, push));
                }, push));

        // Payco login (031-033; RunExample starts the PAYCO server stand-in). No PAYCO app is installed,
        // so login opens the SDK's login page (PaycoLoginAuthWebViewActivity) for a result.
        com.pridalio.android.paycologin.PaycoLoginManager payco = com.pridalio.android.paycologin.PaycoLoginManager.getInstance();
        payco.init(getApplicationContext(), new com.pridalio.android.paycologin.PaycoLoginManagerConfiguration.Builder()
                .setServiceProviderCode("EXAMPLE").setClientId("example-client").setClientSecret("example-secret")
                .setAppName("Example").setLangType(com.pridalio.android.paycologin.LangType.ENGLISH).build());
        print("PaycoLoginManager.init / isInitialized", payco.isInitialized());
        print("PaycoLoginManager.getAccessToken / getLoginId", "'" + payco.getAccessToken() + "' / '" + payco.getLoginId() + "'");
        payco.login(this, new com.pridalio.android.paycologin.OnLoginListener() {
            public void onLogin(com.pridalio.android.paycologin.PaycoLoginExtraResult result) { print("Payco onLogin", result.getAccessToken()); }
            public void onCancel() { print("Payco onCancel", ""); }
            public void onFail(com.pridalio.android.paycologin.PaycoLoginError error) { print("Payco onFail", error.getErrorCode()); }
        });
        payco.getMemberProfile("not-a-token", new com.pridalio.android.paycologin.OnMemberProfileListener() {
            public void onMemberProfile(com.pridalio.android.paycologin.model.user.PaycoMemberProfile profile) { print("Payco getMemberProfile", profile); }
            public void onFail(com.pridalio.android.paycologin.PaycoLoginError error) { print("Payco getMemberProfile onFail", error.getDisplayMessage()); }
        });

        // Gamebase (RunExample starts the gateway stand-in that answers it)
        com.pridalio.android.gamebase.Gamebase.activeApp(getApplication());
        com.pridalio.android.gamebase.GamebaseConfiguration gamebaseConfiguration =
                new com.pridalio.android.gamebase.GamebaseConfiguration.Builder()
                        .setAppId("example-app").setAppVersion("1.0.0").setFCMSenderId("example-sender").build();
        com.pridalio.android.gamebase.Gamebase.initialize(this, gamebaseConfiguration, (launchingInfo, e) -> {
            print("Gamebase.initialize", e != null ? e : "launching status " + launchingInfo.getStatus().getCode());
            com.pridalio.android.gamebase.Gamebase.login(this, "guest", (authToken, e2) -> {
                print("Gamebase.login(guest)", e2 != null ? e2 : "userId " + authToken.getUserId());
                // the push adapter (016_fcm) through PushSdk, once the PushSdk calls above have answered
                // (PushSdk takes one call at a time); the purchase adapter's store code
                PENDING.incrementAndGet();
                pushSdkAnswered.thenRun(() -> runOnUiThread(() -> com.pridalio.android.gamebase.Gamebase.Push.registerPush(this,
                        new com.pridalio.android.gamebase.base.push.PushConfiguration(true, false, false), e4 -> {
                    print("Gamebase.Push.registerPush", e4 != null ? e4 : "ok");
                    com.pridalio.android.gamebase.Gamebase.Push.queryPush(this, (pushConfiguration, e5) -> {
                        print("Gamebase.Push.queryPush", e5 != null ? e5 : "pushEnabled " + pushConfiguration.pushEnabled
                                + ", adAgreement " + pushConfiguration.adAgreement + ", night " + pushConfiguration.adAgreementNight);
                        PENDING.decrementAndGet();
                        com.pridalio.android.gamebase.Gamebase.logout(e3 -> {
                            print("Gamebase.logout", e3 != null ? e3
                                    : "ok, userId now " + com.pridalio.android.gamebase.Gamebase.getUserID());
                            // the Unity engine's part: UnityMessage JSON through the plug-in's entry; async
                            // replies come back through UnityPlayer.UnitySendMessage (RunExample prints them)
                            com.unity3d.player.UnityPlayer.currentActivity = this;
                            print("Unity gamebase://getSDKVersion", com.pridalio.android.gamebase.unityplugin.GamebaseUnityPlugin
                                    .syncMessage("{\"scheme\":\"gamebase://getSDKVersion\",\"handle\":1}"));
                            // the engine initializes Gamebase through the plug-in (which makes the app active
                            // itself) and logs in once initialize has answered through UnityPlayer.UnitySendMessage
                            com.pridalio.android.gamebase.unityplugin.GamebaseUnityPlugin.asyncMessage("{\"scheme\":\"gamebase://initialize\","
                                    + "\"handle\":2,\"jsonData\":\"{\\\"appID\\\":\\\"example-app\\\",\\\"appVersion\\\":\\\"1.0.0\\\"}\","
                                    + "\"gameObjectName\":\"ExampleUnity\",\"responseMethodName\":\"OnAsyncEvent\"}");
                            new Thread(() -> {
                                while (new java.util.ArrayList<>(com.unity3d.player.UnityPlayer.SENT_MESSAGES).stream()
                                        .noneMatch(sent -> "ExampleUnity".equals(sent[0]))) {
                                    try { Thread.sleep(10); } catch (InterruptedException e6) { return; }
                                }
                                runOnUiThread(() -> {
                                    com.pridalio.android.gamebase.unityplugin.GamebaseUnityPlugin.asyncMessage("{\"scheme\":\"gamebase://login\","
                                            + "\"handle\":3,\"jsonData\":\"{\\\"providerName\\\":\\\"guest\\\"}\","
                                            + "\"gameObjectName\":\"ExampleUnity\",\"responseMethodName\":\"OnAsyncEvent\"}");
                                    gamebaseDone = true;
                                });
                            }).start();
                        });
                    });
                })));
                print("Gamebase.Purchase.getStoreCode", com.pridalio.android.gamebase.Gamebase.Purchase.getStoreCode());
            });
        });

        // Game analytics (006/007; RunExample starts the analytics servers' stand-in). The first
        // activation waits for the advertising id on the SDK's thread; the game traces follow it.
        print("GameAnalytics.getVersion", com.pridalio.android.analytics.GameAnalytics.getVersion());
        print("GameAnalytics.initializeSdk", com.pridalio.android.analytics.GameAnalytics.initializeSdk(this, "example-game", "example-company", "1.0.0", true));
        print("GameAnalytics.setGcmSenderId", com.pridalio.android.analytics.GameAnalytics.setGcmSenderId("1234567890"));
        print("GameAnalytics.setUserId", com.pridalio.android.analytics.GameAnalytics.setUserId("example-user", true));
        print("GameAnalytics.traceActivation", com.pridalio.android.analytics.GameAnalytics.traceActivation(this));
        PENDING.incrementAndGet();
        new Thread(() -> {
            for (int i = 0; i < 200 && !com.pridalio.android.analytics.common.Analytics.readyForPromotion(); i++) {
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
            runOnUiThread(() -> {
                print("GameAnalytics.getDeviceInfo(deviceId)", com.pridalio.android.analytics.GameAnalytics.getDeviceInfo("deviceId"));
                print("GameAnalytics.traceLevelUp", com.pridalio.android.analytics.GameAnalytics.traceLevelUp(2));
                print("GameAnalytics.tracePurchase", com.pridalio.android.analytics.GameAnalytics.tracePurchase("gem10", 1.1f, 1.1f, "USD", 2));
                print("GameAnalytics.traceEvent", com.pridalio.android.analytics.GameAnalytics.traceEvent("tutorial", "done", "", "", 1, 2));
                print("GameAnalytics.isPromotionAvailable", com.pridalio.android.analytics.GameAnalytics.isPromotionAvailable());
                print("GameAnalytics.traceDeactivation", com.pridalio.android.analytics.GameAnalytics.traceDeactivation(this));
                PENDING.decrementAndGet();
            });
        }).start();

        // IAP, OneStore store (its store app ID is the manifest's iap:app_id)
        com.pridalio.android.iap.IapService iap = com.pridalio.android.iap.IapServices.newService(
                com.pridalio.android.iap.IapConfiguration.newBuilder(this).setAppKey("example-iap-app-key")
                        .setStoreCode("ONESTORE")
                        .setPurchasesUpdatedListener(results -> print("IapService purchases updated", results))
                        .build());
        iap.startSetup(result -> print("IapService.startSetup", result.getMessage()));
        iap.setUserId("example-user");
        PENDING.incrementAndGet();
        iap.queryProductDetails(this, (result, details, notInStore) -> {
            StringBuilder products = new StringBuilder(result.getMessage());
            for (com.pridalio.android.iap.IapProductDetails product : details != null ? details
                    : new java.util.ArrayList<com.pridalio.android.iap.IapProductDetails>()) {
                products.append(' ').append(product.getProductId()).append('=').append(product.getLocalizedPrice());
            }
            print("IapService.queryProductDetails", products);
            PENDING.decrementAndGet();
        });

        // IAP, Google Play store (IapServices, store code GG) and Huawei AppGallery store (its public Builder)
        com.pridalio.android.iap.IapService google = com.pridalio.android.iap.IapServices.newService(
                com.pridalio.android.iap.IapConfiguration.newBuilder(this).setAppKey("example-store-app-key")
                        .setStoreCode("GG")
                        .setPurchasesUpdatedListener(results -> print("Google IapService purchases updated", results))
                        .build());
        com.pridalio.android.iap.IapService huawei = new com.pridalio.android.iap.huawei.HuaweiIapService.Builder(this)
                .setAppKey("example-store-app-key")
                .setPurchasesUpdatedListener(results -> print("Huawei IapService purchases updated", results))
                .build();
        printProductDetails("Google", google);
        printProductDetails("Huawei", huawei);
        // Amazon Appstore and Galaxy Store: IapServices picks the store by its code
        for (String store : new String[]{"AMAZON", "GALAXY"}) {
            printProductDetails(store, com.pridalio.android.iap.IapServices.newService(
                    com.pridalio.android.iap.IapConfiguration.newBuilder(this).setAppKey("example-store-app-key")
                            .setStoreCode(store).setPurchasesUpdatedListener(results -> print(store + " purchases updated", results))
                            .build()));
        }
    }

    private void printProductDetails(String store, com.pridalio.android.iap.IapService iap) {
        iap.startSetup(result -> print(store + " IapService.startSetup", result.getMessage()));
        iap.setUserId("example-user");
        PENDING.incrementAndGet();
        iap.queryProductDetails(this, (result, details, notInStore) -> {
            print(store + " IapService.queryProductDetails", result.getMessage() + " " + (details != null && !details.isEmpty()
                    ? details.get(0).getProductId() + "=" + details.get(0).getLocalizedPrice() : details));
            PENDING.decrementAndGet();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payco login's results (its login page, the PAYCO app) come back here
        com.pridalio.android.paycologin.PaycoLoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        // Gamebase's IdP adapters (Facebook, Google, Payco) finish their logins with these results
        com.pridalio.android.gamebase.Gamebase.onActivityResult(requestCode, resultCode, data);
    }

    static void print(String call, Object result) {
        System.out.println("[example] " + call + " -> " + result);
    }
}
