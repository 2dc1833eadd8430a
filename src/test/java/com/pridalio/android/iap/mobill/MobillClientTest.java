package com.pridalio.android.iap.mobill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pridalio.stubs.iap.BillingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The billing server client's checks of the server's answers (signed requests to the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class MobillClientTest {

    private BillingServer server;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        server = new BillingServer();
        MobillConfig.setForcedUrl(server.start());
        server.putApp("key", "com.example.game");
        server.putProduct("key", "gem", "CONSUMABLE", "Gem", true);
    }

    @After
    public void tearDown() {
        MobillConfig.setForcedUrl((URL) null);
        server.stop();
        worker.shutdownNow();
    }

    private MobillClient client(String appKey, String packageName) {
        return new MobillClient.Builder().setAppKey(appKey).setStoreCode("ONESTORE")
                .setPackageName(packageName).build();
    }

    /** Network calls must run off the UI thread. */
    private <T> T offUiThread(Callable<T> call) throws Exception {
        try {
            return worker.submit(call).get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    private int failureCode(Callable<?> call) throws Exception {
        try {
            offUiThread(call);
        } catch (MobillException e) {
            return e.getResult().getCode();
        }
        fail("no MobillException");
        return 0;
    }

    @Test
    public void productListIsCheckedForAppAndPackage() throws Exception {
        assertEquals(1, offUiThread(() -> client("key", "COM.EXAMPLE.GAME").queryProductDetails(false)).size());
        // Unknown app key: the server's error code.
        assertEquals(8, failureCode(() -> client("other", "com.example.game").queryProductDetails(false)));
        // Another package than the server's.
        assertEquals(MobillResults.INVALID_PACKAGE.getCode(),
                failureCode(() -> client("key", "com.example.other").queryProductDetails(false)));
        // A disabled app is reported before the package check.
        server.setAppEnabled("key", false);
        assertEquals(MobillResults.APP_DISABLED.getCode(),
                failureCode(() -> client("key", "com.example.other").queryProductDetails(false)));
    }

    @Test
    public void completedPurchaseCannotBeCompletedOrVerifiedWithAnotherReceiptAgain() throws Exception {
        final MobillClient client = client("key", "com.example.game");
        JSONObject reservation = server.reserve("key", "ONESTORE",
                new JSONObject().put("productId", "gem").put("userKey", "u1"));
        final ReservedVerificationParams verify = ReservedVerificationParams.newBuilder()
                .setProductId("gem").setPaymentSequence(reservation.getString("paymentSeq"))
                .setPurchaseData("receipt-1").build();
        final MobillPurchase purchase = offUiThread(() -> client.verifyReservedPurchase(verify));
        assertEquals("u1", purchase.getUserId());

        final ChangeStatusParams complete = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken()).setPurchaseStatus("VERIFY_COMPLETED").build();
        offUiThread(() -> {
            client.changePurchaseStatus(complete);
            return null;
        });
        assertEquals(5024, failureCode(() -> {
            client.changePurchaseStatus(complete);
            return null;
        }));
        assertEquals(5024, failureCode(() -> client.verifyReservedPurchase(ReservedVerificationParams.newBuilder()
                .setProductId("gem").setPaymentSequence(reservation.getString("paymentSeq"))
                .setPurchaseData("receipt-2").build())));
        assertEquals(1, offUiThread(() -> client.queryConsumablePurchases("u1")).size());
    }
}
