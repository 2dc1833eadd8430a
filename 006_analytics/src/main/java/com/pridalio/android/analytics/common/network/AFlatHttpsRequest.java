/*
 * Sends one RequestData's JSON as an HTTP POST and returns the response body. request() installs a
 * default TLS socket factory, opens an https or plain connection depending on the URL's scheme,
 * then writes the body, either URL-encoded or raw. On status 200 it reads the reply and deletes
 * the matching row from SqlRequestQueue. Any other status is logged and turned into an exception.
 * The connection is disconnected in every case before request() returns.
 */
package com.pridalio.android.analytics.common.network;

import android.annotation.SuppressLint;

import com.pridalio.android.analytics.common.SqlRequestQueue;
import com.pridalio.android.analytics.common.interfaces.IRequest;
import com.pridalio.android.analytics.common.utils.JsonUtils;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

@SuppressLint("TrulyRandom")
public class AFlatHttpsRequest implements IRequest {
	private static final String TAG = "AFlatHttpsRequest";
	RequestData mRequestData;
	HttpsURLConnection mHttpsUrlConnection;
	/**
	 * Holds the active connection for either scheme; mHttpsUrlConnection is set only when the URL
	 * is https.
	 */
	HttpURLConnection mConnection;
	String mUrl;
	boolean mUseUrlEncoding;

	/**
	 * This constructor turns URL-encoding of the body on.
	 */
	public AFlatHttpsRequest(RequestData data, String url) {
		this.mRequestData = data;
		mUrl = url;
		mUseUrlEncoding = true;
	}

	public AFlatHttpsRequest(RequestData data, String url, boolean useEncoding) {
		this.mRequestData = data;
		mUrl = url;
		mUseUrlEncoding = useEncoding;
	}

	public String request() throws Exception {

		StringBuilder builder = new StringBuilder();
		try {
			URL url = new URL(mUrl);

			// Runs for http URLs too, and replaces the process-wide default socket factory on
			// every call.
			trustAllHosts();
			if (url.getProtocol().equals("https")) {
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
			mConnection.setDoInput(true);
			mConnection.setDoOutput(true);

			mConnection.connect();

			// Streams
			OutputStream os = mConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			if (mUseUrlEncoding) {
				// The encoded text is still sent with Content-Type application/json.
				writer.write(StringUtil.urlEncode(mRequestData.getJsonData()));
			} else {
				writer.write(mRequestData.getJsonData());
			}
			writer.flush();
			writer.close();
			os.close();

			// Only a 200 reply removes the request from SqlRequestQueue. Any other status leaves
			// its row in the queue.
			if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(mConnection.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line + '\n');
				}
				reader.close();

				if (this.mRequestData != null) {
					SqlRequestQueue.getInstance()
							.deleteRequest(this.mRequestData);
				}
			}

			Tracer.debug(TAG, String.format("client request (%d)\n",
					this.mRequestData.getId())
					+ JsonUtils.getPrettyJson(this.mRequestData.getJsonData()));
			Tracer.debug(TAG, String.format("server response (%d) : ",
					this.mRequestData.getId())
					+ mConnection.getResponseCode()
					+ " "
					+ mConnection.getResponseMessage() + "  " + this.mUrl
					+ "\n");

			// For example, a 500 reply throws a message-less Exception here. The catch below logs
			// it and rethrows it, and the queued row is kept.
			if (mConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception();
			}

		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			throw e;
		} finally {
			// This disconnect runs on both success and failure, but mConnection is left non-null.
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}

		return builder.toString();
	}

	/**
	 * Clears mUrl, so a later request() on this instance fails when new URL(null) throws
	 * MalformedURLException.
	 */
	public void close() {
		if (mConnection != null) {
			mConnection.disconnect();
		}
		mConnection = null;

		this.mUrl = null;
	}

	@SuppressLint("TrulyRandom")
	protected static void trustAllHosts() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// null trust managers: the platform's default ones validate the server certificate chain
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
		}
	}

	/**
	 * Captured once at class load from the platform default verifier and shared by every instance.
	 */
	static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

}
