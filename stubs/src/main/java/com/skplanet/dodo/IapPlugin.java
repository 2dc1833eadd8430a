// Stand-in for the OneStore v16 in-app purchase plug-in (com.skplanet.dodo.IapPlugin): a store whose
// catalogue a test fills, with no purchases; a payment request is refused (user canceled, "9100")
// unless a test approves payments or records a purchase itself.
package com.skplanet.dodo;

import android.content.Context;

import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Action;
import com.skplanet.dodo.pdu.Response;
import com.skplanet.dodo.pdu.VerifyReceipt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapPlugin {

    private static final String API_VERSION = "16";
    private static final String TYPE = "one-time";

    /** The store's catalogue, by product ID: name and price. */
    private static final Map<String, Object[]> CATALOGUE = new LinkedHashMap<>();
    /** Paid purchases, by store transaction ID. */
    private static final Map<String, Paid> PURCHASES = new LinkedHashMap<>();
    private static boolean paymentsApproved;
    private static int transactions;

    private static final class Paid {
        final String appId;
        final String productId;
        final String receipt;
        boolean consumed;

        Paid(String appId, String productId, String receipt) {
            this.appId = appId;
            this.productId = productId;
            this.receipt = receipt;
        }
    }

    private IapPlugin() {
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public void exit() {
    }

    public abstract static class AbsRequestCallback {
        protected abstract void onResponse(Response response);

        public abstract void onError(String requestId, String errorCode, String errorMessage);
    }

    public void sendCommandProductInfo(AbsRequestCallback callback, ProcessType processType, String appId) {
        List<Response.Product> products = new ArrayList<>();
        synchronized (IapPlugin.class) {
            for (Map.Entry<String, Object[]> entry : CATALOGUE.entrySet()) {
                products.add(product(appId, entry.getKey(), 1));
            }
        }
        callback.onResponse(response("request_product_info", "0000", "Success", null, null, products));
    }

    public void sendCommandPurchaseHistory(AbsRequestCallback callback, ProcessType processType, String appId,
                                           String[] productIds) {
        List<String> wanted = productIds == null ? null : Arrays.asList(productIds);
        List<Response.Product> products = new ArrayList<>();
        synchronized (IapPlugin.class) {
            for (Paid paid : PURCHASES.values()) {
                if (paid.appId.equals(appId) && (wanted == null || wanted.contains(paid.productId))) {
                    // An unconsumed purchase is still valid; a consumed one is history only.
                    products.add(product(appId, paid.productId, paid.consumed ? 0 : 1));
                }
            }
        }
        callback.onResponse(response("request_purchase_history", "0000", "Success", null, null, products));
    }

    public void sendCommandChangeProductProperties(AbsRequestCallback callback, ProcessType processType,
                                                   String appId, String action, String transactionId) {
        Paid paid;
        synchronized (IapPlugin.class) {
            paid = PURCHASES.get(transactionId);
            if (paid != null && !paid.consumed && Action.subtract_points.action().equals(action)) {
                paid.consumed = true;
                List<Response.Product> products = new ArrayList<>();
                products.add(product(appId, paid.productId, 0));
                callback.onResponse(response("change_product_properties", "0000", "Success", transactionId, null, products));
                return;
            }
        }
        callback.onError(UUID.randomUUID().toString(), "1001",
                paid == null ? "Unknown purchase." : "Purchase already consumed.");
    }

    public void sendReceiptVerificationRequest(String appId, String signature, String type,
                                               ReceiptVerificationTask.AbsRequestCallback callback) {
        boolean valid = false;
        synchronized (IapPlugin.class) {
            for (Paid paid : PURCHASES.values()) {
                valid |= paid.appId.equals(appId) && paid.receipt.equals(signature) && TYPE.equals(type);
            }
        }
        callback.onResponse(valid ? new VerifyReceipt("0000", "Success")
                : new VerifyReceipt("0010", "Receipt verification error."));
    }

    public void sendPaymentRequest(AbsRequestCallback callback, PaymentParams params) {
        boolean approved;
        synchronized (IapPlugin.class) {
            approved = paymentsApproved && CATALOGUE.containsKey(params.getProductId());
        }
        if (!approved) {
            callback.onError(UUID.randomUUID().toString(), "9100", "User canceled.");
            return;
        }
        callback.onResponse(purchase(params.getAppId(), params.getProductId()));
    }

    // ---- Stand-in controls, for tests ----

    /** Puts a product into the store's catalogue. */
    public static synchronized void putProduct(String productId, String name, double price) {
        CATALOGUE.put(productId, new Object[]{name, price});
    }

    /** Lets payment requests for catalogue products pay (or be refused again). */
    public static synchronized void approvePayments(boolean approved) {
        paymentsApproved = approved;
    }

    /** Records a paid purchase of a catalogue product and returns the payment's response. */
    public static synchronized Response purchase(String appId, String productId) {
        String transactionId = "TX" + (++transactions);
        String receipt = "RECEIPT-" + UUID.randomUUID();
        PURCHASES.put(transactionId, new Paid(appId, productId, receipt));
        List<Response.Product> products = new ArrayList<>();
        products.add(product(appId, productId, 1));
        return response("payment", "0000", "Success", transactionId, receipt, products);
    }

    /** Whether the purchase with this store transaction ID was consumed. */
    public static synchronized boolean isConsumed(String transactionId) {
        Paid paid = PURCHASES.get(transactionId);
        return paid != null && paid.consumed;
    }

    /** Empties the catalogue, forgets the purchases, refuses payments and numbers transactions from TX1 again. */
    public static synchronized void reset() {
        CATALOGUE.clear();
        PURCHASES.clear();
        paymentsApproved = false;
        transactions = 0;
    }

    private static Response.Product product(String appId, String productId, int validity) {
        Object[] entry = CATALOGUE.get(productId);
        Response.Product product = new Response.Product();
        product.appid = appId;
        product.id = productId;
        product.name = entry != null ? (String) entry[0] : productId;
        product.type = TYPE;
        product.kind = "consumable";
        product.validity = validity;
        product.price = entry != null ? (Double) entry[1] : 0d;
        product.purchasability = entry != null;
        product.status = new Response.Status("0000", "Success");
        return product;
    }

    private static Response response(String method, String code, String message, String transactionId,
                                     String receipt, List<Response.Product> products) {
        return new Response(API_VERSION, UUID.randomUUID().toString(), method,
                new Response.Result(code, message, transactionId, receipt, products.size(), products));
    }
}
