/*
 * Turns store SDK product data and manifest meta-data into the values the IAP layer uses. It maps
 * product types, builds IapProductDetails with fixed KRW pricing, reads the plugin mode and app id
 * from the application's meta-data, and assembles a OneStoreClient.Purchase. All members are
 * static and share no mutable state. Both meta-data readers go through readMetaData, which yields
 * null when the package info or bundle is missing, and each caller then decides whether null is
 * acceptable.
 */
package com.pridalio.android.iap.onestore.v16.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valralio.client.exception.InvalidMetadataException;
import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.onestore.OneStoreClient;

import java.text.NumberFormat;
import java.util.Currency;

import org.json.JSONObject;

public final class IapHelper2 {

    private static final String TAG = "OneStoreIapHelper";

    /**
     * Scale from whole price units to micros, so a price of 1200.0 becomes 1,200,000,000.
     */
    private static final long MICROS_PER_UNIT = 1000000L;

    private static final String CURRENCY_CODE = "KRW";

    @NonNull
    public static String toProductType(@NonNull final String productType) {
        // Only the exact, case-sensitive string "CONSUMABLE" is accepted and any other type
        // throws. A null argument makes the string switch throw NullPointerException.
        switch (productType) {
            case "CONSUMABLE":
                return "one-time";
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    public static boolean isPromoPurchase(@NonNull IapPurchase purchase) {
        // Calling equalsIgnoreCase on the constant means a null purchase type yields false instead
        // of throwing, and "PROMO" or "promo" also match.
        return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
    }

    @NonNull
    public static IapProductDetails toProductDetails(@NonNull IapProduct iapProduct, @NonNull Response.Product product) {
        // The one response price feeds three fields: the float price, the truncated micros and the
        // formatted string, all under the fixed currency code.
        return new IapProductDetails.Builder(iapProduct)
                .setProductId(product.id)
                .setProductTitle(product.name)
                .setPrice(product.price.floatValue())
                .setPriceAmountMicros(toPriceAmountMicros(product.price))
                .setPriceCurrencyCode(CURRENCY_CODE)
                .setLocalizedPrice(formatPrice(product.price))
                .build();
    }

    @NonNull
    private static String formatPrice(final double price) {
        final Currency currency = Currency.getInstance(CURRENCY_CODE);
        if (currency == null) {
            return String.valueOf(price);
        }
        // The currency instance follows the device's default locale for symbol placement and
        // grouping, and only the currency itself is overridden.
        final NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(5);
        nf.setCurrency(currency);
        return nf.format(price);
    }

    private static long toPriceAmountMicros(final double price) {
        // The cast truncates toward zero, so 1500.5 becomes 1,500,500,000 and any fraction of a
        // micro is dropped.
        return (long)(price * MICROS_PER_UNIT);
    }

    @Nullable
    private static String readMetaData(Context context, String key) {
        // Config 값을 가져옴
        ApplicationInfo ai = null;
        try {
            // If the package is not found, the exception is swallowed and ai stays null, which
            // makes the method return null.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {}

        // Null comes back when the application info, its meta-data bundle or the key is absent.
        return (ai != null && ai.metaData != null ? ai.metaData.getString(key) : null);
    }

    @NonNull
    public static String getPluginMode(@NonNull Context context) {
        final String pluginMode = readMetaData(context, "iap:plugin_mode");

        final String retMode;

        // "development" in any case selects development mode, and null, empty or "release" in any
        // case selects release. For example, "Release" gives "release", while "debug" throws
        // InvalidMetadataException.
        if ("development".equalsIgnoreCase(pluginMode)) {
            retMode = "development";
        } else if (TextUtils.isEmpty(pluginMode) || "release".equalsIgnoreCase(pluginMode)) {
            retMode = "release";
        } else {
            throw new InvalidMetadataException("metadata is invalid. iap:plugin_mode must be not set(release mode) or set to [development] or [release]");
        }

        IapLog.d(TAG, "IapPlugin is " + retMode + " mode.");

        return retMode;
    }

    @NonNull
    public static String getAppId(@NonNull Context context) {
        final String appId = readMetaData(context, "iap:app_id");

        // The id is logged before the check, so a missing id shows up in the log as "null" just
        // before the throw.
        IapLog.d(TAG, "OneStore v16 App ID is " + appId + ".");

        // Only null is rejected, so an empty string in the meta-data is returned as the app id.
        if (appId == null) {
            throw new InvalidMetadataException("metadata is invalid. check iap:appId value.");
        }
        return appId;
    }

    @NonNull
    public static OneStoreClient.Purchase newRequestBuilder(
        @NonNull String apiVersion,
        @NonNull String identifier,
        @NonNull String method,
        @Nullable JSONObject params) {

        // The Purchase is built and returned at once, and the nullable params go straight through
        // as purchase data.
        return OneStoreClient.Purchase.builder()
            .setProductId(apiVersion)
            .setTransactionId(identifier)
            .setReceipt(method)
            .setPurchaseData(params)
            .build();
    }

}
