package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.iap.mobill.MobillConfig;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.database.PurchaseDao;
import com.pridalio.android.iap.onestore.v16.transaction.Transaction;
import com.pridalio.android.iap.onestore.v16.billing.ProxyPurchaseActivity;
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

import java.util.List;

/**
 * Job: in-app purchase through Gamebase.Purchase: the IAP adapter (015) over the InAppPurchase API
 * (020), which works through the IAP core's OneStore service, against the billing server and
 * OneStore plug-in stand-ins. Items, purchase, unconsumed receipts, retry; cancel, one purchase at a
 * time, an unknown item, and a denied permission.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseIapTest extends GamebaseTestSupport {
    private static final String IAP_APP_ID = "7001";
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE};

    private BillingServer billing;

    @Before
    public void setUp() throws Exception {
        billing = new BillingServer();
        MobillConfig.setForcedUrl(billing.start());
        billing.putApp(IAP_APP_ID, "OA00700001");
        billing.putProduct(IAP_APP_ID, "gem10", "CONSUMABLE", "10 gems", true);   // itemSeq 1000
        billing.putProduct(IAP_APP_ID, "gem20", "CONSUMABLE", "20 gems", true);   // 1001, not in the store
        IapPlugin.reset();
        IapPlugin.putProduct("gem10", "10 gems", 1100);

        startGateway();
        gateway.app(APP_ID).iap("TS", IAP_APP_ID);
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder()
                .setAppId(APP_ID)
                .setAppVersion("1.0.0")
                .setStoreCode("TS")   // OneStore's code (PurchaseProvider.StoreCode.ONESTORE)
                .enableLaunchingStatusPopup(false)
                .build();
        Result<LaunchingInfo> initialized = new Result<>();
        Gamebase.initialize(activity, configuration, initialized::set);
        initialized.success();
        logoutIfLoggedIn();
        loginGuest().success();
    }

    @After
    public void tearDown() throws Exception {
        Gamebase.Purchase.setStoreCode("GG");
        stopGateway();
        MobillConfig.setForcedUrl((java.net.URL) null);
        billing.stop();
        IapPlugin.reset();
    }

    /** Plays the store's purchase screen that the purchase flow starts. */
    private void payAtTheStore() {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyPurchaseActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(ProxyPurchaseActivity.class, started).create();
    }

    @Test
    public void itemsPurchaseReceiptsAndRetry() throws Exception {
        Result<List<PurchasableItem>> purchasable = new Result<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, purchasable::set);
        List<PurchasableItem> items = purchasable.success();
        assertEquals(1, items.size());
        assertEquals(1000, items.get(0).itemSeq);
        assertEquals("gem10", items.get(0).marketItemId);
        assertEquals(1100f, items.get(0).price, 0.001f);
        assertEquals("KRW", items.get(0).currency);

        Result<List<PurchasableItem>> console = new Result<>();
        Gamebase.Purchase.requestItemListAtIAPConsole(activity, console::set);
        assertEquals(2, console.success().size());

        IapPlugin.approvePayments(true);
        Result<PurchasableReceipt> purchase = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, 1000, purchase::set);
        payAtTheStore();
        PurchasableReceipt receipt = purchase.success();
        assertEquals(1000, receipt.itemSeq);
        assertNotNull(receipt.purchaseToken);
        assertEquals("VERIFY_COMPLETED", billing.payment(receipt.paymentSeq).getString("status"));

        Result<List<PurchasableReceipt>> notConsumed = new Result<>();
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, notConsumed::set);
        assertEquals(receipt.paymentSeq, notConsumed.success().get(0).paymentSeq);

        // A purchase paid at the store whose processing stopped (the app was killed): the retry
        // finishes it and lists it with the other unconsumed one.
        String userId = Gamebase.getUserID();
        String paymentSeq = billing.reserve(IAP_APP_ID, "ONESTORE", new JSONObject().put("productId", "gem10")
                .put("userKey", userId).put("price", 1100).put("currency", "KRW")).getString("paymentSeq");
        Response paid = IapPlugin.purchase("OA00700001", "gem10");
        PurchaseDao dao = new PurchaseDao(activity);
        assertTrue(dao.savePurchase(userId, OneStoreClient.Purchase.builder().setProductId("gem10")
                        .setTransactionId(paid.result.txid).setReceipt(paid.result.receipt)
                        .setPurchaseData(new JSONObject().put("txid", paid.result.txid)).build(),
                Transaction.builder().setProductId("gem10").setProductType("CONSUMABLE").setPaymentSeq(paymentSeq).build()));

        Result<PurchasableRetryTransactionResult> retry = new Result<>();
        Gamebase.Purchase.requestRetryTransaction(activity, retry::set);
        PurchasableRetryTransactionResult retried = retry.success();
        assertEquals(2, retried.successList.size());
        assertTrue(paymentSeq.equals(retried.successList.get(0).paymentSeq)
                || paymentSeq.equals(retried.successList.get(1).paymentSeq));
        assertEquals(0, retried.failList.size());
        assertNull(dao.queryPurchases(userId));
        assertEquals("VERIFY_COMPLETED", billing.payment(paymentSeq).getString("status"));
    }

    @Test
    public void theConfigurationsOneStoreCodeReachesOneStore() {
        assertEquals("TS", Gamebase.Purchase.getStoreCode());
        Result<List<PurchasableItem>> items = new Result<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, items::set);
        assertEquals("gem10", items.success().get(0).marketItemId);
    }

    @Test
    public void refusedPaymentCancelsAndOnlyOnePurchaseRunsAtATime() {
        Result<PurchasableReceipt> first = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, 1000, first::set);
        Result<PurchasableReceipt> second = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, 1000, second::set);
        assertEquals(4003, second.await().exception.getCode());

        payAtTheStore();  // the plug-in does not approve the payment
        assertEquals(4002, first.await().exception.getCode());
    }

    @Test
    public void anItemTheStoreDoesNotSellAndADeniedPermission() {
        Result<PurchasableReceipt> unknown = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, 1001, unknown::set);
        assertEquals(4201, unknown.await().exception.getCode());

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Result<List<PurchasableItem>> items = new Result<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, items::set);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetPermissionsActivity.class.getName(), request.getComponent().getClassName());
        GetPermissionsActivity prompt = Robolectric.buildActivity(GetPermissionsActivity.class, request).create().get();
        prompt.onRequestPermissionsResult(0x0A, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(5, items.await().exception.getCode());
        assertTrue(prompt.isFinishing());
    }
}
