package com.pridalio.android.iap.google;

import static com.pridalio.android.iap.IapServiceTestSupport.end;
import static com.pridalio.android.iap.IapServiceTestSupport.queryProductDetails;
import static com.pridalio.android.iap.IapServiceTestSupport.startBillingServer;
import static com.pridalio.android.iap.IapServiceTestSupport.startSetup;
import static com.pridalio.android.iap.IapServiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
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
import com.pridalio.stubs.core.LogCollectorServer;
import com.pridalio.stubs.iap.BillingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Google Play store service, from IapServices.newService ("GG"), against the billing server and Play Billing
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleIapServiceTest {

    private static final String APP_KEY = "google-app-key";

    private BillingServer server;
    private Activity activity;
    private IapService service;
    private final List<IapPurchaseResult> updates = Collections.synchronizedList(new ArrayList<IapPurchaseResult>());

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = startBillingServer(APP_KEY, activity.getPackageName());
        server.putProduct(APP_KEY, "vip", "AUTO_RENEWABLE", "VIP pass", true);
        PlayStore.reset();
        PlayStore.putSku(BillingClient.SkuType.INAPP, "gem10", "10 gems", 1_200_000_000L, "KRW");
        PlayStore.putSku(BillingClient.SkuType.SUBS, "vip", "VIP pass", 5_500_000_000L, "KRW");

        IapConfiguration configuration = IapConfiguration.newBuilder(activity)
                .setAppKey(APP_KEY)
                .setStoreCode("GG")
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
        PlayStore.reset();
    }

    private IapResult setup() throws Exception {
        return startSetup(service);
    }

    private Object[] queryPurchases(boolean activated) throws Exception {
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        IapService.PurchasesResponseListener listener = new IapService.PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(IapResult result, List<IapPurchase> purchases) {
                answer.set(new Object[]{result, purchases});
            }
        };
        if (activated) {
            service.queryActivatedPurchases(activity, listener);
        } else {
            service.queryConsumablePurchases(activity, listener);
        }
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @SuppressWarnings("unchecked")
    private List<IapPurchase> consumablePurchases() throws Exception {
        Object[] answer = queryPurchases(false);
        assertTrue(answer[0].toString(), ((IapResult) answer[0]).isSuccess());
        return (List<IapPurchase>) answer[1];
    }

    private IapPurchaseResult purchase(String productId) throws Exception {
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId(productId).build());
        waitFor(() -> !updates.isEmpty());
        return updates.remove(0);
    }

    @Test
    public void newServiceCreatesTheGoogleServiceAndSetupConnectsToPlay() throws Exception {
        assertTrue(service instanceof GoogleIapService);
        IapResult result = setup();
        assertTrue(result.toString(), result.isSuccess());
    }

    @Test
    public void loginReprocessesAPaidPurchaseThatWasNotVerified() throws Exception {
        // Paid in Google Play for a reservation, but the app stopped before the server verified it.
        JSONObject reservation = server.reserve(APP_KEY, "GG", new JSONObject()
                .put("productId", "gem10").put("userKey", "user1").put("price", 1200).put("currency", "KRW"));
        String paymentSeq = reservation.getString("paymentSeq");
        PlayStore.putPurchase(activity.getPackageName(), "gem10", GoogleIapUser.create("user1").getTransactionUserId(),
                PurchaseParams.builder().productType("CONSUMABLE").paymentSeq(paymentSeq).build().toJsonString());

        setup();
        service.setUserId("user1");

        // Verified against its reservation, completed on the server, then consumed in the store.
        waitFor(() -> PlayStore.ownedSkus().isEmpty());
        assertEquals("VERIFY_COMPLETED", server.payment(paymentSeq).getString("status"));
        List<IapPurchase> purchases = consumablePurchases();
        assertEquals(1, purchases.size());
        assertEquals(paymentSeq, purchases.get(0).getPaymentSequence());
    }

    @Test
    public void loginReprocessesAPurchaseLeftInTheFormerSdkStore() throws Exception {
        JSONObject reservation = server.reserve(APP_KEY, "GG", new JSONObject()
                .put("productId", "gem10").put("userKey", "user1").put("price", 1200).put("currency", "KRW"));
        String paymentSeq = reservation.getString("paymentSeq");
        String purchaseData = new JSONObject().put("orderId", "GPA.1111-2222").put("productId", "gem10")
                .put("purchaseToken", "legacy-token").put("purchaseState", 1).put("acknowledged", true)
                .put("obfuscatedAccountId", GoogleIapUser.create("user1").getTransactionUserId())
                .put("obfuscatedProfileId", PurchaseParams.builder().productType("CONSUMABLE").paymentSeq(paymentSeq)
                        .build().toJsonString())
                .toString();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                activity.getDatabasePath("iap_google_purchases.db"), null);
        db.execSQL("CREATE TABLE purchases (id TEXT PRIMARY KEY, purchase_data TEXT, signature TEXT)");
        db.execSQL("INSERT INTO purchases VALUES (?, ?, ?)", new Object[]{"1", purchaseData, "legacy-signature"});
        db.close();

        setup();
        service.setUserId("user1");

        // Verified and completed; Google Play no longer owns it (ITEM_NOT_OWNED), so the row is dropped too.
        waitFor(() -> "VERIFY_COMPLETED".equals(server.payment(paymentSeq).getString("status")));
        waitFor(() -> {
            android.database.sqlite.SQLiteDatabase check = android.database.sqlite.SQLiteDatabase.openDatabase(
                    activity.getDatabasePath("iap_google_purchases.db").getPath(), null,
                    android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
            try (android.database.Cursor rows = check.rawQuery("SELECT id FROM purchases", null)) {
                return rows.getCount() == 0;
            } finally {
                check.close();
            }
        });
    }

    @Test
    public void productDetailsJoinServerProductsWithPlayPrices() throws Exception {
        setup();
        service.setUserId("user1");
        List<IapProductDetails> details = new ArrayList<>();
        List<IapProduct> invalid = new ArrayList<>();
        IapResult result = queryProductDetails(service, activity, details, invalid);

        assertTrue(result.toString(), result.isSuccess());
        assertEquals(2, details.size());
        for (IapProductDetails product : details) {
            if (product.getProductId().equals("gem10")) {
                assertEquals(1_200_000_000L, product.getPriceAmountMicros());
            } else {
                assertEquals("vip", product.getProductId());
                assertEquals("AUTO_RENEWABLE", product.getProductType());
            }
        }
        // gem20 is on the server but not sold in Google Play.
        assertEquals(1, invalid.size());
        assertEquals("gem20", invalid.get(0).getProductId());
    }

    @Test
    public void paidPurchaseIsVerifiedCompletedAndConsumed() throws Exception {
        setup();
        service.setUserId("user1");
        PlayStore.payNextPurchase();
        IapPurchaseResult result = purchase("gem10");

        assertTrue(result.toString(), result.isSuccess());
        IapPurchase purchase = result.getPurchase();
        assertEquals("gem10", purchase.getProductId());
        assertEquals("user1", purchase.getUserId());
        assertEquals("VERIFY_COMPLETED", server.payment(purchase.getPaymentSequence()).getString("status"));
        assertTrue(PlayStore.ownedSkus().isEmpty());
        assertEquals(1, consumablePurchases().size());
    }

    @Test
    public void unpaidPurchaseAnswersUserCanceled() throws Exception {
        setup();
        service.setUserId("user1");
        IapPurchaseResult result = purchase("gem10");

        assertFalse(result.isSuccess());
        assertEquals(IapResult.USER_CANCELED, result.getCode());
        assertNull(result.getPurchase());
        assertTrue(consumablePurchases().isEmpty());
    }

    @Test
    public void purchaseWithoutUserOrOfProductNotSoldFails() throws Exception {
        setup();
        IapPurchaseResult noUser = purchase("gem10");
        assertEquals(IapResult.USER_ID_NOT_REGISTERED, noUser.getCode());

        service.setUserId("user1");
        IapPurchaseResult notSold = purchase("gem20");
        assertFalse(notSold.isSuccess());
        assertTrue(PlayStore.ownedSkus().isEmpty());
    }

    @Test
    public void boughtSubscriptionsAreActivatedAndTheirStatusComesFromTheServer() throws Exception {
        server.putProduct(APP_KEY, "vipplus", "CONSUMABLE_AUTO_RENEWABLE", "VIP plus", true);
        PlayStore.putSku(BillingClient.SkuType.SUBS, "vipplus", "VIP plus", 9_900_000_000L, "KRW");
        setup();
        service.setUserId("user2");
        for (String productId : new String[]{"vip", "vipplus"}) {
            PlayStore.payNextPurchase();
            IapPurchaseResult result = purchase(productId);
            assertTrue(result.toString(), result.isSuccess());
        }
        // Subscriptions are kept in the store (not consumed).
        assertEquals(Arrays.asList("vip", "vipplus"), PlayStore.ownedSkus());

        @SuppressWarnings("unchecked") List<IapPurchase> activated = (List<IapPurchase>) queryPurchases(true)[1];
        assertEquals(2, activated.size());
        assertEquals("vipplus", activated.get(1).getProductId());

        final AtomicReference<Object[]> answer = new AtomicReference<>();
        service.querySubscriptionsStatus(activity, false, new IapService.SubscriptionsStatusResponseListener() {
            @Override
            public void onSubscriptionsStatusResponse(IapResult r, List<IapSubscriptionStatus> list) {
                answer.set(new Object[]{r, list});
            }
        });
        waitFor(() -> answer.get() != null);
        assertTrue(((IapResult) answer.get()[0]).isSuccess());
        @SuppressWarnings("unchecked") List<IapSubscriptionStatus> statuses = (List<IapSubscriptionStatus>) answer.get()[1];
        assertEquals(2, statuses.size());
        assertEquals("vip", statuses.get(0).getProductId());
        assertEquals("ACTIVE", statuses.get(1).getSubscriptionStatus());

        // Buying it again re-verifies the owned (now acknowledged) subscription, then Google Play refuses.
        assertEquals(IapResult.PRODUCT_ALREADY_OWNED, purchase("vip").getCode());
    }

    @Test
    public void queriesWithoutUserAnswerUserIdNotRegistered() throws Exception {
        setup();
        // Too long to be kept with a Google Play purchase: no user is set.
        service.setUserId("a-user-id-that-google-play-cannot-keep-as-an-obfuscated-account-id");
        assertNull(service.getUserId());
        Object[] answer = queryPurchases(true);
        assertEquals(IapResult.USER_ID_NOT_REGISTERED, ((IapResult) answer[0]).getCode());
        assertNull(answer[1]);
    }

    @Test
    public void disposeDropsTheUserAndEndsThePlayConnection() throws Exception {
        setup();
        service.setUserId("user1");
        service.dispose();
        assertNull(service.getUserId());
        // A new request sets the billing client up again; without a user it fails on the user.
        Object[] answer = queryPurchases(false);
        assertEquals(IapResult.USER_ID_NOT_REGISTERED, ((IapResult) answer[0]).getCode());
        service = null;
    }

    @Test
    public void taskEventsAreAuditedWithTagToastIap() throws Exception {
        LogCollectorServer collector = LogCollectorServer.start();
        try {
            setup();
            service.setUserId("user1");
            purchase("gem10");

            // The reservation is logged by the LAUNCH_PURCHASE task; the cancelled payment by UPDATE_PURCHASES.
            waitFor(() -> entryOf(collector, "action", "RESERVE_PURCHASE", "DEBUG") != null
                    && entryOf(collector, "task", "UPDATE_PURCHASES", "ERROR") != null);
            JSONObject reserved = entryOf(collector, "action", "RESERVE_PURCHASE", "DEBUG");
            assertEquals("toast-iap", reserved.getString("logType"));
            assertEquals("LAUNCH_PURCHASE", reserved.getString("task"));
            assertEquals("gem10", reserved.getString("productID"));
            // The billing API version that the SDK reads from the Play library by reflection.
            assertEquals(9, reserved.getInt("billingApiVersion"));
            JSONObject cancelled = entryOf(collector, "task", "UPDATE_PURCHASES", "ERROR");
            assertEquals(IapResult.USER_CANCELED, cancelled.getInt("errorCode"));
            assertEquals("user1", cancelled.getString("userID"));
        } finally {
            collector.stop();
        }
    }

    /** An entry of this store and user1 with the value and level (entries of earlier tests may still arrive). */
    static JSONObject entryOf(LogCollectorServer collector, String key, String value, String level) {
        for (JSONObject log : collector.findLogs(key, value)) {
            if (level.equals(log.optString("logLevel")) && "GG".equals(log.optString("storeCode"))
                    && "user1".equals(log.optString("userID"))) {
                return log;
            }
        }
        return null;
    }
}
