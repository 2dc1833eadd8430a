// Stand-in for Samsung IAP's IapHelper (com.samsung.android.sdk.iap.lib.helper.IapHelper): the Galaxy
// Store's billing on this device. It keeps the store's items and the user's purchases not yet
// consumed, and answers each request on the main thread, as the store does. Unpaid unless a test
// sets it: a payment is cancelled by the user unless setPaying(true) was called.
// OPERATION_MODE_TEST_FAILURE makes every request fail, as the store's failure test mode does.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class IapHelper {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_COMMON = -1002;
    public static final int IAP_ERROR_ALREADY_PURCHASED = -1003;
    public static final int IAP_ERROR_PRODUCT_DOES_NOT_EXIST = -1005;

    private static IapHelper instance;

    private static final Map<String, JSONObject> items = new LinkedHashMap<>();
    /** Purchases not yet consumed, by purchase id. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static boolean paying;

    private HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    // ---- state a test sets ----

    /** No items, nothing owned, payments cancelled, production mode. */
    public static synchronized void reset() {
        instance = null;
        items.clear();
        owned.clear();
        paying = false;
    }

    /** An item the store sells (type "item"; consumable). */
    public static synchronized void putItem(String itemId, String name, double price, String currencyCode) {
        try {
            items.put(itemId, new JSONObject()
                    .put("itemId", itemId)
                    .put("itemName", name)
                    .put("itemPrice", price)
                    .put("itemPriceString", currencyCode + " " + price)
                    .put("currencyUnit", currencyCode)
                    .put("currencyCode", currencyCode)
                    .put("itemDesc", name)
                    .put("type", "item")
                    .put("consumable", true));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the user pays in the payment screen (true) or cancels it (false, the default). */
    public static synchronized void setPaying(boolean pays) {
        paying = pays;
    }

    /** A purchase the user already made and has not consumed; returns its purchase id. */
    public static synchronized String addOwned(String itemId, String passThroughParam) {
        return buy(itemId, passThroughParam).optString("purchaseId");
    }

    /** The purchase ids the user owns and has not consumed. */
    public static synchronized List<String> ownedPurchaseIds() {
        return new ArrayList<>(owned.keySet());
    }

    public HelperDefine.OperationMode getOperationMode() {
        return operationMode;
    }

    // ---- the API ----

    public void setOperationMode(HelperDefine.OperationMode mode) {
        operationMode = mode;
    }

    /** No store dialogs are shown here. */
    public void setShowErrorDialog(boolean show) {
    }

    /** itemType "item", "subscription" or "all". */
    public boolean getOwnedList(String itemType, final OnGetOwnedListListener listener) {
        final ErrorVo error = failure();
        final ArrayList<OwnedProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            if (error.getErrorCode() == IAP_ERROR_NONE) {
                for (JSONObject purchase : owned.values()) {
                    if ("all".equals(itemType) || itemType.equals(purchase.optString("type"))) {
                        list.add(new OwnedProductVo(purchase));
                    }
                }
            }
        }
        post(() -> listener.onGetOwnedProducts(error, list));
        return true;
    }

    /** itemIds comma-separated; empty asks for every item. */
    public boolean getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        final ErrorVo error = failure();
        final ArrayList<ProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            List<String> wanted = Arrays.asList(itemIds.split(","));
            for (JSONObject item : items.values()) {
                if (error.getErrorCode() == IAP_ERROR_NONE && (itemIds.isEmpty() || wanted.contains(item.optString("itemId")))) {
                    list.add(new ProductVo(item));
                }
            }
        }
        post(() -> listener.onGetProducts(error, list));
        return true;
    }

    public boolean startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
                                final OnPaymentListener listener) {
        ErrorVo error = failure();
        PurchaseVo purchase = null;
        synchronized (IapHelper.class) {
            if (error.getErrorCode() != IAP_ERROR_NONE) {
                // failure test mode
            } else if (!items.containsKey(itemId)) {
                error = new ErrorVo(IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "The product does not exist.");
            } else if (ownsItem(itemId)) {
                error = new ErrorVo(IAP_ERROR_ALREADY_PURCHASED, "The item is already owned; consume it first.");
            } else if (!paying) {
                error = new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment is cancelled.");
            } else {
                purchase = new PurchaseVo(buy(itemId, passThroughParam));
            }
        }
        final ErrorVo answer = error;
        final PurchaseVo paid = purchase;
        post(() -> listener.onPayment(answer, paid));
        return true;
    }

    /** purchaseIds comma-separated. */
    public boolean consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ErrorVo error = failure();
        final ArrayList<ConsumeVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String purchaseId : purchaseIds.split(",")) {
                if (error.getErrorCode() != IAP_ERROR_NONE) {
                    break;
                }
                boolean consumed = owned.remove(purchaseId) != null;
                list.add(new ConsumeVo(consumed ? 0 : 1, consumed ? "success" : "Invalid purchaseID"));
            }
        }
        post(() -> listener.onConsumePurchasedItems(error, list));
        return true;
    }

    public void dispose() {
    }

    private ErrorVo failure() {
        return operationMode == HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE
                ? new ErrorVo(IAP_ERROR_COMMON, "Failure test mode.")
                : new ErrorVo(IAP_ERROR_NONE, "");
    }

    private static boolean ownsItem(String itemId) {
        for (JSONObject purchase : owned.values()) {
            if (itemId.equals(purchase.optString("itemId"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject buy(String itemId, String passThroughParam) {
        try {
            String purchaseId = UUID.randomUUID().toString().replace("-", "");
            JSONObject purchase = new JSONObject(items.get(itemId).toString())
                    .put("purchaseId", purchaseId)
                    .put("paymentId", "P" + purchaseId.substring(0, 12))
                    .put("orderId", "O" + purchaseId.substring(12, 24))
                    .put("purchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .putOpt("passThroughParam", passThroughParam);
            owned.put(purchaseId, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
