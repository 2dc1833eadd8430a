/*
 * Posts a JSON array of log entries to a fixed URL and acts on the server's per-entry results.
 * send first prepares a transport, either a reused AndroidHttpClient on SDK 8 and below or a fresh
 * HttpURLConnection or HttpsURLConnection chosen by the URL scheme. sendByHttps then writes the
 * body, reads the reply and matches each result to the entry at the same index. Failed entries, or
 * every entry when no reply body arrives, are appended to the local file through saveLog unless
 * their logType is NETWORKINSIGHTS. close schedules a CloseTask on a daemon timer, and the
 * closeRequested flag keeps scheduled tasks from disposing more than once.
 */
package com.pridalio.android.logncrash.internal;

import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpsConnector implements Connector {

	private final String url;
	/**
	 * Package-visible so CloseTask can flip it with compareAndSet; once true, close schedules
	 * nothing more.
	 */
	AtomicBoolean closeRequested = new AtomicBoolean(false);
	private boolean closed = false;
	private Timer timer = null;
	private TimerTask closeTask = null;
	/**
	 * Delay in milliseconds before a scheduled close disposes the connector; request timeouts are
	 * set separately to 5000 ms.
	 */
	private int timeout = 10000; // 10 second
	private HttpsURLConnection httpsConnection = null;
	private HttpURLConnection httpConnection = null;
	private AndroidHttpClient httpClient = null;

	public HttpsConnector(String url) {
		this.url = url;
		// A daemon timer, so a pending close does not keep the process alive.
		timer = new Timer(true);
		closeRequested.set(false);
	}

	@Override
	public final void send(String s) {

		try {

			// SDK 8 and below use the Apache client, created on the first send and reused; newer
			// SDKs open a new connection on every send.
			if (Build.VERSION.SDK_INT <= 8) {

				try {
					if (httpClient == null) {
						httpClient = AndroidHttpClient.newInstance("Android");

						HttpParams params = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(params, 5000);
						HttpConnectionParams.setSoTimeout(params, 5000);
					}
				} catch (Exception e) {

					Log.e("LOGNCRASH", "[initHttpsClientFactory] Exception occur : " + e.getMessage());
				}
			} else {

				try {

					URL request = new URL(url);

					// A URL containing neither scheme opens nothing here, and sendByHttps then
					// skips the request, so no reply arrives and every entry is saved to the file.
					if (url.contains("http://")) {

						httpConnection = (HttpURLConnection) request
								.openConnection();
						httpConnection.setRequestMethod("POST");

						httpConnection.setConnectTimeout(5000);
						httpConnection.setReadTimeout(5000);

						httpConnection.setDoOutput(true);
						// Chunk length 0 lets the platform pick its default chunk size, so the
						// body length need not be known in advance.
						httpConnection.setChunkedStreamingMode(0);

						httpConnection.setRequestProperty("Accept",
								"application/json");
						httpConnection.setRequestProperty("Content-type",
								"application/json");

					} else if (url.contains("https://")) {

						httpsConnection = (HttpsURLConnection) request
								.openConnection();
						httpsConnection.setRequestMethod("POST");

						httpsConnection.setConnectTimeout(5000);
						httpsConnection.setReadTimeout(5000);

						httpsConnection.setDoOutput(true);
						httpsConnection.setChunkedStreamingMode(0);

						httpsConnection.setRequestProperty("Accept",
								"application/json");
						httpsConnection.setRequestProperty("Content-type",
								"application/json");

					}

				} catch (MalformedURLException e) {

					Log.e("LOGNCRASH", "[initHttpsClientFactory] MalformedURLException occur : " + e.getMessage());
				} catch (IOException e) {

					Log.e("LOGNCRASH", "[initHttpsClientFactory] IOException occur : " + e.getMessage());
				}
			}
			
			// Runs even when preparing the connection failed above; an exception from it is caught
			// and logged below.
			sendByHttps(s);

		} catch (Exception e) {

			Log.e("LOGNCRASH", "[sendMessage] (" + System.currentTimeMillis() + ") send failed."
					+ "   Exception : " + e.toString() + " / message : "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the HTTP status: 0 for an empty message or when no status was read, and -1 when the
	 * message is not a JSON array. The order of the array must match the server's resultList.
	 */
	private int sendByHttps(String message) {

		int icode = 0;

		if (message.isEmpty()) {

			return 0;
		}
		Log.i("LOGNCRASH", message);
		JSONArray jsonMessage;

		try {
			jsonMessage = new JSONArray(message);

		} catch (Exception e) {

			Log.e("LOGNCRASH", "sendMessageByHttps : " + e.toString());
			return -1;
		}

		String responsebody = null;
		OutputStream os = null;
		OutputStreamWriter osw = null;
		BufferedWriter writer = null;

		// On this path the response body is consumed and discarded, so responsebody stays null and
		// every entry goes through the no-reply branch below.
		if (Build.VERSION.SDK_INT <= 8) {
			try {
				HttpPost post = new HttpPost(url);
				StringEntity entity = new StringEntity(message, "UTF-8");
				post.setEntity(entity);
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");

				HttpResponse response = httpClient.execute(post);
				response.getEntity().consumeContent();
				icode = response.getStatusLine().getStatusCode();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			try {

				if (url.contains("http://")) {

					os = httpConnection.getOutputStream();
					osw = new OutputStreamWriter(os, "UTF-8");
					writer = new BufferedWriter(osw);
					writer.write(message);
					writer.flush();

					// The request body is fully written and its streams closed before the status
					// is read.
					writer.close();
					osw.close();
					os.close();

					httpConnection.connect();

					icode = httpConnection.getResponseCode();

					// Only a 200 reply has its body read; any other status leaves responsebody
					// null, which sends every entry through the no-reply branch.
					if (icode == 200) {

						InputStream responseInputStream = null;

						responseInputStream = httpConnection.getInputStream();

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] byteBuffer = new byte[1024];
						int index = 0;

						while ((index = responseInputStream.read(byteBuffer, 0,
								byteBuffer.length)) != -1) {
							baos.write(byteBuffer, 0, index);
						}
						byte[] byteData = baos.toByteArray();
						responsebody = new String(byteData);
					}

				} else if (url.contains("https://")) {

					os = httpsConnection.getOutputStream();
					osw = new OutputStreamWriter(os, "UTF-8");
					writer = new BufferedWriter(osw);
					writer.write(message);
					writer.flush();

					writer.close();
					osw.close();
					os.close();

					httpsConnection.connect();

					icode = httpsConnection.getResponseCode();

					if (icode == 200) {

						InputStream responseInputStream = null;

						responseInputStream = httpsConnection.getInputStream();

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] byteBuffer = new byte[1024];
						int index = 0;

						while ((index = responseInputStream.read(byteBuffer, 0,
								byteBuffer.length)) != -1) {
							baos.write(byteBuffer, 0, index);
						}
						byte[] byteData = baos.toByteArray();
						responsebody = new String(byteData);

					}
				}

			} catch (MalformedURLException e) {

				Log.e("LOGNCRASH", "[initHttpsClientFactory] MalformedURLException occur : " + e.getMessage());
			} catch (IOException e) {

				Log.e("LOGNCRASH", "[initHttpsClientFactory] IOException occur : " + e.getMessage());
			} finally {

				// Covers the paths where an exception left streams open; closeQuietly skips nulls
				// and only logs close failures.
				closeQuietly(writer);
				closeQuietly(os);
				closeQuietly(osw);

				if (url.contains("http://")) {
					httpConnection.disconnect();
				} else if (url.contains("https://")) {
					httpsConnection.disconnect();
				}
			}
		}

		try {
			JSONObject responseObject;

			// The reply must hold body.data.resultList; a missing key throws, is caught at the
			// end, and no entry is saved.
			if (responsebody != null) {

				int orderNumber = 0;

				responseObject = new JSONObject(responsebody);

				int resultCount = responseObject.getJSONObject("body")
						.getJSONObject("data").getJSONArray("resultList")
						.length();

				Log.i("LOGNCRASH", "is response");
				for (int j = 0; j < resultCount; j++) {
					
					Log.i("LOGNCRASH", "get success");
					boolean success = responseObject.getJSONObject("body")
							.getJSONObject("data").getJSONArray("resultList")
							.getJSONObject(j).getBoolean("isSuccessful");

					Log.i("LOGNCRASH", "get log from req");
					JSONObject resultObject = null;
					// Results are matched to sent entries by position: result j belongs to message
					// element j, since orderNumber advances with j.
					resultObject = jsonMessage.getJSONObject(orderNumber);

					Log.i("LOGNCRASH", "get unity");
					String unityInfo = "", dmpData = "";
					try {
						unityInfo = resultObject.getString("Unity");
						dmpData = resultObject.getString("DmpData");
					} catch (Exception e) {
					}

					// An entry with both Unity and DmpData non-empty is reported to the Unity
					// object LogNCrashManager as isCrash, accepted or not; if either key is
					// missing, getString throws and no message is sent.
					if (unityInfo != null && !unityInfo.isEmpty()) {
						if (dmpData != null && !dmpData.isEmpty()) {
							UnityPlayer.UnitySendMessage("LogNCrashManager",
									"PluginCallback", "isCrash");
						}
					}

					if (!success) {
						String logType = "";
						try {
							logType = resultObject.getString("logType");
						} catch (Exception e) {
						}

						// NETWORKINSIGHTS entries are dropped on failure instead of being written
						// to the file.
						if (!logType.equals("NETWORKINSIGHTS")) {
							saveLog(resultObject);
						}
					}
					orderNumber++;
				}

			} else {

				// With no reply body, each entry is handled as failed: the crash message and
				// saveLog run for all of them.
				for(int i =0; i<jsonMessage.length(); i++)
				{
					JSONObject resultObject =  jsonMessage.getJSONObject(i);
					
					String logType = "";
					try {
						logType = resultObject.getString("logType");
					} catch (Exception e) {
					}

					String unityInfo = "", dmpData = "";
					try {
						unityInfo = resultObject.getString("Unity");
						dmpData = resultObject.getString("DmpData");
					} catch (Exception e) {
					}

					if (unityInfo != null && !unityInfo.isEmpty()) {
						if (dmpData != null && !dmpData.isEmpty()) {
							UnityPlayer.UnitySendMessage("LogNCrashManager",
									"PluginCallback", "isCrash");
						}
					}

					if (!logType.equals("NETWORKINSIGHTS")) {
						saveLog(resultObject);
					}
				}
			}
		} catch (Exception e) {
			
			Log.e("LOGNCRASH", "JSONObject : " + e.toString());
		}
		return icode;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e("LOGNCRASH", "[closeQuietly] " + e);
			}
		}
	}

	/**
	 * Bumps the entry's errorRate and appends the entry to the local file. A missing or
	 * non-numeric errorRate becomes "1", "2" becomes 3, and "3" would become 4, so it stays "3"
	 * and the entry is still written.
	 */
	private static void saveLog(JSONObject log) {

		// raise the retry counter while it stays at or below 3
		try {
			String errorRateValue = log.getString("errorRate");
			int errorRateIntValue = Integer.parseInt(errorRateValue);
			errorRateIntValue++;
			if (errorRateIntValue <= 3) {
				log.put("errorRate", errorRateIntValue);
			}
		} catch (Exception e) {
			try {
				log.put("errorRate", "1");
			} catch (Exception e1) {
				Log.e("LOGNCRASH", "[NeloHttp] Json_write log put Exception : "
						+ e1.toString());
			}
		}

		try {

			// A new FileHandler is built for each saved entry from NeloLog's context, queue and
			// config, which also resets FileHandler's shared static path, host and queue.
			FileHandler handler = new FileHandler(
					NeloLog.context,
					NeloLog.getSender(),
					NeloLog.getInstance().getLogData().config.host,
					NeloLog.getInstance().getLogData().config.folderName);

			handler.write(log.toString());

		} catch (Exception e) {
			Log.e("LOGNCRASH", "[NeloHttp] File Write Failed : " + e.toString());
		}

	}

	/**
	 * Disconnects only the HTTPS connection and cancels the timer; setting the timer to null makes
	 * later close calls schedule nothing.
	 */
	@Override
	public final synchronized void dispose() {

		if (Build.VERSION.SDK_INT > 8) {
			if (this.httpsConnection != null) {
				this.httpsConnection.disconnect();
			}
		}
		if (timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	/**
	 * Reports whether a client or HTTPS connection object exists, not whether a link is open; on
	 * newer SDKs it stays false until send has prepared an https URL.
	 */
	@Override
	public final synchronized boolean isConnected() {

		if (Build.VERSION.SDK_INT <= 8) {
			if (this.httpClient != null) {
				return true;
			} else {
				return false;
			}
		} else {

			if (this.httpsConnection != null) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Each call cancels any pending CloseTask and schedules a new one timeout ms later, so
	 * repeated calls push disposal back. Once closeRequested is set or the timer is gone, it does
	 * nothing. If scheduling throws, it disposes at once.
	 */
	@Override
	public final synchronized void close() {
		try {
			if (closeRequested.get() == false && timer != null) {
				if (closeTask != null) {
					this.closeTask.cancel();
					this.closeTask = null;
				}
				this.closeTask = new CloseTask(this);

				this.timer.schedule(this.closeTask, timeout);
			}
		} catch (Exception e) {

			Log.e("LOGNCRASH", "[HttpsConnector] close occur error : " + e.toString() + " / " +
					e.getMessage());
			Log.e("LOGNCRASH", "[HttpsConnector] force close transport");
			this.dispose();
		}
	}

}
