/*
 * Singleton runnable started by runQueryFlow once the token fetch is over; it builds the query URL
 * from PushService.settings and starts the request with QueryResponseHandler and QueryErrorHandler
 * as its callbacks.
 */
package com.pridalio.android.pushsdk;

import android.util.Log;

import java.util.concurrent.TimeUnit;

final class TokenQueryRunnable implements Runnable {

	private static final TokenQueryRunnable instance = new TokenQueryRunnable();

	private TokenQueryRunnable() {
	}

	@Override
	public final void run() {

		String token = PushService.settings.getString("token");
		// With no token after the fetch, the query ends at once with ERROR_SYSTEM_FAIL and a null
		// map.
		if ( token == null ) {
			Log.e("PUSH_SDK", new StringBuilder("query,get=").append("fail to get a token in a device").toString());
			PushService.deliverQueryResult(PushSdk.ERROR_SYSTEM_FAIL, null);
			return;
		}

		String url = new StringBuilder().append(PushService.settings.getString(PushSdk.KEY_SERVER_URL))
				.append(String.format("/push/v1.3/appkey/%s/tokens", PushService.settings.getString("appKey")))
				.append("?pushType=").append(PushService.settings.getString(PushSdk.KEY_PUSH_TYPE))
				.append("&token=").append(PushService.urlEncode(PushService.settings.getString("token"))).toString();
		HttpClient client = new HttpClient(url, TimeUnit.SECONDS, PushService.settings.getDouble("timeout"));
		HttpClient.SuccessCallback onSuccess = QueryResponseHandler.getInstance();
		HttpClient.ErrorCallback onFailure = QueryErrorHandler.getInstance();
		HttpClient$1 task = new HttpClient$1(client, onSuccess, onFailure);
		new HttpClient$2(client, task).execute(new Void[0]);
	}

	public static Runnable getInstance() {
		return instance;
	}
}
