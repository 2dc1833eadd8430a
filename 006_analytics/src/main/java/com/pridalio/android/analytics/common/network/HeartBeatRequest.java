/*
 * Posts a heartbeat RequestData as raw JSON and logs the server's status. It reuses the parent's
 * fields and connection setup, but does not read the response body. It does not touch
 * SqlRequestQueue, and it does not throw on a non-200 status. Only exceptions raised while
 * connecting, writing or querying the status are logged and rethrown.
 */
package com.pridalio.android.analytics.common.network;

import com.pridalio.android.analytics.common.utils.JsonUtils;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HeartBeatRequest extends AFlatHttpsRequest {
	private static final String TAG = "HeartBeatRequest";

	public HeartBeatRequest(RequestData data, String url) {
		// Passing false means the body is written as raw JSON, not URL-encoded.
		super(data, url, false);
	}

	@Override
	public void close() {
		if (mConnection != null) {
			mConnection.disconnect();
		}
		mConnection = null;
		mUrl = null;
	}

	/**
	 * Returns an empty string on success, because the response body is never read into builder.
	 */
	public String request() throws Exception {
		StringBuilder builder = new StringBuilder();

		try {
			URL url = new URL(mUrl);
			if (url.getProtocol().equals("https")) {
				// Unlike the parent, this installs the TLS socket factory only for https URLs.
				trustAllHosts();

				// https
				mHttpsUrlConnection = (HttpsURLConnection) url.openConnection();
				mHttpsUrlConnection
						.setHostnameVerifier(AFlatHttpsRequest.hostnameVerifier);
				mConnection = mHttpsUrlConnection;
			} else {
				mConnection = (HttpURLConnection) url.openConnection();
			}

			mConnection.setConnectTimeout(10000);
			mConnection.setReadTimeout(10000);
			mConnection.setRequestMethod("POST");
			mConnection.setRequestProperty("Content-Type", "application/json");
			mConnection.setRequestProperty("Accept", "application/json");

			// Streams
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);

			mConnection.connect();

			// 데이터 보내기
			OutputStream os = mConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			// With the constructor above this flag is false, so the raw JSON branch runs.
			if (mUseUrlEncoding) {
				writer.write(StringUtil.urlEncode(mRequestData.getJsonData()));
			} else {
				writer.write(mRequestData.getJsonData());
			}
			writer.flush();
			writer.close();
			os.close();

			Tracer.debug(TAG, String.format("heartbeat client request (%d)\n",
					this.mRequestData.getId())
					+ JsonUtils.getPrettyJson(this.mRequestData.getJsonData()));

			// The arguments are evaluated even when debug output is off. getResponseCode here is
			// the only call that reads the server's reply before the finally block disconnects.
			Tracer.debug(
					TAG,
					String.format("heartbeat server response (%d) - %d %s %s",
							this.mRequestData.getId(),
							this.mConnection.getResponseCode(),
							this.mConnection.getResponseMessage(), this.mUrl));

		} catch (Exception e) {
			// A non-200 status reaches this point without an exception, so callers see success.
			Tracer.error(TAG, e.getMessage());
			throw e;
		} finally {
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
		return builder.toString();
	}
}
