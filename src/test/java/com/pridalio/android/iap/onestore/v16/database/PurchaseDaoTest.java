package com.pridalio.android.iap.onestore.v16.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.transaction.Transaction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The store of unfinished OneStore purchases: rows per user, secrets encrypted at rest.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDaoTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Field instance = IapDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    private static OneStoreClient.Purchase purchase(String tid) throws Exception {
        return OneStoreClient.Purchase.builder().setProductId("gem").setTransactionId(tid)
                .setReceipt("secret-receipt-" + tid).setPurchaseData(new JSONObject().put("tid", tid)).build();
    }

    private static Transaction transaction(String paymentSeq) {
        return Transaction.builder().setProductId("gem").setProductType("CONSUMABLE").setPaymentSeq(paymentSeq).build();
    }

    @Test
    public void purchasesAreKeptEncryptedPerUserUntilDeleted() throws Exception {
        PurchaseDao dao = new PurchaseDao(context);
        assertTrue(dao.savePurchase("u1", purchase("TX1"), transaction("100")));
        assertTrue(dao.savePurchase("u2", purchase("TX2"), transaction("200")));
        // One row per payment sequence.
        assertFalse(dao.savePurchase("u1", purchase("TX3"), transaction("100")));

        try (Cursor raw = IapDatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT tx_id, receipt, purchase_data FROM updated_purchases WHERE payment_seq = ?",
                        new String[]{"100"})) {
            assertTrue(raw.moveToFirst());
            assertFalse(raw.getString(0).contains("TX1"));
            assertFalse(raw.getString(1).contains("secret-receipt"));
            assertFalse(raw.getString(2).contains("TX1"));
        }
        // The same transaction id saved again is stored as other bytes.
        assertTrue(dao.savePurchase("u3", purchase("TX1"), transaction("300")));
        try (Cursor raw = IapDatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT tx_id FROM updated_purchases WHERE payment_seq IN ('100', '300')", null)) {
            assertTrue(raw.moveToFirst());
            String first = raw.getString(0);
            assertTrue(raw.moveToNext());
            assertNotEquals(first, raw.getString(0));
        }

        List<OneStoreClient.UpdatedPurchase> rows = dao.queryPurchases("u1");
        assertEquals(1, rows.size());
        assertEquals("TX1", rows.get(0).getPurchase().getTransactionId());
        assertEquals("secret-receipt-TX1", rows.get(0).getPurchase().getReceipt());
        assertEquals("TX1", rows.get(0).getPurchase().getPurchaseData().getString("tid"));
        assertEquals("100", rows.get(0).getTransaction().getPaymentSeq());

        dao.deletePurchase("100");
        assertNull(dao.queryPurchases("u1"));
        assertEquals(1, dao.queryPurchases("u2").size());
    }
}
