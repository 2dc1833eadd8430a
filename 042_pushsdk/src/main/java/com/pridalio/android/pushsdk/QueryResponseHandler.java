/*
 * Singleton success callback for the query request, turning the HTTP response into the code and
 * map passed to deliverQueryResult. A missing body or an unsuccessful status ends the query with
 * ERROR_SERVER_FAIL and a null map.
 */
package com.pridalio.android.pushsdk;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class QueryResponseHandler implements HttpClient.SuccessCallback {

	private static final QueryResponseHandler instance = new QueryResponseHandler();

	private QueryResponseHandler() {
	}

	@Override
	public final void onSuccess(HttpClient.ResponseHeader header, JSONObject responseBody) {
		if ( responseBody == null ) {
			PushService.deliverQueryResult(PushSdk.ERROR_SERVER_FAIL, null);
			return;
		}

		if( !header.isSuccessful ) {
			Log.w("PUSH_SDK", new StringBuilder("query,fail=").append(header.toString()).toString());
			PushService.deliverQueryResult(PushSdk.ERROR_SERVER_FAIL, null);
			return;
		}

		// Only the "token" object of the response is returned; an absent one gives an empty map.
		JSONObject token = responseBody.optJSONObject("token");
		PropertyBag bag = PropertyBag.fromJson(token != null ? token : new JSONObject());
		// The caller receives a HashMap copy, separate from the bag's own values.
		Map properties = new HashMap<String, Object>(bag.values);
		PushService.deliverQueryResult(PushSdk.ERROR_NONE, properties);
	}

	public static HttpClient.SuccessCallback getInstance() {
		return instance;
	}
}
