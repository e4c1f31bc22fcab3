/*
 * Service that redraws every vertical widget whenever the call log changes. onCreate registers a
 * ContentObserver on the call-log URI and onDestroy unregisters it. The observer is kept in a
 * static field that both calls share.
 */
package com.prirara.battery.cola.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.util.Log;

public class WidgetVerticalServ extends Service {
	private static final String TAG = WidgetVerticalServ.class.getSimpleName();
	private static ContentObserver callLogObserver = null;

	private static void registerCallLogObserver(final Context context) {
		// Handler() binds to the calling thread's looper, which is the main thread when called
		// from onCreate, so onChange runs there.
		callLogObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				WidgetVertical.updateAllWidgets(context);
			}
		};
		context.getContentResolver().registerContentObserver(
				CallLog.Calls.CONTENT_URI, false, callLogObserver);
	}

	private static void unregisterCallLogObserver(final Context context) {
		// Unregisters the observer stored by onCreate, then clears the static field.
		context.getContentResolver().unregisterContentObserver(callLogObserver);
		callLogObserver = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		registerCallLogObserver(this);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		unregisterCallLogObserver(this);
		super.onDestroy();
	}
}
