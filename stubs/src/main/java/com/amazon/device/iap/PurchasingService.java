// Stand-in for Amazon IAP's PurchasingService (com.amazon.device.iap.PurchasingService): the Appstore's
// billing on this device. It keeps the signed-in user, the store's products, the user's receipts and
// which were fulfilled, and answers every request through the registered listener on the main thread.
// Unpaid unless a test sets it: a purchase is closed without paying unless setPaying(true) was called.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    /** No Appstore is installed here: the stand-in answers as the sandbox (App Tester) does. */
    public static final boolean IS_SANDBOX_MODE = true;

    private static final String DEFAULT_USER = "amzn1.account.stand-in";

    private static PurchasingListener listener;
    private static UserData user = new UserData(DEFAULT_USER, "US");
    private static final Map<String, Product> products = new LinkedHashMap<>();
    private static final List<Receipt> receipts = new ArrayList<>();
    private static final Set<String> fulfilled = new HashSet<>();
    private static boolean paying;

    private PurchasingService() {
    }

    // ---- state a test sets ----

    /** Back to a signed-in default user in the US marketplace, no products, no receipts, purchases unpaid. */
    public static synchronized void reset() {
        listener = null;
        user = new UserData(DEFAULT_USER, "US");
        products.clear();
        receipts.clear();
        fulfilled.clear();
        paying = false;
    }

    /** The signed-in user; a null user id means nobody is signed in (user data requests fail). */
    public static synchronized void setUser(String userId, String marketplace) {
        user = userId == null ? null : new UserData(userId, marketplace);
    }

    /** A product the store sells; price is its localized text, e.g. "$0.99". */
    public static synchronized void putProduct(String sku, ProductType type, String title, String price) {
        products.put(sku, new Product(sku, type, title, price));
    }

    /** Whether the user pays in the purchase dialog (true) or closes it (false, the default). */
    public static synchronized void setPaying(boolean pays) {
        paying = pays;
    }

    /** A receipt the user already holds (bought earlier, maybe not fulfilled); returns its id. */
    public static synchronized String addReceipt(String sku) {
        Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, products.get(sku).getProductType(),
                System.currentTimeMillis(), false);
        receipts.add(receipt);
        return receipt.getReceiptId();
    }

    /** The receipts the app reported as fulfilled. */
    public static synchronized Set<String> fulfilledReceipts() {
        return new HashSet<>(fulfilled);
    }

    // ---- the API ----

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static synchronized RequestId getUserData() {
        RequestId requestId = new RequestId();
        final UserDataResponse response = new UserDataResponse(requestId,
                user != null ? UserDataResponse.RequestStatus.SUCCESSFUL : UserDataResponse.RequestStatus.FAILED, user);
        final PurchasingListener target = listener;
        post(() -> target.onUserDataResponse(response));
        return requestId;
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        RequestId requestId = new RequestId();
        Map<String, Product> found = new LinkedHashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                found.put(sku, products.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        final ProductDataResponse response = new ProductDataResponse(requestId,
                user != null ? ProductDataResponse.RequestStatus.SUCCESSFUL : ProductDataResponse.RequestStatus.FAILED,
                user != null ? found : null, user != null ? unavailable : null);
        final PurchasingListener target = listener;
        post(() -> target.onProductDataResponse(response));
        return requestId;
    }

    public static synchronized RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        PurchaseResponse.RequestStatus status;
        Receipt receipt = null;
        Product product = products.get(sku);
        if (user == null) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else if (product == null) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (product.getProductType() != ProductType.CONSUMABLE && holds(sku)) {
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        } else if (!paying) {
            // The user closed the purchase dialog without paying.
            status = PurchaseResponse.RequestStatus.FAILED;
        } else {
            receipt = new Receipt(UUID.randomUUID().toString(), sku, product.getProductType(),
                    System.currentTimeMillis(), false);
            receipts.add(receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        }
        final PurchaseResponse response = new PurchaseResponse(requestId, status, user, receipt);
        final PurchasingListener target = listener;
        post(() -> target.onPurchaseResponse(response));
        return requestId;
    }

    /** Consumables are listed until they are fulfilled; other receipts always. */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = new RequestId();
        List<Receipt> open = new ArrayList<>();
        for (Receipt receipt : receipts) {
            if (receipt.getProductType() != ProductType.CONSUMABLE || !fulfilled.contains(receipt.getReceiptId())) {
                open.add(receipt);
            }
        }
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
                user != null ? PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL : PurchaseUpdatesResponse.RequestStatus.FAILED,
                user, user != null ? open : null);
        final PurchasingListener target = listener;
        post(() -> target.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        for (Receipt receipt : receipts) {
            if (receipt.getReceiptId().equals(receiptId) && result == FulfillmentResult.FULFILLED) {
                fulfilled.add(receiptId);
            }
        }
    }

    private static boolean holds(String sku) {
        for (Receipt receipt : receipts) {
            if (receipt.getSku().equals(sku) && !receipt.isCanceled()) {
                return true;
            }
        }
        return false;
    }

    /** The Appstore answers on the main thread; with no listener registered the answer is lost. */
    private static void post(final Runnable answer) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
