// Stand-in for the IAP billing server (Mobill) that the IAP core's MobillClient calls: apps and their
// products, reservations, verified purchases and their status, consumption, and the purchase and
// subscription lists, all kept in memory and computed from the requests.
package com.pridalio.stubs.iap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers as the billing server does: a JSON body {"header": {"isSuccessful", "resultCode",
 * "resultMessage"}, "result": {...}}. Result codes are the server's: 8 unknown app, 9 bad request
 * or signature, 1106 purchase not verifiable, 1119 purchase does not match its reservation, 5024
 * already used or completed, 1200 product not available.
 */
public final class BillingServer implements HttpHandler {

    private static final long SUBSCRIPTION_PERIOD_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static final List<String> SUBSCRIPTION_TYPES = Arrays.asList("AUTO_RENEWABLE", "CONSUMABLE_AUTO_RENEWABLE");

    private static final class App {
        final String packageName;
        final Map<String, JSONObject> products = new LinkedHashMap<>();
        boolean enabled = true;

        App(String packageName) {
            this.packageName = packageName;
        }
    }

    /** A reservation, and once verified, its purchase. */
    private static final class Payment {
        final String appKey;
        final String storeCode;
        final JSONObject purchase;
        String receipt;
        String status = "RESERVED";
        boolean consumed;

        Payment(String appKey, String storeCode, JSONObject purchase) {
            this.appKey = appKey;
            this.storeCode = storeCode;
            this.purchase = purchase;
        }
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, App> apps = new HashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private long sequence = 2026000000L;
    private HttpServer server;

    // ---- state the tests set up ----

    /** Registers an enabled app: its app key and the package name (store app ID) it answers with. */
    public synchronized void putApp(String appKey, String packageName) {
        apps.put(appKey, new App(packageName));
    }

    public synchronized void setAppEnabled(String appKey, boolean enabled) {
        apps.get(appKey).enabled = enabled;
    }

    /** Registers a product of an app; a product not activated can be listed but not reserved. */
    public synchronized void putProduct(String appKey, String productId, String productType, String productName,
                                        boolean activated) {
        try {
            apps.get(appKey).products.put(productId, new JSONObject()
                    .put("productId", productId)
                    .put("productSeq", String.valueOf(1000 + apps.get(appKey).products.size()))
                    .put("productType", productType)
                    .put("productName", productName)
                    .put("usingStatus", activated ? "USE" : "STOP"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reserves a purchase as the reservation API does; returns the reservation. */
    public synchronized JSONObject reserve(String appKey, String storeCode, JSONObject body) throws JSONException {
        try {
            return reservePurchase(appKey, storeCode, body);
        } catch (Failure failure) {
            throw new IllegalStateException(failure.getMessage());
        }
    }

    /** The purchase (or reservation) with this payment sequence, with its status; null if none. */
    public synchronized JSONObject payment(String paymentSeq) throws JSONException {
        Payment payment = payments.get(paymentSeq);
        if (payment == null) {
            return null;
        }
        return new JSONObject(payment.purchase.toString())
                .put("status", payment.status)
                .put("consumed", payment.consumed);
    }

    // ---- serving ----

    /** Serves on 127.0.0.1 at a free port; returns the base URL. */
    public synchronized URL start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return new URL("http://127.0.0.1:" + server.getAddress().getPort());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] requestBody = exchange.getRequestBody().readAllBytes();
        String answer;
        try {
            answer = answer(exchange, new String(requestBody, StandardCharsets.UTF_8)).toString();
        } catch (JSONException e) {
            answer = "{\"header\":{\"isSuccessful\":false,\"resultCode\":9,\"resultMessage\":\"Bad JSON.\"}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(HttpExchange exchange, String body) throws JSONException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parseQuery(query);
        try {
            String appKey = exchange.getRequestHeaders().getFirst("X-NHN-TCIAP-AppKey");
            App app = appKey == null ? null : apps.get(appKey);
            if (app == null) {
                throw new Failure(8, "App is not registered.");
            }
            checkSignature(exchange, appKey, path, query, body);

            String method = exchange.getRequestMethod();
            JSONObject json = "POST".equals(method) ? new JSONObject(body) : new JSONObject();
            int api = path.indexOf("/sdk/v2.1/");
            String[] route = api >= 0 ? path.substring(api + "/sdk/v2.1/".length()).split("/") : new String[0];
            if (path.endsWith("/v1/service/consume") && "POST".equals(method)) {
                return ok(consume(appKey, json));
            } else if (route.length == 2 && "reserve".equals(route[0]) && "POST".equals(method)) {
                return ok(reservePurchase(appKey, route[1], json));
            } else if (route.length == 2 && "products".equals(route[0])) {
                return ok(products(app, "true".equals(params.get("activated"))));
            } else if (route.length == 2 && "verify".equals(route[0]) && "POST".equals(method)) {
                return ok(verifyReserved(appKey, route[1], json));
            } else if (route.length == 2 && "payment".equals(route[0]) && "POST".equals(method)) {
                return ok(verifyUnreserved(appKey, route[1], json));
            } else if (route.length == 2 && "payments".equals(route[0]) && "change".equals(route[1])) {
                return ok(changeStatus(appKey, json));
            } else if (route.length == 2 && "consumables".equals(route[0])) {
                return ok(purchases(appKey, route[1], params.get("userKey"), false));
            } else if (route.length == 2 && "purchases".equals(route[0]) && "activated".equals(route[1])) {
                return ok(purchases(appKey, null, params.get("userKey"), true));
            } else if (route.length == 2 && "subscriptions".equals(route[0]) && "status".equals(route[1])) {
                return ok(subscriptions(appKey, params.get("userKey"),
                        "true".equals(params.get("includeExpiredSubscriptions"))));
            }
            throw new Failure(9, "No such API: " + method + " " + path);
        } catch (Failure failure) {
            return new JSONObject().put("header", new JSONObject()
                    .put("isSuccessful", false)
                    .put("resultCode", failure.code)
                    .put("resultMessage", failure.getMessage()));
        }
    }

    private static JSONObject ok(JSONObject result) throws JSONException {
        return new JSONObject()
                .put("header", new JSONObject()
                        .put("isSuccessful", true)
                        .put("resultCode", 0)
                        .put("resultMessage", "SUCCESS"))
                .put("result", result);
    }

    /** The request is signed with the app key over method, path and query, requested time and body. */
    private static void checkSignature(HttpExchange exchange, String appKey, String path, String query, String body)
            throws Failure {
        String requested = exchange.getRequestHeaders().getFirst("X-NHN-TCIAP-Requested");
        String signature = exchange.getRequestHeaders().getFirst("X-NHN-TCIAP-Signature");
        String message = exchange.getRequestMethod() + "\n"
                + path + (query != null ? "?" + query : "") + "\n"
                + requested + "\n"
                + body;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
            if (requested == null || !expected.equals(signature)) {
                throw new Failure(9, "Invalid request signature.");
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new Failure(9, e.toString());
        }
    }

    private JSONObject products(App app, boolean activatedOnly) throws JSONException {
        JSONArray products = new JSONArray();
        for (JSONObject product : app.products.values()) {
            if (!activatedOnly || "USE".equals(product.getString("usingStatus"))) {
                products.put(product);
            }
        }
        return new JSONObject()
                .put("appId", app.packageName)
                .put("enabled", app.enabled)
                .put("products", products);
    }

    private JSONObject reservePurchase(String appKey, String storeCode, JSONObject body) throws JSONException, Failure {
        App app = apps.get(appKey);
        JSONObject product = app.products.get(body.optString("productId"));
        if (!app.enabled || product == null || !"USE".equals(product.getString("usingStatus"))) {
            throw new Failure(1200, "Product is not available: " + body.optString("productId"));
        }
        if (body.optString("userKey").isEmpty()) {
            throw new Failure(9, "userKey is required.");
        }
        Payment payment = newPayment(appKey, storeCode, app, product, body);
        payments.put(payment.purchase.getString("paymentSeq"), payment);
        return new JSONObject()
                .put("productId", product.getString("productId"))
                .put("marketId", storeCode)
                .put("appId", app.packageName)
                .put("paymentSeq", payment.purchase.getString("paymentSeq"))
                .put("accessToken", payment.purchase.getString("accessToken"));
    }

    private Payment newPayment(String appKey, String storeCode, App app, JSONObject product, JSONObject body)
            throws JSONException {
        String paymentSeq = String.valueOf(++sequence);
        JSONObject purchase = new JSONObject()
                .put("channel", body.optString("userChannel", "GF"))
                .put("appId", app.packageName)
                .put("marketId", storeCode)
                .put("userId", body.getString("userKey"))
                .put("paymentSeq", paymentSeq)
                .put("productId", product.getString("productId"))
                .put("productSeq", product.getString("productSeq"))
                .put("productType", product.getString("productType"))
                .put("accessToken", UUID.randomUUID().toString())
                .put("price", body.optDouble("price", 0))
                .put("currency", body.optString("currency", null))
                .putOpt("developerPayload", body.opt("developerPayload"));
        return new Payment(appKey, storeCode, purchase);
    }

    private JSONObject verifyReserved(String appKey, String storeCode, JSONObject body) throws JSONException, Failure {
        Payment payment = payments.get(body.optString("paymentSeq"));
        String receipt = body.optString("receipt");
        if (payment == null || receipt.isEmpty()) {
            throw new Failure(1106, "No reservation to verify.");
        }
        if (!payment.appKey.equals(appKey) || !payment.storeCode.equalsIgnoreCase(storeCode)
                || !payment.purchase.getString("productId").equals(body.optString("productId"))) {
            throw new Failure(1119, "The purchase does not match its reservation.");
        }
        if (payment.receipt != null && !purchaseOf(payment.receipt).equals(purchaseOf(receipt))) {
            throw new Failure(5024, "The reservation was verified with another receipt.");
        }
        if (payment.receipt == null) {
            verified(payment, receipt);
        }
        return payment.purchase;
    }

    private JSONObject verifyUnreserved(String appKey, String storeCode, JSONObject body) throws JSONException, Failure {
        String receipt = body.optString("receipt");
        if (receipt.isEmpty() || body.optString("userKey").isEmpty()) {
            throw new Failure(1106, "Receipt and userKey are required.");
        }
        String purchase = purchaseOf(receipt);
        for (Payment payment : payments.values()) {
            if (payment.receipt != null && purchase.equals(purchaseOf(payment.receipt))
                    && payment.appKey.equals(appKey)) {
                return payment.purchase;
            }
        }
        App app = apps.get(appKey);
        JSONObject product = app.products.get(body.optString("productId"));
        if (product == null) {
            throw new Failure(1200, "Product is not available: " + body.optString("productId"));
        }
        Payment payment = newPayment(appKey, storeCode, app, product, body);
        payments.put(payment.purchase.getString("paymentSeq"), payment);
        verified(payment, receipt);
        return payment.purchase;
    }

    /**
     * The store purchase that a receipt names: a Play (or HMS) purchase's JSON by its purchaseToken, which
     * stays when the store rewrites the JSON (acknowledged), any other receipt by its text.
     */
    private static String purchaseOf(String receipt) {
        try {
            return new JSONObject(receipt).optString("purchaseToken", receipt);
        } catch (JSONException e) {
            return receipt;
        }
    }

    private void verified(Payment payment, String receipt) throws JSONException {
        long now = System.currentTimeMillis();
        payment.receipt = receipt;
        payment.status = "VERIFIED";
        payment.purchase
                .put("paymentId", payment.storeCode + "." + payment.purchase.getString("paymentSeq"))
                .put("originalPaymentId", payment.storeCode + "." + payment.purchase.getString("paymentSeq"))
                .put("purchaseTimeMillis", now);
        if (SUBSCRIPTION_TYPES.contains(payment.purchase.getString("productType"))) {
            payment.purchase.put("expiryTimeMillis", now + SUBSCRIPTION_PERIOD_MILLIS);
        }
    }

    private JSONObject changeStatus(String appKey, JSONObject body) throws Failure {
        String status = body.optString("status");
        if (!Arrays.asList("VERIFY_COMPLETED", "USER_CLOSE", "ITEM_FETCH_FAIL").contains(status)) {
            throw new Failure(9, "Unknown status: " + status);
        }
        Payment payment = byAccessToken(appKey, body.optString("accessToken"));
        if ("VERIFY_COMPLETED".equals(payment.status)) {
            throw new Failure(5024, "The purchase is already completed.");
        }
        if ("VERIFY_COMPLETED".equals(status) && !"VERIFIED".equals(payment.status)) {
            throw new Failure(1106, "The purchase is not verified.");
        }
        payment.status = status;
        return new JSONObject();
    }

    private JSONObject consume(String appKey, JSONObject body) throws Failure {
        Payment payment = byAccessToken(appKey, body.optString("accessToken"));
        if (!payment.purchase.optString("paymentSeq").equals(body.optString("paymentSeq"))
                || !"VERIFY_COMPLETED".equals(payment.status)) {
            throw new Failure(1106, "The purchase cannot be consumed.");
        }
        if (payment.consumed) {
            throw new Failure(5024, "The purchase is already consumed.");
        }
        payment.consumed = true;
        return new JSONObject();
    }

    private Payment byAccessToken(String appKey, String accessToken) throws Failure {
        for (Payment payment : payments.values()) {
            if (payment.appKey.equals(appKey) && accessToken.equals(payment.purchase.optString("accessToken"))) {
                return payment;
            }
        }
        throw new Failure(1106, "No purchase with this access token.");
    }

    /**
     * Purchases of a user: completed consumables not yet consumed, or the activated ones (verified
     * non-consumables not expired; Google's and Huawei's SDKs complete only consumables, so their
     * subscriptions stay VERIFIED).
     */
    private JSONObject purchases(String appKey, String storeCode, String userKey, boolean activated)
            throws JSONException, Failure {
        if (userKey == null || userKey.isEmpty()) {
            throw new Failure(9, "userKey is required.");
        }
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (Payment payment : payments.values()) {
            JSONObject purchase = payment.purchase;
            boolean consumable = "CONSUMABLE".equals(purchase.getString("productType"));
            boolean mine = payment.appKey.equals(appKey) && userKey.equals(purchase.getString("userId"))
                    && (storeCode == null || payment.storeCode.equalsIgnoreCase(storeCode))
                    && (consumable ? "VERIFY_COMPLETED".equals(payment.status) : isVerified(payment));
            boolean wanted = activated
                    ? !consumable && purchase.optLong("expiryTimeMillis", Long.MAX_VALUE) > now
                    : consumable && !payment.consumed;
            if (mine && wanted) {
                list.put(purchase);
            }
        }
        return new JSONObject().put("purchases", list);
    }

    /** Verified, and completed or not yet (not closed by USER_CLOSE or ITEM_FETCH_FAIL). */
    private static boolean isVerified(Payment payment) {
        return "VERIFIED".equals(payment.status) || "VERIFY_COMPLETED".equals(payment.status);
    }

    private JSONObject subscriptions(String appKey, String userKey, boolean includeExpired)
            throws JSONException, Failure {
        if (userKey == null || userKey.isEmpty()) {
            throw new Failure(9, "userKey is required.");
        }
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (Payment payment : payments.values()) {
            JSONObject purchase = payment.purchase;
            if (payment.appKey.equals(appKey) && userKey.equals(purchase.getString("userId"))
                    && SUBSCRIPTION_TYPES.contains(purchase.getString("productType"))
                    && isVerified(payment)) {
                boolean expired = purchase.getLong("expiryTimeMillis") <= now;
                if (includeExpired || !expired) {
                    list.put(new JSONObject(purchase.toString())
                            .put("referenceStatus", expired ? "EXPIRED" : "ACTIVE"));
                }
            }
        }
        return new JSONObject().put("subscriptions", list);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
