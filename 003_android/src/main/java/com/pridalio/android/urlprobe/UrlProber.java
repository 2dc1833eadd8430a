/*
 * Probes a list of URLs with HTTP GET requests, one after another on a background thread, and
 * hands each outcome to a listener as a Result holding the URL, a status code, the elapsed time
 * and an optional message. Failures map to codes: an I/O error while connected keeps 404, an error
 * while disconnected gives -1, and any attempt lasting at least ten seconds becomes 408.
 */
package com.pridalio.android.urlprobe;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.network.NetworkManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlProber {
	public final static int NOT_CONNECTED_CODE = -1;

	private final static int TIMEOUT_MILLIS = 10 * 1000;
	private final static int NOT_FOUND_CODE = 404;
	private final static int TIMEOUT_CODE = 408;

	private final Context context;
	private final Listener listener;
	/**
	 * One thread runs every batch in submission order, so a second probe call waits until the
	 * earlier list is finished.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public UrlProber(@NonNull Context context, @NonNull Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	@WorkerThread
	public void probe(@NonNull final List<String> urls) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (String url : urls) {
					// onResult runs on the executor thread, not the caller's, once per URL in list
					// order.
					listener.onResult(probe(url));
				}
			}
		});
	}

	@WorkerThread
	private @NonNull Result probe(@NonNull String url) {
		// Stays 404 when an I/O error happens while the network is connected.
		int code = NOT_FOUND_CODE;
		String message = null;

		long startMillis = System.currentTimeMillis();
		long endMillis;
		try {
			// The request uses the trimmed URL, but the Result keeps the URL exactly as given.
			DefaultHttpRequest request = DefaultHttpRequest.newBuilder()
					.setUrl(url.trim())
					.setMethod("GET")
					.setConnectTimeout(TIMEOUT_MILLIS)
					.setReadTimeout(TIMEOUT_MILLIS)
					.build();
			DefaultHttpResponse response = HttpClient.execute(request,
					DefaultHttpResponse.class);

			code = response.getCode();
			message = response.getMessage();
		} catch (IOException e) {
			if (NetworkManager.isConnected(context)) {
				message = e.getMessage();
			} else {
				code = NOT_CONNECTED_CODE;
				message = "Network is not connected.";
			}
		} finally {
			endMillis = System.currentTimeMillis();
		}

		// Requests that took at least the timeout are reported as timed out.
		long elapsedMillis = endMillis - startMillis;
		// A 200 response that arrives after 12000 ms is reported as 408, with the server's message
		// kept.
		if (elapsedMillis >= TIMEOUT_MILLIS) {
			code = TIMEOUT_CODE;
		}

		Result result = new Result(url);
		result.setElapsedMillis(elapsedMillis);
		result.setCode(code);
		result.setMessage(message);
		return result;
	}

	public interface Listener {
		void onResult(@NonNull Result result);
	}

	public static class Result {
		private final String url;
		private int code;
		private long elapsedMillis;
		private @Nullable String message;

		Result(@NonNull String url) {
			this.url = url;
		}

		public @NonNull String getUrl() {
			return url;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public void setElapsedMillis(long elapsedMillis) {
			this.elapsedMillis = elapsedMillis;
		}

		public long getElapsedMillis() {
			return elapsedMillis;
		}

		public void setMessage(@Nullable String message) {
			this.message = message;
		}

		public @Nullable String getMessage() {
			return message;
		}
	}
}
