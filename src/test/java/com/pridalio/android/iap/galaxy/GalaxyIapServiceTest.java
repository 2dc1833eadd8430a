package com.pridalio.android.iap.galaxy;

import static com.pridalio.android.iap.IapServiceTestSupport.end;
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

import com.pridalio.android.CoreTestState;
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
import com.pridalio.android.iap.galaxy.client.GalaxyStoreException;
import com.pridalio.stubs.core.LogCollectorServer;
import com.pridalio.stubs.iap.BillingServer;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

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
 * The Galaxy Store service, from IapServices.newService("GALAXY"), against the billing server and
 * Samsung IAP stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GalaxyIapServiceTest {

    private static final String APP_KEY = "galaxy-app-key";
    private static final String OPERATION_MODE = "com.pridalio.sdk.iap.galaxy.operation_mode";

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
        IapHelper.reset();
        IapHelper.putItem("gem10", "10 gems", 1100, "KRW");
        IapHelper.putItem("old", "old gems", 2200, "KRW");
    }

    private void newService() {
        service = IapServices.newService(IapConfiguration.newBuilder(activity)
                .setAppKey(APP_KEY)
                .setStoreCode("GALAXY")
                .setPurchasesUpdatedListener(results -> updates.addAll(results))
                .build());
    }

    @After
    public void tearDown() {
        end(service, server);
        IapHelper.reset();
    }

    private IapResult setup() throws Exception {
        newService();
        return startSetup(service);
    }

    private void launchPurchase(String productId) throws Exception {
        IapServiceTestSupport.launchPurchase(service, activity, productId, updates);
    }

    private IapResult queryProductDetails(List<IapProductDetails> details, List<IapProduct> invalid) throws Exception {
        return IapServiceTestSupport.queryProductDetails(service, activity, details, invalid);
    }

    private List<IapPurchase> queryConsumablePurchases(AtomicReference<IapResult> result) throws Exception {
        return IapServiceTestSupport.queryConsumablePurchases(service, activity, result);
    }

    @Test
    public void newServiceCreatesTheGalaxyServiceAndSetupSucceeds() throws Exception {
        IapResult result = setup();
        assertTrue(service instanceof GalaxyIapService);
        assertNotNull(result);
        assertTrue(result.toString(), result.isSuccess());
        // Without the manifest's operation mode, the store stays in production mode.
        assertEquals(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION,
                IapHelper.getInstance(activity).getOperationMode());
    }

    @Test
    public void productDetailsJoinServerProductsWithGalaxyPrices() throws Exception {
        setup();
        List<IapProductDetails> details = new ArrayList<>();
        List<IapProduct> invalid = new ArrayList<>();
        IapResult result = queryProductDetails(details, invalid);

        assertTrue(result.toString(), result.isSuccess());
        assertEquals(1, details.size());
        assertEquals("gem10", details.get(0).getProductId());
        assertEquals("10 gems", details.get(0).getProductTitle());
        assertEquals(1100000000L, details.get(0).getPriceAmountMicros());
        assertEquals("KRW", details.get(0).getPriceCurrencyCode());
        // gem20 is not sold in the Galaxy Store; "old" is not activated on the server.
        List<String> invalidIds = new ArrayList<>();
        for (IapProduct product : invalid) {
            invalidIds.add(product.getProductId());
        }
        assertTrue(invalidIds.toString(), invalidIds.contains("gem20") && invalidIds.contains("old"));
    }

    @Test
    public void operationModeFromTheManifestReachesTheStore() throws Exception {
        CoreTestState.putMetaData(activity, OPERATION_MODE, "OPERATION_MODE_TEST_FAILURE");
        setup();
        assertEquals(HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE,
                IapHelper.getInstance(activity).getOperationMode());

        // In the failure test mode every store request fails: a common error, a developer error here.
        IapResult result = queryProductDetails(new ArrayList<>(), new ArrayList<>());
        assertEquals(IapResult.DEVELOPER_ERROR, result.getCode());
        assertTrue(result.getCause() instanceof GalaxyStoreException);
    }

    @Test
    public void paidPurchaseIsVerifiedAgainstItsReservationCompletedAndConsumed() throws Exception {
        setup();
        service.setUserId("user1");
        IapHelper.setPaying(true);
        launchPurchase("gem10");

        IapPurchaseResult update = updates.get(0);
        assertTrue(update.getResult().toString(), update.isSuccess());
        IapPurchase purchase = update.getPurchase();
        assertEquals("gem10", purchase.getProductId());
        assertEquals("user1", purchase.getUserId());
        // The pass-through parameter led back to the reservation made for this payment.
        assertEquals("2026000001", purchase.getPaymentSequence());
        assertEquals("VERIFY_COMPLETED", server.payment("2026000001").getString("status"));
        assertTrue(IapHelper.ownedPurchaseIds().isEmpty());
    }

    @Test
    public void unpaidPurchaseIsReportedAsUserCanceledAndStaysReserved() throws Exception {
        setup();
        service.setUserId("user1");
        launchPurchase("gem10");

        assertEquals(IapResult.USER_CANCELED, updates.get(0).getCode());
        assertEquals("RESERVED", server.payment("2026000001").getString("status"));
    }

    @Test
    public void purchaseWithoutUserAnswersUserIdNotRegistered() throws Exception {
        setup();
        launchPurchase("gem10");

        assertEquals(IapResult.USER_ID_NOT_REGISTERED, updates.get(0).getCode());
        assertNull(server.payment("2026000001"));
    }

    @Test
    public void purchaseOfAnInactiveProductFailsBeforeReserving() throws Exception {
        setup();
        service.setUserId("user1");
        launchPurchase("old");

        assertEquals(IapResult.PRODUCT_UNAVAILABLE, updates.get(0).getCode());
        assertNull(server.payment("2026000001"));
    }

    @Test
    public void loginReprocessesAnUnconsumedItem() throws Exception {
        // A payment whose result was lost: the item is owned, and its pass-through parameter is not ours.
        IapHelper.addOwned("gem10", null);
        setup();
        service.setUserId("user1");

        waitFor(() -> IapHelper.ownedPurchaseIds().isEmpty());
        JSONObject payment = server.payment("2026000001");
        assertEquals("user1", payment.getString("userId"));
        assertEquals("VERIFY_COMPLETED", payment.getString("status"));
    }

    @Test
    public void lostPaymentIsSettledAgainstItsReservationOnlyWhenThePayloadIsThisAppsOwn() throws Exception {
        JSONObject body = new JSONObject().put("productId", "gem10").put("userKey", "user1")
                .put("price", 1100).put("currency", "KRW");
        String paymentSeq = server.reserve(APP_KEY, "GALAXY", body).getString("paymentSeq");
        IapHelper.addOwned("gem10", GalaxyPayload.create(APP_KEY, "CONSUMABLE", paymentSeq, "user1").encode());
        // The same item bought through another app's reservation: verified here as unreserved.
        IapHelper.addOwned("gem10", GalaxyPayload.create("other-app-key", "CONSUMABLE", "77", "user1").encode());
        setup();
        service.setUserId("user1");

        waitFor(() -> IapHelper.ownedPurchaseIds().isEmpty());
        assertEquals("VERIFY_COMPLETED", server.payment(paymentSeq).getString("status"));
        JSONObject unreserved = server.payment(String.valueOf(Long.parseLong(paymentSeq) + 1));
        assertEquals("VERIFY_COMPLETED", unreserved.getString("status"));
        assertEquals("user1", unreserved.getString("userId"));
    }

    @Test
    public void consumablePurchasesListWhatTheServerHoldsAfterReprocessing() throws Exception {
        setup();
        IapHelper.addOwned("gem10", null);
        AtomicReference<IapResult> noUser = new AtomicReference<>();
        assertNull(queryConsumablePurchases(noUser));
        assertEquals(IapResult.USER_ID_NOT_REGISTERED, noUser.get().getCode());

        service.setUserId("user1");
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
        service.querySubscriptionsStatus(activity, true, (r, list) -> subscriptions.set(r));
        waitFor(() -> activated.get() != null && subscriptions.get() != null);
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, activated.get().getCode());
        assertEquals(IapResult.FEATURE_NOT_SUPPORTED, subscriptions.get().getCode());
    }

    @Test
    public void disposeDropsLaterPurchaseResults() throws Exception {
        setup();
        service.setUserId("user1");
        service.dispose();
        assertNull(service.getUserId());

        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gem10").build());
        // Tasks run in order: once this answer is in, the purchase task has finished too.
        AtomicReference<IapResult> after = new AtomicReference<>();
        queryConsumablePurchases(after);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(updates.isEmpty());
    }

    /** This test's entries with the given field value (entries of earlier tests may still arrive). */
    private static List<JSONObject> storeLogs(LogCollectorServer collector, String key, String value) {
        return IapServiceTestSupport.storeLogs(collector, "GALAXY", "audit-user", key, value);
    }

    @Test
    public void taskStepsAreAuditedWithTagToastIap() throws Exception {
        LogCollectorServer collector = LogCollectorServer.start();
        try {
            setup();
            service.setUserId("audit-user");
            launchPurchase("gem10");

            waitFor(() -> !storeLogs(collector, "action", "RESERVE_PURCHASE").isEmpty()
                    && !storeLogs(collector, "logLevel", "ERROR").isEmpty());
            JSONObject reserved = storeLogs(collector, "action", "RESERVE_PURCHASE").get(0);
            assertEquals("toast-iap", reserved.getString("logType"));
            assertEquals("GALAXY", reserved.getString("storeCode"));
                        JSONObject canceled = storeLogs(collector, "logLevel", "ERROR").get(0);
            assertEquals("UPDATE_PURCHASES", canceled.getString("action"));
            assertEquals(IapResult.USER_CANCELED, canceled.getInt("errorCode"));
            assertEquals("GALAXY", canceled.getString("source"));
        } finally {
            collector.stop();
        }
    }
}
