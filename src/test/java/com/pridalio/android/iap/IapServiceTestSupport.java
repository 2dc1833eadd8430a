package com.pridalio.android.iap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pridalio.android.iap.mobill.MobillConfig;
import com.pridalio.stubs.core.LogCollectorServer;
import com.pridalio.stubs.iap.BillingServer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Test helpers shared by the store services' tests (each against the billing server stand-in). */
public final class IapServiceTestSupport {

    private IapServiceTestSupport() {
    }

    /**
     * Starts a billing server stand-in, forced on Mobill, that knows the app (appKey, its package
     * name or app id) and its two active consumables gem10 and gem20. end() stops it.
     */
    public static BillingServer startBillingServer(String appKey, String packageName) throws Exception {
        BillingServer server = new BillingServer();
        MobillConfig.setForcedUrl(server.start());
        server.putApp(appKey, packageName);
        server.putProduct(appKey, "gem10", "CONSUMABLE", "10 gems", true);
        server.putProduct(appKey, "gem20", "CONSUMABLE", "20 gems", true);
        return server;
    }

    /** Waits until the condition holds (fails after 10 s), running the main looper meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Starts the service's setup and gives its answer, once there is one. */
    public static IapResult startSetup(IapService service) throws Exception {
        AtomicReference<IapResult> result = new AtomicReference<>();
        service.startSetup(result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Launches the purchase of the product and waits for the updates listener's first results. */
    public static void launchPurchase(IapService service, Activity activity, String productId,
                                      List<IapPurchaseResult> updates) throws Exception {
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        waitFor(() -> !updates.isEmpty());
    }

    /** The consumable purchases the service answers; its result goes into {@code result}. */
    public static List<IapPurchase> queryConsumablePurchases(IapService service, Activity activity,
                                                             AtomicReference<IapResult> result) throws Exception {
        AtomicReference<List<IapPurchase>> purchases = new AtomicReference<>();
        service.queryConsumablePurchases(activity, (r, list) -> {
            purchases.set(list);
            result.set(r);
        });
        waitFor(() -> result.get() != null);
        return purchases.get();
    }

    /** The service's product details answer; what it lists goes into {@code details} and {@code invalid}. */
    public static IapResult queryProductDetails(IapService service, Activity activity, List<IapProductDetails> details,
                                                List<IapProduct> invalid) throws Exception {
        AtomicReference<IapResult> result = new AtomicReference<>();
        service.queryProductDetails(activity, (r, d, i) -> {
            if (d != null) {
                details.addAll(d);
                invalid.addAll(i);
            }
            result.set(r);
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** The collector's entries of the store and user whose field {@code key} is {@code value}. */
    public static List<JSONObject> storeLogs(LogCollectorServer collector, String storeCode, String userId,
                                             String key, String value) {
        List<JSONObject> logs = new ArrayList<>();
        for (JSONObject log : collector.findLogs(key, value)) {
            if (storeCode.equals(log.optString("storeCode")) && userId.equals(log.optString("userID"))) {
                logs.add(log);
            }
        }
        return logs;
    }

    /** Disposes the service (if any), stops the billing server and forgets its URL. */
    public static void end(IapService service, BillingServer server) {
        if (service != null) {
            service.dispose();
        }
        MobillConfig.setForcedUrl((java.net.URL) null);
        server.stop();
    }
}
