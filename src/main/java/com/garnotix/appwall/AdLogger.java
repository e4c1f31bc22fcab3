package com.garnotix.appwall;

import android.util.Log;

/**
 * The SDK's log, under one tag. The calls without a message log the SDK method they were made
 * from.
 */
final class AdLogger {

	static final String TAG = "AppWall";

	private AdLogger() {
	}

	static void trace() {
		Log.v(TAG, caller());
	}

	static void debug() {
		Log.d(TAG, caller());
	}

	static void debug(String message) {
		Log.d(TAG, message);
	}

	static void info(String message) {
		Log.i(TAG, message);
	}

	static void warn(String message) {
		Log.w(TAG, message);
	}

	static void warn(String message, Throwable t) {
		Log.w(TAG, message, t);
	}

	static void error(String message) {
		Log.e(TAG, message);
	}

	static void error(String message, Throwable t) {
		Log.e(TAG, message, t);
	}

	private static String caller() {
		// Frame 0 is caller(), frame 1 is trace or debug, and frame 2 is the SDK method that
		// called them. Adding another wrapper in between would shift this index.
		StackTraceElement element = new Throwable().getStackTrace()[2];
		return element.getClassName() + "." + element.getMethodName();
	}
}
