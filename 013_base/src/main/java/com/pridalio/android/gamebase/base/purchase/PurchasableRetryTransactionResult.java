package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * Result of retrying incomplete purchase transactions (parsed from the IAP module's JSON).
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    /** Receipts of the purchases that the retry finished (015's IAP answers "successList"/"failList"). */
    public List<PurchasableReceipt> successList;
    public List<PurchasableReceipt> failList;
}
