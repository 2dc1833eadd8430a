/*
 * Turns provision token info into a terms page URL string, choosing the third-party terms page or
 * the first-party one by the token's third-party flag.
 */
package com.pridalio.android.paycologin.env;

import androidx.annotation.Nullable;

import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.user.ProvisionTokenInfo;

public class UrlMakeHelper {
	private static final String TAG = UrlMakeHelper.class.getSimpleName();

	public static String getTermsUrl(@Nullable ProvisionTokenInfo provisionTokenInfo, String locale) {
		// A null info is logged and gives null instead of a URL, so callers must check the result.
		if (provisionTokenInfo == null) {
			Logger.e(TAG, "provisionTokenInfo null");
			return null;
		}

		String rawUrl;
		if (provisionTokenInfo.is3rdParty()) {

			rawUrl = UrlManager.getTermsUrl(provisionTokenInfo.getProvisionToken(), locale).toString();
		} else {
			rawUrl = UrlManager.getTermsFirstPartyUrl(provisionTokenInfo.getProvisionToken(), locale).toString();
		}

		return rawUrl;
	}
}
