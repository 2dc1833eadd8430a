package com.pridalio.android.iap.onestore;

import static com.pridalio.android.iap.IapServiceTestSupport.end;
import static com.pridalio.android.iap.IapServiceTestSupport.queryProductDetails;
import static com.pridalio.android.iap.IapServiceTestSupport.startBillingServer;
import static com.pridalio.android.iap.IapServiceTestSupport.startSetup;
import static com.pridalio.android.iap.IapServiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapServices;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.onestore.v16.billing.ProxyPurchaseActivity;
import com.pridalio.android.iap.onestore.v16.database.PurchaseDao;
import com.pridalio.android.iap.onestore.v16.transaction.Transaction;
import com.pridalio.android.CoreTestState;
import com.pridalio.stubs.core.LogCollectorServer;
import com.pridalio.stubs.iap.BillingServer;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.pdu.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The OneStore v16 store service, from IapServices.newService, against the billing server and
 * OneStore plug-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class OneStoreIapServiceTest {

    static final String APP_KEY = "onestore-app-key";
    static final String APP_ID = "OA00700001"; // the manifest's iap:app_id

    private BillingServer server;
    private Activity activity;
    private IapService service;
    private final List<IapPurchaseResult> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Singletons of earlier tests hold their Application: the broadcast bus and the purchase store.
        CoreTestState.reset();
        Field database = Class.forName("com.pridalio.android.iap.onestore.v16.database.IapDatabaseHelper")
                .getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);

        server = startBillingServer(APP_KEY, APP_ID);
        server.putProduct(APP_KEY, "vip", "NON_CONSUMABLE", "VIP pass", true);
        IapPlugin.reset();
        IapPlugin.putProduct("gem10", "10 gems", 1100);
        IapPlugin.putProduct("vip", "VIP pass", 5500);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IapConfiguration configuration = IapConfiguration.newBuilder(activity)
                .setAppKey(APP_KEY)
                .setStoreCode("ONESTORE")
                .setPurchasesUpdatedListener(new IapService.PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(List<IapPurchaseResult> results) {
                        updates.addAll(results);
                    }
                })
                .build();
        service = IapServices.newService(configuration);
    }

    @After
    public void tearDown() {
        end(service, server);
        IapPlugin.reset();
    }

    private IapResult setup() throws Exception {
        return startSetup(service);
    }

    @Test
    public void newServiceCreatesTheOneStoreServiceAndSetupSucceeds() throws Exception {
        assertTrue(service instanceof OneStoreIapService);
        IapResult result = setup();
        assertNotNull(result);
        assertTrue(result.toString(), result.isSuccess());
        // A store code with no store in the build gives its error.
        try {
            IapServices.newService(IapConfiguration.newBuilder(activity).setAppKey(APP_KEY).setStoreCode("NOSTORE")
                    .setPurchasesUpdatedListener(results -> { }).build());
            fail("no error");
        } catch (IllegalArgumentException e) {
            assertEquals("\"NOSTORE\" is not supported store code.", e.getMessage());
        }
    }

    @Test
    public void queryProductDetailsJoinsServerProductsWithStorePrices() throws Exception {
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
        // gem20 is not in the store; vip is of a type OneStore v16 does not support.
        assertEquals(2, invalid.size());
        assertEquals("gem20", invalid.get(0).getProductId());
        assertEquals("vip", invalid.get(1).getProductId());
    }

    private void launchPurchase(String productId) throws Exception {
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        // The store's purchase screen: Android starts the proxy activity the SDK asked for.
        final AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            started.set(shadowOf(activity).getNextStartedActivity());
            return started.get() != null || !updates.isEmpty();
        });
        if (started.get() != null) {
            assertEquals(ProxyPurchaseActivity.class.getName(), started.get().getComponent().getClassName());
            Robolectric.buildActivity(ProxyPurchaseActivity.class, started.get()).create();
        }
        waitFor(() -> !updates.isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedCompletedAndConsumed() throws Exception {
        setup();
        service.setUserId("user1");
        IapPlugin.approvePayments(true);

        launchPurchase("gem10");

        assertEquals(1, updates.size());
        IapPurchaseResult result = updates.get(0);
        assertTrue(result.getResult().toString(), result.isSuccess());
        IapPurchase purchase = result.getPurchase();
        assertEquals("gem10", purchase.getProductId());
        assertEquals("user1", purchase.getUserId());
        JSONObject payment = server.payment(purchase.getPaymentSequence());
        assertEquals("VERIFY_COMPLETED", payment.getString("status"));
        assertTrue(IapPlugin.isConsumed("TX1"));
        // Nothing is left to reprocess.
        assertNull(new PurchaseDao(activity).queryPurchases("user1"));
    }

    @Test
    public void refusedPaymentEndsInTheListenerWithItsError() throws Exception {
        setup();
        service.setUserId("user1");

        launchPurchase("gem10");

        assertEquals(1, updates.size());
        assertEquals(IapResult.USER_CANCELED, updates.get(0).getCode());
    }

    @Test
    public void purchaseWithoutUserIdIsRefusedBeforeReservation() throws Exception {
        setup();

        launchPurchase("gem10");

        assertEquals(IapResult.USER_ID_NOT_REGISTERED, updates.get(0).getCode());
    }

    @Test
    public void loginReprocessesUnfinishedPurchasesFromTheStore() throws Exception {
        setup();
        String paymentSeq = saveUnfinishedPurchase("user2");
        PurchaseDao dao = new PurchaseDao(activity);

        service.setUserId("user2");

        waitFor(() -> dao.queryPurchases("user2") == null);
        assertEquals("VERIFY_COMPLETED", server.payment(paymentSeq).getString("status"));
        assertTrue(IapPlugin.isConsumed("TX1"));
    }

    /** A purchase paid at the store (TX1) whose processing stopped after it was saved; returns its payment sequence. */
    private String saveUnfinishedPurchase(String userId) throws Exception {
        JSONObject reservation = server.reserve(APP_KEY, "ONESTORE", new JSONObject()
                .put("productId", "gem10").put("userKey", userId).put("price", 1100).put("currency", "KRW"));
        String paymentSeq = reservation.getString("paymentSeq");
        Response paid = IapPlugin.purchase(APP_ID, "gem10");
        assertTrue(new PurchaseDao(activity).savePurchase(userId,
                OneStoreClient.Purchase.builder()
                        .setProductId("gem10")
                        .setTransactionId(paid.result.txid)
                        .setReceipt(paid.result.receipt)
                        .setPurchaseData(new JSONObject().put("txid", paid.result.txid))
                        .build(),
                Transaction.builder().setProductId("gem10").setProductType("CONSUMABLE").setPaymentSeq(paymentSeq).build()));
        return paymentSeq;
    }

    @Test
    public void queryConsumablePurchasesReprocessesThenListsTheServerPurchases() throws Exception {
        setup();
        service.setUserId("user3");
        // The login task has run once a later task on the same worker has answered.
        final AtomicReference<IapResult> products = new AtomicReference<>();
        service.queryProductDetails(activity, (result, details, invalid) -> products.set(result));
        waitFor(() -> products.get() != null);
        String paymentSeq = saveUnfinishedPurchase("user3");

        final AtomicReference<List<IapPurchase>> consumables = new AtomicReference<>();
        service.queryConsumablePurchases(activity, new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(IapResult result, List<IapPurchase> purchases) {
                assertTrue(result.toString(), result.isSuccess());
                consumables.set(purchases);
            }
        });
        waitFor(() -> consumables.get() != null);

        // The unfinished purchase was completed first, so the server lists it until the game consumes it.
        assertNull(new PurchaseDao(activity).queryPurchases("user3"));
        assertEquals(1, consumables.get().size());
        assertEquals(paymentSeq, consumables.get().get(0).getPaymentSequence());
        assertEquals("VERIFY_COMPLETED", server.payment(paymentSeq).getString("status"));
    }

    @Test
    public void activatedPurchasesAndSubscriptionsAreNotSupported() throws Exception {
        setup();
        service.setUserId("user1");
        final List<IapResult> results = new ArrayList<>();
        service.queryActivatedPurchases(activity, new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(IapResult result, List<IapPurchase> purchases) {
                results.add(result);
            }
        });
        service.querySubscriptionsStatus(activity, true, new IapService.SubscriptionsStatusResponseListener() {
            @Override
            public void onSubscriptionsStatusResponse(IapResult result, List<IapSubscriptionStatus> list) {
                results.add(result);
            }
        });
        waitFor(() -> results.size() == 2);
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, results.get(0).getCode());
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, results.get(1).getCode());
    }

    @Test
    public void disposeReleasesThePlugInAndForgetsTheUser() throws Exception {
        setup();
        service.setUserId("user1");
        service.dispose();
        assertNull(service.getUserId());

        // The store is no longer connected: the product query fails with "billing client null".
        service.setUserId("user1");
        final AtomicReference<IapResult> answer = new AtomicReference<>();
        service.queryProductDetails(activity, new IapService.ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(IapResult result, List<IapProductDetails> details,
                                                 List<IapProduct> invalid) {
                answer.set(result);
            }
        });
        waitFor(() -> answer.get() != null);
        assertEquals(IapResult.DEVELOPER_ERROR, answer.get().getCode());
        service = null;
    }

    @Test
    public void deactivatedProductIsRefusedBeforeReservation() throws Exception {
        server.putProduct(APP_KEY, "gem10", "CONSUMABLE", "10 gems", false);
        setup();
        service.setUserId("user1");

        launchPurchase("gem10");

        assertEquals(IapResult.PRODUCT_UNAVAILABLE, updates.get(0).getCode());
        // No reservation was made.
        assertNull(server.payment("2026000001"));
    }

    @Test
    public void taskResultsAreAuditedWithTagToastIap() throws Exception {
        LogCollectorServer collector = LogCollectorServer.start();
        try {
            setup();
            service.setUserId("user1");
            launchPurchase("gem10");

            // The refused payment is logged as an error of the UPDATE_PURCHASES task. The audit logger
            // lives for the whole run, so entries of other stores' tests may reach this collector too.
            waitFor(() -> oneStoreLog(collector) != null);
            JSONObject log = oneStoreLog(collector);
            assertEquals("toast-iap", log.getString("logType"));
            assertEquals("ERROR", log.getString("logLevel"));
            assertEquals(IapResult.USER_CANCELED, log.getInt("errorCode"));
            assertEquals("user1", log.getString("userID"));
            assertEquals("ONESTORE", log.getString("storeCode"));
        } finally {
            collector.stop();
        }
    }

    private static JSONObject oneStoreLog(LogCollectorServer collector) {
        for (JSONObject log : collector.findLogs("task", "UPDATE_PURCHASES")) {
            if ("ONESTORE".equals(log.optString("storeCode"))) {
                return log;
            }
        }
        return null;
    }
}
