package com.garnotix.appwall;

import android.content.Context;

/**
 * Readies the SDK before a request goes out.
 */
public final class AdInitializer {

	private AdInitializer() {
	}

	/**
	 * Keeps the application context for the requests and switches the SDK on, unless it was
	 * switched off before.
	 */
	public static void initialize(Context context) {
		// Only the application context is kept, even when an activity is passed in.
		AppContext.setContext(context);
		AdStorage.enableSDK(context);
	}
}
