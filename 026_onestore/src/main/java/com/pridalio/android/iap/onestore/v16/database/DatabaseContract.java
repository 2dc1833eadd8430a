/*
 * Names the purchases table and its columns, and holds the SQL that creates it; the database
 * helper runs that SQL and the DAO builds every insert, query and delete from these names.
 */
package com.pridalio.android.iap.onestore.v16.database;

final class DatabaseContract {

    private DatabaseContract() { }

    static final class Columns {

        static final String TABLE_NAME = "updated_purchases";
        static final String COLUMN_USER_ID = "user_id";
        static final String COLUMN_PRODUCT_ID = "product_id";
        static final String COLUMN_PRODUCT_TYPE = "product_type";
        static final String COLUMN_PAYMENT_SEQ = "payment_seq";
        static final String COLUMN_TX_ID = "tx_id";
        static final String COLUMN_RECEIPT = "receipt";
        static final String COLUMN_PURCHASE_DATA = "purchase_data";

        /**
         * payment_seq is the primary key, so a second row with the same payment sequence cannot be
         * inserted; purchase_data is the only column that may be NULL.
         */
        static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + " (" +
                COLUMN_USER_ID + " TEXT NOT NULL," +
                COLUMN_PRODUCT_ID + " TEXT NOT NULL," +
                COLUMN_PRODUCT_TYPE + " TEXT NOT NULL," +
                COLUMN_PAYMENT_SEQ + " TEXT NOT NULL PRIMARY KEY," +
                COLUMN_TX_ID + " TEXT NOT NULL," +
                COLUMN_RECEIPT  + " TEXT NOT NULL," +
                COLUMN_PURCHASE_DATA + " TEXT" +
                ")";
    }
}
