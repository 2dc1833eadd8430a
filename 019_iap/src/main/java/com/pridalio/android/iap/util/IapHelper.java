/*
 * Static helpers for in-app purchase handling: classify a product by comparing its product type
 * string case-insensitively, convert a price in micros to a float, and pick a country code through
 * a chain of fallbacks.
 */
package com.pridalio.android.iap.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class IapHelper {

	private static final long MICROS_PER_UNIT = 1_000_000L;

	public static boolean isConsumable(@NonNull IapProduct product) {
		return "CONSUMABLE".equalsIgnoreCase(product.getProductType());
	}

	public static boolean isAutoRenewable(@NonNull IapProduct product) {
		return "AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
	}

	public static boolean isConsumableAutoRenewable(@NonNull IapProduct product) {
		return "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
	}

	/**
	 * Dividing by one million at six decimal places is always exact for a long, so the rounding
	 * mode never applies; 1990000 micros gives 1.99 before narrowing to float.
	 */
	public static float priceFloatValueOfMicros(long priceAmountMicros) {
		return BigDecimal.valueOf(priceAmountMicros)
				.divide(BigDecimal.valueOf(MICROS_PER_UNIT), 6, RoundingMode.HALF_EVEN)
				.floatValue();
	}

	@NonNull
	public static String getCountryCode(@NonNull Context context) {
		// The SIM country is tried first, then the locale country, and "ZZ" is used when both come
		// back empty.
		String code = TelephonyInfo.getSimCountryIso(context);
		if (TextUtils.isEmpty(code)) {
			code = LocaleUtil.getCountry();
		}
		if (TextUtil.isEmpty(code)) {
			code = "ZZ";
		}
		return code;
	}
}
