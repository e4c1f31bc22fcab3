/*
 * Runs a list of HTTP GETs in order on whichever thread calls run, reading each body as UTF-8
 * text. The single-URL constructor also takes a callback, and the body is posted to it on the
 * context's main looper. The URL-list constructor has no callback, so those bodies are read and
 * dropped. A failed URL is logged and the loop moves on to the next one.
 */
package com.garnotix.appwall;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GETs on the thread that runs it. Each response body goes to the callback, if there is one,
 * on the context's main thread.
 */
final class AdRequestTask implements Runnable {

	private final Context context;
	private final String[] urls;
	private final AdCallback callback;

	/**
	 * Tracker form: the callback is null, so only the server hit matters.
	 */
	AdRequestTask(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
		this.callback = null;
	}

	AdRequestTask(Context context, String url, AdCallback callback) {
		this.context = context;
		this.urls = new String[] { url };
		this.callback = callback;
	}

	@Override
	public void run() {
		for (String url : urls) {
			try {
				final String body = get(url);
				if (callback != null) {
					// Posting to the main looper lets onResult add or remove views.
					new Handler(context.getMainLooper()).post(() -> callback.onResult(body));
				}
			} catch (IOException e) {
				// A failure skips that URL's callback but not the URLs after it.
				AdLogger.warn("request failed: " + url, e);
			}
		}
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		// An HTTP error status makes getInputStream throw, so such a response never reaches the
		// callback.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			// Runs after the stream is closed, whether or not the read succeeded.
			connection.disconnect();
		}
	}
}
