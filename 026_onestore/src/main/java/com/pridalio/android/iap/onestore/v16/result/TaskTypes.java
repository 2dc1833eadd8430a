package com.pridalio.android.iap.onestore.v16.result;

/**
 * Contains a task type definitions for use to mark up which distinguishes a task from another task
 * by using defined constants or name.
 */
public class TaskTypes {

    /**
     * A task type for receipt verification.
     */
    public static final String RECEIPT_VERIFICATION = "RECEIPT_VERIFICATION";

    /**
     * A task type for querying the purchase history.
     */
    public static final String QUERY_PURCHASE_HISTORY = "QUERY_PURCHASE_HISTORY";

}
