package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: purchase and push calls reach their adapters, found by reflection; without an adapter they
 * fail with "not supported" (10). Logged out, a present adapter is not called (2).
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseAdapterRoutingTest extends GamebaseTestSupport {

    @Before
    public void setUp() throws Exception {
        startGateway();
        initialize(false).success();
        logoutIfLoggedIn();
    }

    @After
    public void tearDown() throws Exception {
        stopGateway();
    }

    @Test
    public void purchaseCallsGoToTheIapAdapter() {
        boolean adapter = present("com.pridalio.android.gamebase.purchase.iap.PurchaseIAPAdapter");
        Result<PurchasableReceipt> result = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, 1001L, result::set);
        GamebaseException exception = result.await().exception;
        assertEquals(adapter ? 2 : 10, exception.getCode());
        if (!adapter) {
            assertTrue(exception.getMessage().contains("Purchase adapter is not exist"));
        }

        Gamebase.Purchase.setStoreCode("TS");
        assertEquals("TS", Gamebase.Purchase.getStoreCode());
        Gamebase.Purchase.setStoreCode("GG");
    }

    @Test
    public void pushCallsGoToThePushAdapter() {
        boolean adapter = present("com.pridalio.android.gamebase.push.fcm.PushFCMAdapter")
                || present("com.pridalio.android.gamebase.push.tencent.PushTencentAdapter");
        GamebaseException exception = call(cb -> Gamebase.Push.registerPush(activity,
                new PushConfiguration(true, false, false), cb));
        assertEquals(adapter ? 2 : 10, exception.getCode());

        Result<PushConfiguration> query = new Result<>();
        Gamebase.Push.queryPush(activity, query::set);
        assertEquals(adapter ? 2 : 10, query.await().exception.getCode());
    }

    @Test
    public void providersRefuseUnknownNames() {
        try {
            PushProvider.newPushable("NONE");
            throw new AssertionError("no exception");
        } catch (ReflectionException expected) {
            assertTrue(expected.getMessage().contains("NONE"));
        }
        try {
            PurchaseProvider.newPurchasable("NONE");
            throw new AssertionError("no exception");
        } catch (ReflectionException expected) {
            assertTrue(expected.getMessage().contains("NONE"));
        }
    }
}
