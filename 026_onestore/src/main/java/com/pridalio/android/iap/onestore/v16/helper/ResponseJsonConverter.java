/*
 * Converts the SDK's Response tree of response, result, products and status into org.json objects
 * and back again. The nested key interfaces supply the names for both directions, so the two stay
 * in step. Writing goes top-down: responseToJson calls resultToJson, which calls productsToJson,
 * which calls statusToJson for each product. Reading mirrors this through parseResponseObject,
 * parseResult, parseProducts and parseStatus. A JSONException is printed and becomes a null
 * return. Nested parts that are absent are skipped when writing and come back as null when
 * reading.
 */
package com.pridalio.android.iap.onestore.v16.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseJsonConverter {

    @Nullable
    public static JSONObject statusToJson(@NonNull Response.Status status) {
        try {
            // putOpt skips a null value, so a null code or message leaves its key out instead of
            // writing JSON null.
            return new JSONObject()
                .putOpt(StatusKeys.code, status.code)
                .putOpt(StatusKeys.message, status.message);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static JSONArray productsToJson(@NonNull List<Response.Product> products) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Response.Product product : products) {
                // Strings, numbers and the boolean go in under the ProductKeys names. putOpt
                // throws JSONException for a NaN or infinite price.
                JSONObject jsonObject = new JSONObject()
                    .putOpt(ProductKeys.appId, product.appid)
                    .putOpt(ProductKeys.id, product.id)
                    .putOpt(ProductKeys.name, product.name)
                    .putOpt(ProductKeys.type, product.type)
                    .putOpt(ProductKeys.kind, product.kind)
                    .putOpt(ProductKeys.validity, product.validity)
                    .putOpt(ProductKeys.price, product.price)
                    .putOpt(ProductKeys.startDate, product.startDate)
                    .putOpt(ProductKeys.endDate, product.endDate)
                    .putOpt(ProductKeys.purchasability, product.purchasability);

                // Status is nested only when present, and if statusToJson returns null, putOpt
                // leaves the key out as well.
                if (product.status != null) {
                    jsonObject.putOpt(ProductKeys.status, statusToJson(product.status));
                }

                jsonArray.put(jsonObject);
            }

            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
            // One failing product throws away the whole array, not just that entry, and the caller
            // gets null.
            return null;
        }
    }

    @Nullable
    public static JSONObject resultToJson(@NonNull Response.Result result) {
        try {
            JSONObject jsonObject = new JSONObject()
                .putOpt(ResultKeys.code, result.code)
                .putOpt(ResultKeys.message, result.message)
                .putOpt(ResultKeys.count, result.count)
                .putOpt(ResultKeys.txid, result.txid)
                .putOpt(ResultKeys.receipt, result.receipt);

            // A null list and an empty list both leave out the "product" key, so after a round
            // trip either one reads back as null.
            if (result.product != null && !result.product.isEmpty()) {
                jsonObject.putOpt(ResultKeys.product, productsToJson(result.product));
            }

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static JSONObject responseToJson(@NonNull Response response) {
        try {
            JSONObject jsonObject = new JSONObject()
                .putOpt(ResponseKeys.apiVersion, response.api_version)
                .putOpt(ResponseKeys.identifier, response.identifier)
                .putOpt(ResponseKeys.method, response.method);

            if (response.result != null) {
                // The result is nested only when present, and a null from resultToJson is dropped
                // by putOpt.
                jsonObject.putOpt(ResponseKeys.result, resultToJson(response.result));
            }

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static String responseToString(@NonNull Response response) {
        final JSONObject jsonObject = responseToJson(response);
        // Null comes back whenever responseToJson failed with a JSONException.
        return (jsonObject != null ? jsonObject.toString() : null);
    }

    @Nullable
    public static Response parseResponse(@NonNull String responseJson) {
        Response response = null;
        try {
            // Malformed text makes the JSONObject constructor throw, and the catch turns that into
            // a null response.
            JSONObject json = new JSONObject(responseJson);
            response = parseResponseObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Nullable
    private static Response parseResponseObject(@NonNull JSONObject json) {
        Response response = null;
        try {
            // optString returns an empty string for an absent key, so missing top-level fields
            // become "" rather than null.
            String apiVersion = json.optString(ResponseKeys.apiVersion);
            String identifier = json.optString(ResponseKeys.identifier);
            String method = json.optString(ResponseKeys.method);
            // optJSONObject gives null when "result" is missing or is not an object, and
            // parseResult then returns a null result.
            Response.Result result = parseResult(json.optJSONObject(ResponseKeys.result));

            response = new Response(apiVersion, identifier, method, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Nullable
    private static Response.Result parseResult(@Nullable JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        String code = json.optString(ResultKeys.code);
        String message = json.optString(ResultKeys.message);
        String txid = json.optString(ResultKeys.txid);
        String receipt = json.optString(ResultKeys.receipt);
        // optInt gives 0 when "count" is absent or cannot be read as an int.
        int count = json.optInt(ResultKeys.count);
        List<Response.Product> products = parseProducts(json.optJSONArray(ResultKeys.product));

        return new Response.Result(code, message, txid, receipt, count, products);
    }

    @Nullable
    private static List<Response.Product> parseProducts(@Nullable JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        List<Response.Product> products = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            // Each element must be a JSON object. Any other element makes the cast throw
            // ClassCastException, which the JSONException handlers do not catch.
            JSONObject jsonObject = (JSONObject) jsonArray.get(index);
            String appId = jsonObject.optString(ProductKeys.appId);
            String id = jsonObject.optString(ProductKeys.id);
            String name = jsonObject.optString(ProductKeys.name);
            // An absent price reads as NaN, an absent flag as false and an absent validity as 0,
            // so a parsed product is not always fit to write back through productsToJson.
            double price = jsonObject.optDouble(ProductKeys.price);
            String kind = jsonObject.optString(ProductKeys.kind);
            String type = jsonObject.optString(ProductKeys.type);
            boolean purchasability = jsonObject.optBoolean(ProductKeys.purchasability);
            int validity = jsonObject.optInt(ProductKeys.validity);
            String startDate = jsonObject.optString(ProductKeys.startDate);
            String endDate = jsonObject.optString(ProductKeys.endDate);
            Response.Status status = parseStatus(jsonObject.optJSONObject(ProductKeys.status));

            // Product has no all-field constructor in use here, so its public fields are assigned
            // one by one after the no-arg construction.
            Response.Product product = new Response.Product();
            product.appid = appId;
            product.id = id;
            product.name = name;
            product.type = type;
            product.kind = kind;
            product.validity = validity;
            product.price = price;
            product.startDate = startDate;
            product.endDate = endDate;
            product.purchasability = purchasability;
            product.status = status;

            products.add(product);
        }

        return products;
    }

    @Nullable
    private static Response.Status parseStatus(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }

        return new Response.Status(json.optString(StatusKeys.code), json.optString(StatusKeys.message));
    }

    /**
     * Keys shared by the writers and readers above; changing a key here changes both directions.
     * Interface fields are implicitly public, static and final.
     */
    interface ResponseKeys {
        String apiVersion = "api_version";
        String identifier = "identifier";
        String method = "method";
        String result = "result";
    }

    interface ResultKeys {
        String code = "code";
        String message = "message";
        String count = "count";
        String product = "product";
        String txid = "txid";
        String receipt = "receipt";
    }

    interface ProductKeys {
        /**
         * The JSON key is lower-case "appid", while the Java constant is appId.
         */
        String appId = "appid";
        String id = "id";
        String name = "name";
        String type = "type";
        String kind = "kind";
        String validity = "validity";
        String price = "price";
        String startDate = "startDate";
        String endDate = "endDate";
        String purchasability = "purchasability";
        String status = "status";
    }

    interface StatusKeys {
        String code = "code";
        String message = "message";
    }
}
