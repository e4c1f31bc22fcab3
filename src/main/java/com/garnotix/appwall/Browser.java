package com.garnotix.appwall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens ad links outside the app.
 */
final class Browser {

	private Browser() {
	}

	static void open(Context context, String url) {
		handleAction(context, null, url);
	}

	/**
	 * Views the target, handing the data along as text when there is any.
	 */
	static void handleAction(Context context, String data, String target) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
		if (data != null) {
			intent.putExtra(Intent.EXTRA_TEXT, data);
		}
		// Needed because the context may be the application context, which can only start an
		// activity in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
