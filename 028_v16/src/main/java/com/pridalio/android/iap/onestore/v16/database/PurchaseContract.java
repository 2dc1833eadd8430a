/*
 * Defines the SQLite schema for stored purchase records as one table whose name and column
 * constants are shared by the helper's table creation and the store's inserts, queries and
 * deletes. payment_seq is the primary key, so a second row with the same payment sequence is
 * rejected. Only is_test_purchase and purchase_data may be NULL; every other column must hold a
 * value, so a missing one makes an insert fail.
 */
package com.pridalio.android.iap.onestore.v16.database;

/**
 * 원스토어 인앱 결제 정보 저장을 위한 데이터베이스 스키마를 정의합니다.
 */
final class PurchaseContract {

    /**
     * The private constructor keeps this class a holder of constants that is never instantiated.
     */
    private PurchaseContract() {}

    /**
     * Purchase 테이블 스키마입니다.
     */
    /* package */ static final class PurchaseTable {

        /* package */ static final String TABLE_NAME = "updated_purchases";

        /* package */ static final String COLUMN_USER_ID = "user_id";
        /* package */ static final String COLUMN_SERVICE_ZONE = "service_zone";
        /* package */ static final String COLUMN_IS_TEST_PURCHASE = "is_test_purchase";
        /* package */ static final String COLUMN_PRODUCT_ID = "product_id";
        /* package */ static final String COLUMN_PRODUCT_TYPE = "product_type";
        /* package */ static final String COLUMN_PAYMENT_SEQ = "payment_seq";
        /* package */ static final String COLUMN_TX_ID = "tx_id";
        /* package */ static final String COLUMN_RECEIPT = "receipt";
        /* package */ static final String COLUMN_PURCHASE_DATA = "purchase_data";

        /**
         * Purchase 테이블 생성 SQL입니다.
         */
        /* package */ static final String CREATE_TABLE_SQL = "CREATE TABLE " +
                TABLE_NAME + " (" +
                COLUMN_USER_ID + " TEXT NOT NULL," +
                COLUMN_SERVICE_ZONE + " TEXT NOT NULL," +
                COLUMN_IS_TEST_PURCHASE + " INTEGER," +
                COLUMN_PRODUCT_ID + " TEXT NOT NULL," +
                COLUMN_PRODUCT_TYPE + " TEXT NOT NULL," +
                COLUMN_PAYMENT_SEQ + " TEXT NOT NULL PRIMARY KEY," +
                COLUMN_TX_ID + " TEXT NOT NULL," +
                COLUMN_RECEIPT + " TEXT NOT NULL," +
                COLUMN_PURCHASE_DATA + " TEXT" +
                ")";
    }
}
