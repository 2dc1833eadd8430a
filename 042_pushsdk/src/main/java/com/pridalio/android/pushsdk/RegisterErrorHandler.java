/*
 * Singleton error callback for the register request: it logs the exception and its stack trace,
 * then ends the registration with the code errorCodeOf picks, for example ERROR_NETWORK_FAIL for
 * an IOException.
 */
package com.pridalio.android.pushsdk;

import android.util.Log;

final class RegisterErrorHandler implements HttpClient.ErrorCallback {

	private static final RegisterErrorHandler instance = new RegisterErrorHandler();

	private RegisterErrorHandler() {
	}

	@Override
	public final void onError(Throwable ex) {
		Log.e("PUSH_SDK", new StringBuilder("register,exception,message=")
			.append(ex.getMessage())
			.append(",stacktrace=").append(Log.getStackTraceString(ex)).toString());
		PushService.deliverRegisterResult(PushService.errorCodeOf(ex));
	}

	public static HttpClient.ErrorCallback getInstance() {
		return instance;
	}
}
