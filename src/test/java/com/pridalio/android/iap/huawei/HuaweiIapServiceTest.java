package com.pridalio.android.iap.huawei;

import static com.pridalio.android.iap.IapServiceTestSupport.end;
import static com.pridalio.android.iap.IapServiceTestSupport.queryProductDetails;
import static com.pridalio.android.iap.IapServiceTestSupport.startBillingServer;
import static com.pridalio.android.iap.IapServiceTestSupport.startSetup;
import static com.pridalio.android.iap.IapServiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.PaymentActivity;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapServiceTestSupport;
import com.pridalio.android.iap.IapServices;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.huawei.billing.ProxyBillingActivity;
import com.pridalio.stubs.core.LogCollectorServer;
import com.pridalio.stubs.iap.BillingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Huawei store service, from its public Builder, against the billing server and HMS IAP stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiIapServiceTest {

    private static final String APP_KEY = "huawei-app-key";

    private BillingServer server;
    private Activity activity;
    private IapService service;
    private final List<IapPurchaseResult> updates = Collections.synchronizedList(new ArrayList<IapPurchaseResult>());

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = startBillingServer(APP_KEY, activity.getPackageName());
        Iap.reset();
        Iap.putProduct(0, "gem10", "10 gems", 1_100_000_000L, "KRW");

        service = new HuaweiIapService.Builder(activity)
                .setAppKey(APP_KEY)
                .setPurchasesUpdatedListener(new IapService.PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(List<IapPurchaseResult> results) {
                        updates.addAll(results);
                    }
                })
                .build();
    }

    @After
    public void tearDown() {
        end(service, server);
        Iap.reset();
    }

    private IapResult setup() throws Exception {
        return startSetup(service);
    }

    private List<IapPurchase> queryConsumablePurchases() throws Exception {
        AtomicReference<IapResult> result = new AtomicReference<>();
        List<IapPurchase> purchases = IapServiceTestSupport.queryConsumablePurchases(service, activity, result);
        assertTrue(result.get().toString(), result.get().isSuccess());
        return purchases;
    }

    /**
     * Launches the purchase and plays what Android does: starts the ProxyBillingActivity the SDK asked for, then
     * the HMS payment screen it asked for, and hands the screen's result back to it.
     */
    private void launchPurchase(String productId) throws Exception {
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        final ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null || !updates.isEmpty());
        if (!updates.isEmpty()) {
            return;
        }
        Intent proxyIntent = shadow.getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), proxyIntent.getComponent().getClassName());
        ActivityController<ProxyBillingActivity> proxy = Robolectric.buildActivity(ProxyBillingActivity.class, proxyIntent).setup();
        ShadowActivity.IntentForResult screen = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), screen.intent.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, screen.intent).setup().get();
        ShadowActivity paymentShadow = shadowOf(payment);
        shadowOf(proxy.get()).receiveResult(screen.intent, paymentShadow.getResultCode(), paymentShadow.getResultIntent());
        proxy.pause().stop().destroy();
    }

    @Test
    public void builderCreatesTheServiceAndSetupConnectsToHms() throws Exception {
        assertTrue(service instanceof HuaweiIapService);
        // The core's IapServices reaches the same service by the store code.
        IapService byStoreCode = IapServices.newService(IapConfiguration.newBuilder(activity).setAppKey(APP_KEY)
                .setStoreCode("HUAWEI").setPurchasesUpdatedListener(results -> { }).build());
        assertTrue(byStoreCode instanceof HuaweiIapService);
        IapResult result = setup();
        assertTrue(result.toString(), result.isSuccess());
    }

    @Test
    public void loginReprocessesOwnedPurchases() throws Exception {
        // A gem bought while the app was not running: still owned in the store, unknown to the server.
        Iap.putOwnedPurchase("gem10", null);
        setup();
        service.setUserId("user1");

        // Verified with the server (without a reservation), completed, then consumed in the store.
        waitFor(() -> Iap.ownedProductIds().isEmpty());
        List<IapPurchase> purchases = queryConsumablePurchases();
        assertEquals(1, purchases.size());
        assertEquals("gem10", purchases.get(0).getProductId());
        assertEquals("user1", purchases.get(0).getUserId());
        assertEquals("VERIFY_COMPLETED", server.payment(purchases.get(0).getPaymentSequence()).getString("status"));
    }

    @Test
    public void productDetailsJoinServerProductsWithStorePrices() throws Exception {
        setup();
        service.setUserId("user1");
        List<IapProductDetails> details = new ArrayList<>();
        List<IapProduct> invalid = new ArrayList<>();
        IapResult result = queryProductDetails(service, activity, details, invalid);

        assertTrue(result.isSuccess());
        assertEquals(1, details.size());
        assertEquals("gem10", details.get(0).getProductId());
        assertEquals(1_100_000_000L, details.get(0).getPriceAmountMicros());
        assertEquals("KRW", details.get(0).getPriceCurrencyCode());
        // gem20 is on the server but not on sale in AppGallery.
        assertEquals(1, invalid.size());
        assertEquals("gem20", invalid.get(0).getProductId());
    }

    @Test
    public void paidPurchaseIsVerifiedCompletedAndConsumed() throws Exception {
        setup();
        service.setUserId("user1");
        Iap.payNextPurchase();
        launchPurchase("gem10");

        waitFor(() -> !updates.isEmpty());
        IapPurchaseResult update = updates.get(0);
        assertTrue(update.toString(), update.isSuccess());
        IapPurchase purchase = update.getPurchase();
        assertEquals("gem10", purchase.getProductId());
        JSONObject payment = server.payment(purchase.getPaymentSequence());
        assertEquals("VERIFY_COMPLETED", payment.getString("status"));
        assertEquals("user1", payment.getString("userId"));
        assertTrue(Iap.ownedProductIds().isEmpty());
    }

    @Test
    public void unpaidPurchaseAnswersUserCanceled() throws Exception {
        setup();
        service.setUserId("user1");
        launchPurchase("gem10");

        waitFor(() -> !updates.isEmpty());
        IapPurchaseResult update = updates.get(0);
        assertFalse(update.isSuccess());
        assertEquals(IapResult.USER_CANCELED, update.getCode());
        assertNull(update.getPurchase());
        assertTrue(queryConsumablePurchases().isEmpty());
    }

    @Test
    public void secondPurchaseWhileOneRunsAnswersPurchaseInProgress() throws Exception {
        setup();
        service.setUserId("user1");
        IapPurchaseFlowParams params = IapPurchaseFlowParams.newBuilder().setProductId("gem10").build();
        service.launchPurchaseFlow(activity, params);
        service.launchPurchaseFlow(activity, params);

        waitFor(() -> !updates.isEmpty());
        assertEquals(IapResult.DEVELOPER_ERROR, updates.get(0).getCode());
        // Only the first flow reached the store.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void purchaseOfProductNotOnSaleFailsBeforeTheStore() throws Exception {
        setup();
        service.setUserId("user1");
        launchPurchase("gem20");

        waitFor(() -> !updates.isEmpty());
        assertFalse(updates.get(0).isSuccess());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void activatedPurchasesAndSubscriptionsAreNotSupported() throws Exception {
        setup();
        final AtomicReference<IapResult> purchases = new AtomicReference<>();
        final AtomicReference<IapResult> subscriptions = new AtomicReference<>();
        service.queryActivatedPurchases(activity, new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(IapResult result, List<IapPurchase> list) {
                purchases.set(result);
            }
        });
        service.querySubscriptionsStatus(activity, true, new IapService.SubscriptionsStatusResponseListener() {
            @Override
            public void onSubscriptionsStatusResponse(IapResult result, List<IapSubscriptionStatus> list) {
                subscriptions.set(result);
            }
        });
        waitFor(() -> purchases.get() != null && subscriptions.get() != null);
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, purchases.get().getCode());
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, subscriptions.get().getCode());
    }

    @Test
    public void disposedServiceAnswersServiceDisconnected() throws Exception {
        setup();
        service.setUserId("user1");
        service.dispose();
        final AtomicReference<IapResult> answer = new AtomicReference<>();
        service.queryConsumablePurchases(activity, new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(IapResult result, List<IapPurchase> purchases) {
                answer.set(result);
            }
        });
        waitFor(() -> answer.get() != null);
        assertEquals(IapResult.SERVICE_DISCONNECTED, answer.get().getCode());
        assertNull(service.getUserId());
        service = null;
    }

    @Test
    public void taskEventsAreAuditedWithTagToastIap() throws Exception {
        LogCollectorServer collector = LogCollectorServer.start();
        try {
            setup();
            service.setUserId("user1");
            launchPurchase("gem10");

            // The cancelled payment is logged as an error of the UPDATE_PURCHASES task.
            waitFor(() -> errorOf(collector, "UPDATE_PURCHASES") != null);
            JSONObject log = errorOf(collector, "UPDATE_PURCHASES");
            assertEquals("toast-iap", log.getString("logType"));
            assertEquals(IapResult.USER_CANCELED, log.getInt("errorCode"));
            assertEquals("HUAWEI", log.getString("source"));
            assertEquals("user1", log.getString("userID"));
            assertEquals("HUAWEI", log.getString("storeCode"));
        } finally {
            collector.stop();
        }
    }

    /** The error entry of a task of this store (entries of earlier tests may still arrive). */
    static JSONObject errorOf(LogCollectorServer collector, String task) {
        for (JSONObject log : collector.findLogs("task", task)) {
            if ("ERROR".equals(log.optString("logLevel")) && "HUAWEI".equals(log.optString("storeCode"))) {
                return log;
            }
        }
        return null;
    }
}
