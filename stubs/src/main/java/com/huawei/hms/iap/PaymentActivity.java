// Stand-in for Huawei HMS IAP's payment screen (the Activity a purchase intent's status resolves to): it pays
// only when a test called Iap.payNextPurchase(); otherwise the user cancels.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    static final String EXTRA_PRODUCT_ID = "productId";
    static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
    static final String EXTRA_RETURN_CODE = "returnCode";
    static final String EXTRA_ERR_MSG = "errMsg";
    static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    static final String EXTRA_DATA_SIGNATURE = "inAppDataSignature";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        synchronized (Iap.class) {
            if (Iap.payNext) {
                Iap.payNext = false;
                Iap.Added added = Iap.addOwned(Iap.products.get(getIntent().getStringExtra(EXTRA_PRODUCT_ID)),
                        getIntent().getStringExtra(EXTRA_DEVELOPER_PAYLOAD));
                result.putExtra(EXTRA_RETURN_CODE, 0)
                        .putExtra(EXTRA_PURCHASE_DATA, added.purchase.data)
                        .putExtra(EXTRA_DATA_SIGNATURE, added.purchase.signature);
                setResult(RESULT_OK, result);
            } else {
                result.putExtra(EXTRA_RETURN_CODE, 60000).putExtra(EXTRA_ERR_MSG, "The user cancels the payment.");
                setResult(RESULT_CANCELED, result);
            }
        }
        finish();
    }
}
