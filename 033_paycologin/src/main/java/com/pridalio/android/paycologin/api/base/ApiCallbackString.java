/*
 * Does the same work as the JSON callback but hands the raw response string to its hooks. Any code
 * other than 200 goes to onFailure with the raw body, network errors included, and no error object
 * is built. Long bodies are logged in chunks when debug is on, and null or blank parameters are
 * dropped.
 */
package com.pridalio.android.paycologin.api.base;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.external.androidquery.callback.AjaxCallback;
import com.pridalio.android.paycologin.external.androidquery.callback.AjaxStatus;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.util.StringUtils;

public abstract class ApiCallbackString extends AjaxCallback<String> {

	private static final String TAG = ApiCallbackString.class.getName();
	public static boolean DEBUG = PaycoLoginConfig.isDebugEnable();
	private static final boolean API_RESPONSE_LOG = true;

	private static final int STATUS_CODE_OK = 200;


	@Override
	public void callback(String url, String json, AjaxStatus status) {
		super.callback(url, json, status);

		if (DEBUG) {
			callbackLog(url, json, status);
		}

		// Unlike the JSON variant, there is no separate network-error branch here.
		if (status.getCode() == STATUS_CODE_OK) {
			onSuccess(json);
		} else {
			onFailure(json);
		}
	}

	private void callbackLog(String url, String json, AjaxStatus status) {
		if (API_RESPONSE_LOG) {
			if (json != null) {
				String str = json;
				// A 6500-character body logs as 3000, 3000, then 500.
				if (str.length() > 3000) {
					Logger.d(TAG, "--------------------------------------------------------------");
					while (str.length() > 3000) {
						String str1 = str.substring(0, 3000);
						Logger.d(TAG, str1);
						str = str.substring(3000);
					}
					Logger.d(TAG, str);
					Logger.d(TAG, "--------------------------------------------------------------");
				} else {
					Logger.d(TAG, str);
				}
			}
		}
	}

	@Override
	public ApiCallbackString param(String key, Object value) {
		// A null value or blank string is never added as a parameter.
		if (value == null) {
			return this;
		}

		if (value instanceof String) {
			if (StringUtils.isBlank(value.toString())) {
				return this;
			}
		}

		super.param(key, value);
		return this;
	}

	public abstract void onSuccess(String result);

	public abstract void onFailure(String result);


}
