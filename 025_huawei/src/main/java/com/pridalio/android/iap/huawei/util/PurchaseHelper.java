package com.pridalio.android.iap.huawei.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.iap.entity.ProductInfo;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.huawei.billing.Purchase;
import com.pridalio.android.iap.huawei.model.PaymentProduct;
import com.pridalio.android.iap.huawei.payload.DeveloperPayload;
import com.pridalio.android.iap.util.IapHelper;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/**
 * Conversions between Huawei billing objects and SDK model objects.
 */
public final class PurchaseHelper {

    /**
     * Returns the Huawei product type according to the given value.
     *
     * @param productType product type name
     * @return {@code 0} for in-app products, {@code 2} for auto-renewable subscriptions
     * @throws IllegalArgumentException if the type cannot be mapped
     */
    public static int toProductType(@NonNull String productType) {
        // A switch on a String throws NullPointerException for null. Matching is exact and
        // case-sensitive.
        switch (productType) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return 0;
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return 2;
            default:
                // Any name not listed, including an empty string, fails here instead of defaulting
                // to a type.
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    /**
     * Creates {@link IapProductDetails}.
     *
     * @param product base product
     * @param productInfo product info
     * @return {@link IapProductDetails}
     */
    @NonNull
    public static IapProductDetails toProductDetails(@NonNull final IapProduct product,
            @NonNull final ProductInfo productInfo) {
        // The price is set in three forms: a float from micros, raw micros, and Huawei's localized
        // price string as given.
        return new IapProductDetails.Builder(product)
                .setProductId(productInfo.getProductId())
                .setProductTitle(productInfo.getProductName())
                .setProductDescription(productInfo.getProductDesc())
                .setPrice(IapHelper.priceFloatValueOfMicros(productInfo.getMicrosPrice()))
                .setPriceAmountMicros(productInfo.getMicrosPrice())
                .setPriceCurrencyCode(productInfo.getCurrency())
                .setLocalizedPrice(productInfo.getPrice())
                .build();
    }

    /**
     * Determines whether the purchase state is PURCHASED state.
     *
     * @param purchase purchases
     * @return {@code true} if it is purchased.
     */
    public static boolean isPurchased(@NonNull final Purchase purchase) {
        // 0 is the purchased state
        return purchase.getPurchaseState() == 0;
    }

    /**
     * Creates {@link PaymentProduct}.
     *
     * @param developerPayload value the purchase's developer payload is verified against
     * @param productType product type
     * @param purchase purchases
     * @return Returns {@link PaymentProduct}, or {@code null} if the
     *         verification of developer payload is failed.
     * @throws NoSuchAlgorithmException no such algorithm
     * @throws JSONException json exception in constructor
     */
    @Nullable
    public static PaymentProduct toPaymentProduct(@NonNull final String developerPayload,
            @NonNull final String productType, @NonNull final Purchase purchase)
            throws JSONException, NoSuchAlgorithmException {
        // A purchase with no developer payload returns null, the same as a failed verification.
        final String devPayload = purchase.getDeveloperPayload();
        if (devPayload == null) {
            return null;
        }

        // Unlike DeveloperPayloadUtil.parseDeveloperPayload, this does not catch
        // IllegalArgumentException, so it reaches the caller as an unchecked exception.
        final DeveloperPayload payload = new DeveloperPayload(devPayload);
        // A purchase whose payload does not verify against the given value returns null rather
        // than throwing.
        if (!payload.matchesAppKey(developerPayload)) {
            return null;
        }

        // build() still checks the product ID and the payment sequence. An empty value from the
        // purchase or payload stops the build here instead of returning null.
        return PaymentProduct.builder()
                .setProductType(productType)
                .setProductId(purchase.getProductId())
                .setPaymentSequence(payload.getPaymentSeq())
                .build();
    }


}
