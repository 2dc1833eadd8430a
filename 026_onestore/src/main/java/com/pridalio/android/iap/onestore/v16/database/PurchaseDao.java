/*
 * Stores, reads and deletes a user's purchase records in the shared encrypted database.
 * savePurchase writes one row per payment sequence, encrypting the transaction ID, receipt and
 * purchase JSON; queryPurchases reads a user's rows back, decrypting those fields and rebuilding
 * each as an UpdatedPurchase that pairs a Purchase with its Transaction; deletePurchase removes a
 * row by payment sequence. Every method catches its own exceptions, so failures show up only as
 * false, null or no effect.
 */
package com.pridalio.android.iap.onestore.v16.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridalio.android.iap.onestore.OneStoreClient.Purchase;
import com.pridalio.android.iap.onestore.OneStoreClient.UpdatedPurchase;
import com.pridalio.android.iap.onestore.v16.transaction.Transaction;

public final class PurchaseDao {

    @NonNull
    private final IapDatabaseHelper database;

    public PurchaseDao(@NonNull Context context) {
        database = IapDatabaseHelper.getInstance(context);
    }

    /**
     * Returns true only when the insert produced a row. insert returns -1 on a constraint failure,
     * for example a payment sequence already stored or a null encrypt result in a NOT NULL column,
     * and any thrown exception also leaves newRowId at -1.
     */
    public boolean savePurchase(@NonNull String userId, @NonNull Purchase purchase, @NonNull Transaction transaction) {
        long newRowId = -1;
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DatabaseContract.Columns.COLUMN_USER_ID, userId);
            values.put(DatabaseContract.Columns.COLUMN_PRODUCT_ID, purchase.getProductId());
            values.put(DatabaseContract.Columns.COLUMN_PRODUCT_TYPE, transaction.getProductType());
            values.put(DatabaseContract.Columns.COLUMN_PAYMENT_SEQ, transaction.getPaymentSeq());
            values.put(DatabaseContract.Columns.COLUMN_TX_ID, database.encrypt(purchase.getTransactionId()));
            values.put(DatabaseContract.Columns.COLUMN_RECEIPT, database.encrypt(purchase.getReceipt()));
            JSONObject purchaseData = purchase.getPurchaseData();
            // Without purchase data the column is left out and stored as NULL, which readColumn
            // later returns as an empty string.
            if (null != purchaseData) {
                values.put(DatabaseContract.Columns.COLUMN_PURCHASE_DATA, database.encrypt(purchaseData.toString()));
            }

            newRowId = db.insert(DatabaseContract.Columns.TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newRowId != -1;
    }

    @NonNull
    private String readColumn(@NonNull Cursor c, @NonNull String columnName, boolean needsDecryption) {
        return readColumn(c, columnName, "", needsDecryption);
    }

    @NonNull
    private String readColumn(@NonNull Cursor c, @NonNull String columnName,
                              @NonNull String defaultValue, boolean needsDecryption) {
        String value = c.getString(c.getColumnIndex(columnName));
        String result;
        // Empty and NULL values skip decryption; a value that fails to decrypt comes back null and
        // so becomes defaultValue, which callers cannot tell apart from an empty column.
        if (needsDecryption && !TextUtils.isEmpty(value)) {
            result = database.decrypt(value);
        } else {
            result = value;
        }
        return null == result ? defaultValue : result;
    }

    @Nullable
    private Purchase readPurchase(@NonNull Cursor cursor) {
        // Any exception while reading or building leaves null, and queryPurchases then skips the
        // row.
        Purchase purchase = null;
        try {
            String productId = readColumn(cursor, DatabaseContract.Columns.COLUMN_PRODUCT_ID, false);
            String transactionId = readColumn(cursor, DatabaseContract.Columns.COLUMN_TX_ID, true);
            String receipt = readColumn(cursor, DatabaseContract.Columns.COLUMN_RECEIPT, true);
            String purchaseData = readColumn(cursor, DatabaseContract.Columns.COLUMN_PURCHASE_DATA, true);
            JSONObject purchaseDataJSON = null;

            // A stored NULL reads as "" and new JSONObject("") throws JSONException, so the
            // purchase is still built, with null purchase data.
            try {
                purchaseDataJSON = new JSONObject(purchaseData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            purchase = Purchase.builder()
                    .setProductId(productId)
                    .setTransactionId(transactionId)
                    .setReceipt(receipt)
                    .setPurchaseData(purchaseDataJSON)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return purchase;
    }

    @Nullable
    private Transaction readPaymentInfo(@NonNull Cursor cursor) {
        // Reads only the plain-text columns; a failure returns null and the row is skipped.
        Transaction payment = null;
        try {
            String productId = readColumn(cursor, DatabaseContract.Columns.COLUMN_PRODUCT_ID, false);
            String productType = readColumn(cursor, DatabaseContract.Columns.COLUMN_PRODUCT_TYPE, false);
            String paymentSeq = readColumn(cursor, DatabaseContract.Columns.COLUMN_PAYMENT_SEQ, false);

            payment = Transaction.builder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .setPaymentSeq(paymentSeq)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payment;
    }

    @Nullable
    public List<UpdatedPurchase> queryPurchases(@NonNull String userId) {
        // Stays null when no row matches or the query throws, so callers get null rather than an
        // empty list.
        List<UpdatedPurchase> purchases  = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            // Selects all columns of the rows whose user_id equals userId, passed as a bound
            // argument.
            Cursor c = db.query(
                    DatabaseContract.Columns.TABLE_NAME,
                    null,
                    DatabaseContract.Columns.COLUMN_USER_ID + " = ?",
                    new String[] { userId },
                    null,
                    null,
                    null);

            if (c.moveToFirst()) {
                purchases = new ArrayList<>();

                do {
                    // Both halves are read from the same cursor row; a row is added only when both
                    // are non-null.
                    Purchase purchase = readPurchase(c);

                    if (null != purchase) {
                        Transaction payment = readPaymentInfo(c);
                        if (null != payment) {
                            UpdatedPurchase history = UpdatedPurchase.builder()
                                    .setPurchase(purchase)
                                    .setTransaction(payment)
                                    .build();
                            purchases.add(history);
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return purchases;
    }

    /**
     * payment_seq is the primary key, so this removes at most one row; a missing row and any error
     * both pass silently.
     */
    public void deletePurchase(@NonNull String paymentSeq) {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            String selection = DatabaseContract.Columns.COLUMN_PAYMENT_SEQ + " = ?";
            String[] selectionArgs = { paymentSeq };
            db.delete(DatabaseContract.Columns.TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
