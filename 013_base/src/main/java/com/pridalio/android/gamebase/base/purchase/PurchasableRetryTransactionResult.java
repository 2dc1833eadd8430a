package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Result of retrying incomplete purchase transactions (parsed from the IAP module's JSON).
 */
public class PurchasableRetryTransactionResult extends ValueObject {
}
