/*
 * Converts Amazon Appstore product data into the library's product details, and most of the work
 * is parsing localized price strings. splitPrice cuts the price into symbol and amount, and
 * parsePrice reads the amount with the number format of the marketplace's locale. getCurrencyCode
 * maps the symbol to a currency code, and toMicros scales the amount. Two lookup tables filled in
 * the static block drive this. An unsupported product type, marketplace or price layout raises
 * IllegalArgumentException, while an unlisted symbol falls back to "UNKNOWN".
 */
package com.pridalio.android.iap.amazon.util;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.amazon.AmazonIapClient;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class AmazonIapUtils {
    private static final Map<String, String> currencyCodesBySymbol;
    private static final Map<String, Locale> localeByMarketplace;
    private static final long microsPerUnit = 1000000;
    /**
     * Reported as the currency code when the price symbol is not in the symbol table.
     */
    private static final String unknownCurrencyCode = "UNKNOWN";

    @NonNull
    public static String toProductType(@NonNull String productType) {
        // Only "CONSUMABLE" is mapped, and the match is case-sensitive. Any other value throws.
        switch (productType) {
            case "CONSUMABLE":
                return "consumable";
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    @NonNull
    public static IapProductDetails toProductDetails(@NonNull IapProduct iapProduct, @NonNull Product playstoreProduct, @NonNull String marketplace) {
        String localizedPrice = playstoreProduct.getPrice();
        // The marketplace must be a key of the locale table, in upper case as toMarketplace
        // produces, or parsing throws.
        Pair<String, Double> price = splitPrice(localizedPrice, marketplace);
        String currencyCode = getCurrencyCode((String) price.first);
        Double priceDecimal = (Double) price.second;
        // The price is stored twice: as a float, which can lose precision, and as micros computed
        // from the full double.
        return new IapProductDetails.Builder(iapProduct).setProductId(playstoreProduct.getSku()).setProductTitle(playstoreProduct.getTitle()).setPrice(priceDecimal.floatValue()).setPriceAmountMicros(toMicros(priceDecimal.doubleValue())).setPriceCurrencyCode(currencyCode == null ? unknownCurrencyCode : currencyCode).setLocalizedPrice(localizedPrice).build();
    }

    private static boolean matchesPattern(@NonNull String pattern, @NonNull String target) {
        return Pattern.matches(pattern, target);
    }

    @NonNull
    private static List<String> findAllMatches(@NonNull String regex, @NonNull String target) {
        List<String> result = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(target);
        // Each find resumes where the last match ended, so the parts come back in left-to-right
        // order.
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result;
    }

    @NonNull
    static Locale getLocale(@NonNull String marketplace) {
        Locale result = localeByMarketplace.get(marketplace);
        if (result != null) {
            return result;
        }
        throw new IllegalArgumentException("Not supported marketplace [" + marketplace + "]");
    }

    @VisibleForTesting
    @NonNull
    static Double parsePrice(@NonNull String raw, @NonNull String marketplace) {
        // Separators follow the locale. For example, "1,99" parses to 1.99 under de-DE but to 199
        // under en-US, where the comma groups thousands.
        NumberFormat format = NumberFormat.getNumberInstance(getLocale(marketplace));
        try {
            return Double.valueOf(format.parse(raw).doubleValue());
        } catch (NullPointerException | ParseException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Not supported price type [" + raw + ", " + marketplace + "]");
        }
    }

    private static String normalizePriceText(@NonNull String priceText) {
        // trim() leaves non-breaking spaces in place, and some locales group digits with them, so
        // they are stripped separately, inside the number as well.
        return priceText.trim().replaceAll("\u00a0", "");
    }

    // Splits a localized price such as "€1.00" or "1.00€" into its currency symbol and amount.
    @VisibleForTesting
    @NonNull
    static Pair<String, Double> splitPrice(@NonNull String value, @NonNull String marketplace) {
        String priceText = value.trim();
        // Symbol-first layout: a run of non-digits, then digit groups joined by '.', ',',
        // whitespace or a non-breaking space.
        if (matchesPattern("\\D+\\d+([.,\\s\u00a0]\\d+)*$", priceText)) {
            // The symbol part comes first and the amount second. For example, "US$1.99" yields
            // ["US$", "1.99"], so the symbol is "US$" and maps to USD.
            List<String> priceTexts = findAllMatches("(\\D+)|(\\d+(?:[.,\\s\u00a0]\\d+)*)", priceText);
            return new Pair<>(normalizePriceText(priceTexts.get(0)), parsePrice(normalizePriceText(priceTexts.get(1)), marketplace));
        } else if (matchesPattern("^\\d+([.,\\s\u00a0]\\d+)*\\D+$", priceText)) {
            List<String> priceTexts = findAllMatches("(\\d+(?:[.,\\s\u00a0]\\d+)*)|(\\D+)", priceText);
            // The indices are swapped relative to the branch above because here the amount was
            // matched first.
            return new Pair<>(normalizePriceText(priceTexts.get(1)), parsePrice(normalizePriceText(priceTexts.get(0)), marketplace));
        } else {
            throw new IllegalArgumentException("Price format must be \"\u20ac1.00\" or \"1.00\u20ac\" [" + priceText + "]");
        }
    }

    @Nullable
    @VisibleForTesting
    static String getCurrencyCode(@Nullable String currencySymbol) {
        // The lookup needs an exact match on the trimmed symbol. A null or unlisted symbol gives
        // null, which toProductDetails replaces with "UNKNOWN".
        return currencyCodesBySymbol.get(currencySymbol);
    }

    @VisibleForTesting
    static long toMicros(double amount) {
        // The cast truncates toward zero instead of rounding, so any fraction below one micro is
        // dropped. For example, 1.5 becomes 1500000.
        return (long) (1000000.0d * amount);
    }

    public static boolean isSandboxMode() {
        return PurchasingService.IS_SANDBOX_MODE;
    }

    @NonNull
    public static AmazonIapClient.Purchase createPurchase(@NonNull String userId, @NonNull String marketplace, @NonNull String productId, @NonNull String receiptId, @NonNull JSONObject purchaseData) {
        // Passes its five arguments to the Purchase builder in a single chain.
        return AmazonIapClient.Purchase.builder().setUserId(userId).setMarketplace(marketplace).setProductId(productId).setReceiptId(receiptId).setPurchaseData(purchaseData).build();
    }

    /**
     * The marketplace as the locale map keys it: the two-letter code in upper case.
     */
    @NonNull
    public static String toMarketplace(@NonNull String marketplace) {
        // Locale.US keeps the case mapping fixed whatever the device language is, so "in" always
        // becomes "IN".
        return marketplace.toUpperCase(Locale.US);
    }

    static {
        // Several symbols share one code, such as "$" and "US$" for USD and "CA$" and "CDN$" for
        // CAD. A bare "$" is always read as USD, whatever the marketplace.
        HashMap<String, String> currencyCodes = new HashMap<>();
        currencyCodes.put("$", "USD");
        currencyCodes.put("US$", "USD");
        currencyCodes.put("CA$", "CAD");
        currencyCodes.put("CDN$", "CAD");
        currencyCodes.put("R$", "BRL");
        currencyCodes.put("MX$", "MXN");
        currencyCodes.put("MEX$", "MXN");
        currencyCodes.put("\uffe1", "GBP");
        currencyCodes.put("\u00a3", "GBP");
        currencyCodes.put("\u20ac", "EUR");
        currencyCodes.put("\u20b9", "INR");
        currencyCodes.put("\uffe5", "JPY");
        currencyCodes.put("\u00a5", "JPY");
        currencyCodes.put("JP\u00a5", "JPY");
        currencyCodes.put("A$", "AUD");
        currencyCodes.put("AU$", "AUD");
        currencyCodesBySymbol = currencyCodes;
        // Keys are the upper-case codes from toMarketplace. A marketplace missing here makes
        // getLocale throw, so each supported marketplace needs an entry.
        HashMap<String, Locale> locales = new HashMap<>();
        locales.put("US", new Locale("en", "US"));
        locales.put("CA", new Locale("en", "CA"));
        locales.put("BR", new Locale("pt", "BR"));
        locales.put("MX", new Locale("es", "MX"));
        locales.put("GB", new Locale("en", "GB"));
        locales.put("DE", new Locale("de", "DE"));
        locales.put("ES", new Locale("es", "ES"));
        locales.put("FR", new Locale("fr", "FR"));
        locales.put("IT", new Locale("it", "IT"));
        locales.put("IN", new Locale("hi", "IN"));
        locales.put("JP", new Locale("ja", "JP"));
        locales.put("AU", new Locale("en", "AU"));
        localeByMarketplace = locales;
    }
}
