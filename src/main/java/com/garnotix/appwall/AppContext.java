package com.garnotix.appwall;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application context that the SDK's requests run with, and reading URL lists from ad
 * responses.
 */
final class AppContext {

	private static Context context;

	private AppContext() {
	}

	static Context getContext() {
		return context;
	}

	static void setContext(Context ctx) {
		// Stores the application context, so this static field never holds on to an activity.
		context = ctx.getApplicationContext();
	}

	/**
	 * The URLs in the array under key, or null when there is none.
	 */
	static String[] parseUrls(String key, JSONObject response) {
		JSONArray array = response.optJSONArray(key);
		if (array == null) {
			return null;
		}
		String[] urls = new String[array.length()];
		for (int i = 0; i < urls.length; i++) {
			// optString turns non-string elements into text. An empty array gives an empty array,
			// not null.
			urls[i] = array.optString(i);
		}
		return urls;
	}
}
