/*
 * Saves, lists and deletes purchase records for one service zone and one test-purchase mode, both
 * fixed when the store is built. insertPurchase writes product fields as plain text and encrypts
 * the transaction ID, receipt and purchase data through the shared PurchaseDatabase helper.
 * queryPurchases filters rows by user, zone and test flag, decrypts them in getColumnValue and
 * rebuilds each Purchase from readPurchase and readPaymentInfo. deletePurchase removes a row by
 * payment sequence. Errors are printed and reported as false, null or nothing rather than thrown.
 */
package com.pridalio.android.iap.onestore.v16.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.onestore.purchase.Purchase;
import com.pridalio.android.iap.onestore.purchase.PurchaseInfo;
import com.pridalio.android.iap.onestore.v16.payment.PaymentInfo;
import com.pridalio.android.iap.onestore.v16.util.TestPurchaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 원스토어 인앱 결제 결제 정보 저장을 위한 데이터베이스 관리 클래스입니다.
 */
public final class PurchaseStore {

    /**
     * {@link PurchaseDatabase} 인스턴스.
     */
    @NonNull
    private final PurchaseDatabase database;

    /**
     * 서비스 존.
     */
    @NonNull
    private final ServiceZone serviceZone;

    /**
     * 테스트 구매 여부.
     */
    private final boolean isTestPurchase;

    /**
     * 생성자.
     *
     * @param context 컨텍스트
     * @param serviceZone 서비스 존
     */
    public PurchaseStore(@NonNull Context context,
                         @NonNull ServiceZone serviceZone) {
        // All stores share the process-wide helper, and with it the same encryption key.
        this.database = PurchaseDatabase.getInstance(context);
        this.serviceZone = serviceZone;
        // The test flag is read once; inserts record it and queries filter on it, so test and real
        // rows stay apart.
        this.isTestPurchase = TestPurchaseUtil.isTestPurchase(context);
    }

    /**
     * Purchase 테이블에 결제 정보를 삽입합니다.
     *
     * @param userId 사용자 ID
     * @param purchaseInfo 결제 정보
     * @param paymentInfo 결제 요청 정보
     */
    public boolean insertPurchase(@NonNull String userId,
                                  @NonNull PurchaseInfo purchaseInfo,
                                  @NonNull PaymentInfo paymentInfo) {
        // -1 is insert's failure value; it also stays if an exception is thrown before insert
        // runs.
        long result = -1;

        try {
            SQLiteDatabase db = database.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(PurchaseContract.PurchaseTable.COLUMN_USER_ID, userId);
            values.put(PurchaseContract.PurchaseTable.COLUMN_SERVICE_ZONE, serviceZone.name());
            values.put(PurchaseContract.PurchaseTable.COLUMN_IS_TEST_PURCHASE, isTestPurchase ? 1 : 0);
            values.put(PurchaseContract.PurchaseTable.COLUMN_PRODUCT_ID, purchaseInfo.getProductId());
            values.put(PurchaseContract.PurchaseTable.COLUMN_PRODUCT_TYPE, paymentInfo.getProductType());
            // payment_seq is the primary key, so inserting a sequence that is already stored makes
            // insert return -1 and this method return false.
            values.put(PurchaseContract.PurchaseTable.COLUMN_PAYMENT_SEQ, paymentInfo.getPaymentSeq());
            // encrypt can return null; tx_id and receipt are NOT NULL, so a failed encryption
            // makes the insert fail and the method return false.
            values.put(PurchaseContract.PurchaseTable.COLUMN_TX_ID, database.encrypt(purchaseInfo.getTxId()));
            values.put(PurchaseContract.PurchaseTable.COLUMN_RECEIPT, database.encrypt(purchaseInfo.getReceipt()));
            JSONObject purchaseData = purchaseInfo.getPurchaseData();

            // Purchase Data 가 null 이 아닌 경우만 암호화해서 저장합니다.
            if (purchaseData != null) {
                // purchase_data allows NULL, so when the data is absent the column is simply left
                // unset.
                values.put(PurchaseContract.PurchaseTable.COLUMN_PURCHASE_DATA, database.encrypt(purchaseData.toString()));
            }

            result = db.insert(PurchaseContract.PurchaseTable.TABLE_NAME, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // True only when a row was actually inserted.
        return result != -1;
    }

    @NonNull
    private String getColumnValue(@NonNull Cursor cursor,
                                  @NonNull String columnName,
                                  boolean decrypt) {
        // Uses the empty string as the default value.
        return getColumnValue(cursor, columnName, "", decrypt);
    }

    @NonNull
    private String getColumnValue(@NonNull Cursor cursor,
                                  @NonNull String columnName,
                                  @NonNull String defaultValue,
                                  boolean decrypt) {
        // getColumnIndex returns -1 when the cursor has no such column.
        int index = cursor.getColumnIndex(columnName);
        if (index == -1) {
            return defaultValue;
        }

        String value = cursor.getString(index);
        // NULL or empty values skip decryption, because there is nothing to decrypt.
        if (decrypt && !TextUtils.isEmpty(value)) {
            value = database.decrypt(value);
        }

        // Covers both a NULL column and a failed decryption, and both return the default, so
        // callers cannot tell them apart.
        if (value == null) {
            return defaultValue;
        }

        return value;
    }

    @Nullable
    private PurchaseInfo readPurchase(@NonNull Cursor cursor) {
        PurchaseInfo purchaseInfo = null;

        try {
            String productId = getColumnValue(cursor, PurchaseContract.PurchaseTable.COLUMN_PRODUCT_ID, false);
            String txId = getColumnValue(cursor, PurchaseContract.PurchaseTable.COLUMN_TX_ID, true);
            String receipt = getColumnValue(cursor, PurchaseContract.PurchaseTable.COLUMN_RECEIPT, true);
            // An absent purchase_data becomes "", which makes the JSONObject constructor below
            // throw and leaves purchaseData null.
            String purchaseDataString = getColumnValue(cursor, PurchaseContract.PurchaseTable.COLUMN_PURCHASE_DATA, true);

            JSONObject purchaseData = null;

            try {
                purchaseData = new JSONObject(purchaseDataString);
            } catch (JSONException e) {
                // ignore because the purchase data may be absent
                e.printStackTrace();
            }

            // Any exception while building is caught and null is returned, so queryPurchases skips
            // the row.
            purchaseInfo = PurchaseInfo.builder()
                    .productId(productId)
                    .transactionId(txId)
                    .receipt(receipt)
                    .purchaseData(purchaseData)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return purchaseInfo;
    }

    @Nullable
    private PaymentInfo readPaymentInfo(@NonNull Cursor cursor) {
        PaymentInfo paymentInfo = null;

        try {
            String productId = getColumnValue(cursor, PurchaseContract.PurchaseTable.COLUMN_PRODUCT_ID, false);
            String productType = getColumnValue(cursor, PurchaseContract.PurchaseTable.COLUMN_PRODUCT_TYPE, false);
            String paymentSeq = getColumnValue(cursor, PurchaseContract.PurchaseTable.COLUMN_PAYMENT_SEQ, false);

            // Reads only unencrypted columns; a build failure returns null, and the row is
            // dropped.
            paymentInfo = PaymentInfo.builder()
                    .productId(productId)
                    .productType(productType)
                    .paymentSeq(paymentSeq)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return paymentInfo;
    }

    /**
     * Purchase 테이블에서 주어진 사용자 ID, 서비스 존, 테스트 결제 여부에 매칭하는 Purchase 목록을 패치합니다.
     *
     * @param userId 사용자 ID
     * @return 패치된 Purchase 목록
     */
    @Nullable
    public List<Purchase> queryPurchases(@NonNull String userId) {
        List<Purchase> purchases = null;

        try {
            SQLiteDatabase db = database.getReadableDatabase();

            // Matches on user, zone and test flag together, so the zone and mode fixed in this
            // store decide which rows are visible.
            String selection = PurchaseContract.PurchaseTable.COLUMN_USER_ID + " = ? AND " +
                    PurchaseContract.PurchaseTable.COLUMN_SERVICE_ZONE + " = ? AND " +
                    PurchaseContract.PurchaseTable.COLUMN_IS_TEST_PURCHASE + " = ?";

            Cursor cursor = db.query(PurchaseContract.PurchaseTable.TABLE_NAME,
                    null,
                    selection,
                    new String[]{userId, serviceZone.name(), isTestPurchase ? "1" : "0"},
                    null,
                    null,
                    null);

            // With no matching rows purchases stays null rather than an empty list; an empty list
            // means rows existed but none could be rebuilt.
            if (cursor.moveToFirst()) {
                purchases = new ArrayList<>();
                do {
                    PurchaseInfo purchaseInfo = readPurchase(cursor);
                    if (purchaseInfo != null) {
                        // A row is added only when both its purchase part and its payment part
                        // were read.
                        PaymentInfo paymentInfo = readPaymentInfo(cursor);
                        if (paymentInfo != null) {
                            Purchase purchase = Purchase.builder()
                                    .purchaseInfo(purchaseInfo)
                                    .paymentInfo(paymentInfo)
                                    .build();

                            purchases.add(purchase);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // Closes the cursor after the loop.
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null is returned for no matching rows and also for a query that failed.
        return purchases;
    }

    /**
     * Purchase 레코드를 삭제합니다.
     *
     * @param paymentSeq 결제 순번
     */
    public void deletePurchase(@NonNull String paymentSeq) {
        try {
            SQLiteDatabase db = database.getWritableDatabase();

            String selection = PurchaseContract.PurchaseTable.COLUMN_PAYMENT_SEQ + " = ?";

            // Deletes by primary key, so at most one row goes, regardless of user, zone or test
            // flag; an unknown sequence deletes nothing and raises no error.
            db.delete(PurchaseContract.PurchaseTable.TABLE_NAME,
                    selection,
                    new String[]{paymentSeq});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
