/*
 * A purchase record: item sequence number, price, currency, purchase token and payment sequence.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

public class PurchasableReceipt extends ValueObject {
    public long itemSeq;
    public float price;
    public String currency;
    public String purchaseToken;
    public String paymentSeq;
}
