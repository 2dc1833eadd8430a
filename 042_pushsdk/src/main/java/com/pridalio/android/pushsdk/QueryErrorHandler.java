/*
 * Singleton error callback for the query request: it logs the exception with its stack trace, then
 * ends the query with the code errorCodeOf maps it to and no result map.
 */
package com.pridalio.android.pushsdk;

import android.util.Log;

final class QueryErrorHandler implements HttpClient.ErrorCallback {

	private static final QueryErrorHandler instance = new QueryErrorHandler();

	private QueryErrorHandler() {
	}

	@Override
	public final void onError(Throwable ex) {
		Log.e("PUSH_SDK", new StringBuilder("query,exception,message=")
				.append(ex.getMessage())
				.append(",stacktrace=").append(Log.getStackTraceString(ex)).toString());
		PushService.deliverQueryResult(PushService.errorCodeOf(ex), null);
	}

	public static HttpClient.ErrorCallback getInstance() {
		return instance;
	}
}
