package com.pridalio.android.iap.amazon;

import static com.pridalio.android.iap.IapServiceTestSupport.end;
import static com.pridalio.android.iap.IapServiceTestSupport.queryProductDetails;
import static com.pridalio.android.iap.IapServiceTestSupport.startBillingServer;
import static com.pridalio.android.iap.IapServiceTestSupport.startSetup;
import static com.pridalio.android.iap.IapServiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.pridalio.android.CoreTestState;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapServiceTestSupport;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Amazon Appstore service, from IapServices.newService("AMAZON"), against the billing server
 * and Amazon IAP stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonIapServiceTest {

    private static final String APP_KEY = "amazon-app-key";

    private BillingServer server;
    private Activity activity;
    private IapService service;
    private final List<IapPurchaseResult> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CoreTestState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = startBillingServer(APP_KEY, activity.getPackageName());
        server.putProduct(APP_KEY, "old", "CONSUMABLE", "old gems", false);
        PurchasingService.reset();
        PurchasingService.putProduct("gem10", ProductType.CONSUMABLE, "10 gems", "$0.99");
        PurchasingService.putProduct("old", ProductType.CONSUMABLE, "old gems", "$1.99");

        service = IapServices.newService(IapConfiguration.newBuilder(activity)
                .setAppKey(APP_KEY)
                .setStoreCode("AMAZON")
                .setPurchasesUpdatedListener(results -> updates.addAll(results))
                .build());
    }

    @After
    public void tearDown() {
        end(service, server);
        PurchasingService.reset();
    }

    private IapResult setup() throws Exception {
        IapResult result = startSetup(service);
        // Setup answers at once; the Appstore's user data (user ID, marketplace) arrives on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private void launchPurchase(String productId) throws Exception {
        IapServiceTestSupport.launchPurchase(service, activity, productId, updates);
    }

    private List<IapPurchase> queryConsumablePurchases(AtomicReference<IapResult> result) throws Exception {
        return IapServiceTestSupport.queryConsumablePurchases(service, activity, result);
    }

    @Test
    public void newServiceCreatesTheAmazonServiceWhichAnswersOnlyAfterSetup() throws Exception {
        assertTrue(service instanceof AmazonIapService);
        // Before setup the service is not connected.
        AtomicReference<IapResult> early = new AtomicReference<>();
        queryConsumablePurchases(early);
        assertEquals(IapResult.SERVICE_DISCONNECTED, early.get().getCode());

        IapResult result = setup();
        assertTrue(result.toString(), result.isSuccess());
        // The public builder is the Amazon store's own start.
        assertTrue(new AmazonIapService.Builder(activity).setAppKey(APP_KEY)
                .setPurchasesUpdatedListener(results -> { }).build() instanceof AmazonIapService);
    }

    @Test
    public void productDetailsJoinServerProductsWithAmazonPrices() throws Exception {
        setup();
        List<IapProductDetails> details = new ArrayList<>();
        List<IapProduct> invalid = new ArrayList<>();
        IapResult result = queryProductDetails(service, activity, details, invalid);

        assertTrue(result.toString(), result.isSuccess());
        assertEquals(1, details.size());
        IapProductDetails gem10 = details.get(0);
        assertEquals("gem10", gem10.getProductId());
        assertEquals(990000L, gem10.getPriceAmountMicros());
        assertEquals("USD", gem10.getPriceCurrencyCode());
        assertEquals("$0.99", gem10.getLocalizedPrice());
        // gem20 is not sold in the Appstore; "old" is not activated on the server.
        List<String> invalidIds = new ArrayList<>();
        for (IapProduct product : invalid) {
            invalidIds.add(product.getProductId());
        }
        assertTrue(invalidIds.toString(), invalidIds.contains("gem20") && invalidIds.contains("old"));
    }

    @Test
    public void pricesAreReadInTheLocaleOfTheUsersMarketplace() throws Exception {
        PurchasingService.setUser("amzn1.account.de-user", "DE");
        PurchasingService.putProduct("gem10", ProductType.CONSUMABLE, "10 gems", "1.234,56\u00a0\u20ac");
        setup();
        List<IapProductDetails> details = new ArrayList<>();
        IapResult result = queryProductDetails(service, activity, details, new ArrayList<>());

        assertTrue(result.toString(), result.isSuccess());
        IapProductDetails gem10 = details.get(0);
        assertEquals("EUR", gem10.getPriceCurrencyCode());
        assertEquals(1234560000L, gem10.getPriceAmountMicros());
    }

    @Test
    public void paidPurchaseIsVerifiedCompletedAndFulfilled() throws Exception {
        setup();
        service.setUserId("user1");
        PurchasingService.setPaying(true);
        launchPurchase("gem10");

        IapPurchaseResult update = updates.get(0);
        assertTrue(update.getResult().toString(), update.isSuccess());
        IapPurchase purchase = update.getPurchase();
        assertEquals("gem10", purchase.getProductId());
        assertEquals("user1", purchase.getUserId());
        JSONObject payment = server.payment(purchase.getPaymentSequence());
        assertEquals("VERIFY_COMPLETED", payment.getString("status"));
        // The Amazon receipt was fulfilled once the server had completed the purchase.
        assertEquals(1, PurchasingService.fulfilledReceipts().size());
    }

    @Test
    public void unpaidPurchaseIsReportedAsUserCanceledAndStaysReserved() throws Exception {
        setup();
        service.setUserId("user1");
        launchPurchase("gem10");

        assertEquals(IapResult.USER_CANCELED, updates.get(0).getCode());
        JSONObject reservation = server.payment("2026000001");
        assertNotNull(reservation);
        assertEquals("RESERVED", reservation.getString("status"));
    }

    @Test
    public void purchaseWithoutUserIdOrOfAnInactiveProductFailsBeforeReserving() throws Exception {
        setup();
        launchPurchase("gem10");
        assertEquals(IapResult.USER_ID_NOT_REGISTERED, updates.get(0).getCode());

        updates.clear();
        service.setUserId("user1");
        launchPurchase("old");
        assertEquals(IapResult.PRODUCT_UNAVAILABLE, updates.get(0).getCode());
        assertNull(server.payment("2026000001"));
    }

    @Test
    public void loginReprocessesAnUnfulfilledReceipt() throws Exception {
        String receiptId = PurchasingService.addReceipt("gem10");
        setup();
        service.setUserId("user1");

        waitFor(() -> PurchasingService.fulfilledReceipts().contains(receiptId));
        // Verified without a reservation, completed for the user.
        JSONObject payment = server.payment("2026000001");
        assertEquals("user1", payment.getString("userId"));
        assertEquals("VERIFY_COMPLETED", payment.getString("status"));
    }

    @Test
    public void consumablePurchasesListWhatTheServerHoldsAfterReprocessing() throws Exception {
        setup();
        service.setUserId("user1");
        PurchasingService.addReceipt("gem10");

        AtomicReference<IapResult> result = new AtomicReference<>();
        List<IapPurchase> purchases = queryConsumablePurchases(result);
        assertTrue(result.get().toString(), result.get().isSuccess());
        assertEquals(1, purchases.size());
        assertEquals("gem10", purchases.get(0).getProductId());
    }

    @Test
    public void activatedPurchasesAndSubscriptionsAreNotSupported() throws Exception {
        setup();
        AtomicReference<IapResult> activated = new AtomicReference<>();
        service.queryActivatedPurchases(activity, (r, list) -> activated.set(r));
        AtomicReference<IapResult> subscriptions = new AtomicReference<>();
        AtomicReference<List<IapSubscriptionStatus>> statuses = new AtomicReference<>();
        service.querySubscriptionsStatus(activity, true, (r, list) -> {
            statuses.set(list);
            subscriptions.set(r);
        });
        waitFor(() -> activated.get() != null && subscriptions.get() != null);
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, activated.get().getCode());
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, subscriptions.get().getCode());
        assertNull(statuses.get());
    }

    @Test
    public void disposeDisconnectsTheService() throws Exception {
        setup();
        service.setUserId("user1");
        service.dispose();
        AtomicReference<IapResult> result = new AtomicReference<>();
        queryConsumablePurchases(result);
        assertEquals(IapResult.SERVICE_DISCONNECTED, result.get().getCode());
        assertNull(service.getUserId());
    }

    /** This test's entries with the given field value (entries of earlier tests may still arrive). */
    private static List<JSONObject> storeLogs(LogCollectorServer collector, String key, String value) {
        return IapServiceTestSupport.storeLogs(collector, "AMAZON", "audit-user", key, value);
    }

    @Test
    public void taskStepsAreAuditedWithTagToastIap() throws Exception {
        LogCollectorServer collector = LogCollectorServer.start();
        try {
            setup();
            service.setUserId("audit-user");
            launchPurchase("gem10");

            waitFor(() -> !storeLogs(collector, "action", "RESERVE_PURCHASE").isEmpty()
                    && !storeLogs(collector, "action", "UPDATE_PURCHASES").isEmpty());
            JSONObject reserved = storeLogs(collector, "action", "RESERVE_PURCHASE").get(0);
            assertEquals("toast-iap", reserved.getString("logType"));
            assertEquals("LAUNCH_PURCHASE", reserved.getString("task"));
            assertEquals("AMAZON", reserved.getString("storeCode"));
            assertEquals("2.0.76.4", reserved.getString("billingApiVersion"));
            JSONObject canceled = storeLogs(collector, "action", "UPDATE_PURCHASES").get(0);
            assertEquals("ERROR", canceled.getString("logLevel"));
            assertEquals(IapResult.USER_CANCELED, canceled.getInt("errorCode"));
            assertEquals("AMAZON", canceled.getString("source"));
        } finally {
            collector.stop();
        }
    }
}
