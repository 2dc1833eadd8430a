/*
 * Turns an asynchronous JSON HTTP response into one of two abstract hooks that subclasses
 * implement. Status 200 goes to onSuccess wrapped in an ApiResult, a network error goes to
 * onFailure with the network error, and every other code goes to onFailure with a generic error.
 * In debug mode the body is logged before dispatch. Request parameters whose value is null or a
 * blank string are dropped before they reach the request.
 */
package com.pridalio.android.paycologin.api.base;

import android.app.Activity;

import com.pridalio.android.paycologin.Errors;
import com.pridalio.android.paycologin.PaycoLoginError;
import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.external.androidquery.callback.AjaxCallback;
import com.pridalio.android.paycologin.external.androidquery.callback.AjaxStatus;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.util.AuthLocaleUtils;
import com.pridalio.android.paycologin.util.StringUtils;

import org.json.JSONObject;

public abstract class ApiCallback extends AjaxCallback<JSONObject> {

	private static final String TAG = ApiCallback.class.getName();
	/**
	 * Public and non-final, so changing it at runtime switches response logging for every
	 * instance.
	 */
	public static boolean DEBUG = PaycoLoginConfig.isDebugEnable();
	private static final boolean API_RESPONSE_LOG = true;

	private static final int STATUS_CODE_OK = 200;

	private Activity activity;

	@Override
	public void callback(String url, JSONObject json, AjaxStatus status) {
		// The base class handling runs before logging and before either hook is called.
		super.callback(url, json, status);

		if (DEBUG) {
			callbackLog(url, json, status);
		}

		// Only an exact 200 counts as success, so a 201 or 204 falls through to the generic
		// failure branch.
		if (status.getCode() == STATUS_CODE_OK) {
			onSuccess(new ApiResult(json));
		} else if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
			onFailure(json, new PaycoLoginError(Errors.ERROR_NETWORK));
		} else {
			PaycoLoginError pe = new PaycoLoginError();
			// The localized failure message is set only if setActivity was called first; otherwise
			// the error carries no display message.
			if (getActivity() != null) {
				pe.setDisplayMessage(AuthLocaleUtils.getStringLocaleLang(activity, PaycoLoginConfig.getLangType(), R.string.com_pridalio_android_paycologin_auth_fail_msg));
			}
			onFailure(json, pe);
		}
	}

	private void callbackLog(String url, JSONObject json, AjaxStatus status) {
		if (API_RESPONSE_LOG) {
			if (json != null) {
				String str = json.toString();
				// Long bodies are logged in 3000-character pieces between separator lines, e.g.
				// 7000 characters log as 3000, 3000, then 1000.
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
	public ApiCallback param(String key, Object value) {
		// Skipping null and blank values keeps them out of the request, and returning this keeps
		// call chaining working either way.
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

	public abstract void onSuccess(ApiResult result);

	public abstract void onFailure(JSONObject json, PaycoLoginError e);

	private Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
