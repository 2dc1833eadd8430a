package com.pridalio.android.iap.google.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapLog;

import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that the former SDK stored and did not finish (database {@value #DATABASE_NAME}, table
 * {@value #TABLE}: id, purchase data, signature). The store is only read and emptied; it is never created.
 */
public class LegacyPurchaseStore {

    private static final String TAG = "LegacyPurchaseStore";

    static final String DATABASE_NAME = "iap_google_purchases.db";
    static final String TABLE = "purchases";

    @NonNull
    private final Context context;

    public LegacyPurchaseStore(@NonNull Context context) {
        this.context = context;
    }

    /** A stored purchase and its row ID. */
    public static final class LegacyPurchase {
        @NonNull
        private final String id;
        @NonNull
        private final Purchase purchase;

        LegacyPurchase(@NonNull String id, @NonNull Purchase purchase) {
            this.id = id;
            this.purchase = purchase;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        public Purchase getPurchase() {
            return purchase;
        }
    }

    /**
     * All stored purchases; empty if there is no store. A row whose purchase data is not JSON is skipped.
     */
    @NonNull
    public List<LegacyPurchase> loadAll() {
        List<LegacyPurchase> purchases = new ArrayList<>();
        SQLiteDatabase db = open();
        if (db == null) {
            return purchases;
        }
        try (Cursor cursor = db.query(TABLE, new String[]{"id", "purchase_data", "signature"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                try {
                    purchases.add(new LegacyPurchase(cursor.getString(0),
                            new Purchase(cursor.getString(1), cursor.getString(2))));
                } catch (JSONException e) {
                    IapLog.e(TAG, "Invalid legacy purchase(" + cursor.getString(0) + "): " + e);
                }
            }
        } catch (SQLiteException e) {
            IapLog.e(TAG, "Failed to read legacy purchases: " + e);
        } finally {
            db.close();
        }
        return purchases;
    }

    /** Deletes a stored purchase. */
    public void delete(@NonNull String id) {
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        try {
            db.delete(TABLE, "id = ?", new String[]{id});
        } catch (SQLiteException e) {
            IapLog.e(TAG, "Failed to delete legacy purchase(" + id + "): " + e);
        } finally {
            db.close();
        }
    }

    @Nullable
    private SQLiteDatabase open() {
        File file = context.getDatabasePath(DATABASE_NAME);
        if (!file.exists()) {
            return null;
        }
        try {
            return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            IapLog.e(TAG, "Failed to open legacy purchases: " + e);
            return null;
        }
    }
}
