/*
 * Keeps a content observer on the call log and redraws every horizontal widget whenever the log
 * changes. The observer is held in a static field: onCreate registers a new one, and onDestroy
 * unregisters it and clears the field.
 */
package com.prirara.battery.cola.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;

public class WidgetHorizontalServ extends Service
{
	private static ContentObserver observer;
	private static final String TAG = WidgetHorizontalServ.class.getSimpleName();	
	
	private static void registerObserver(final Context context)
	{
		// The Handler binds to the thread running onCreate, the service's main thread, so onChange
		// and the redraw run there.
		observer = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				super.onChange(selfChange);
				WidgetHorizontal.updateAllWidgets(context);
			}
		};
		
		// With notifyForDescendants false, changes reported only for URIs below CONTENT_URI do not
		// trigger a redraw.
		context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, observer);		
	}
	
	private static void unregisterObserver(Context context)
	{
		context.getContentResolver().unregisterContentObserver(observer);
		observer = null;
	}	


	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		registerObserver(this);		
	}
	
	@Override
	public void onDestroy()
	{		
		unregisterObserver(this);
		super.onDestroy();
	}	
}
