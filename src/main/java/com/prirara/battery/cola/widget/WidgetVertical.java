/*
 * Draws the vertical battery widget from battery values cached in shared preferences, and starts
 * or stops the background services that keep it redrawn. Update and enable events redraw the
 * widgets, start the services and schedule an alarm. Deleting the last widget or disabling the
 * provider stops them. UpdateService listens for battery-change broadcasts, and each start of it
 * redraws every widget. Each widget's tap sends a broadcast whose action ends in the widget id,
 * which onReceive turns into a settings screen for that widget.
 */
package com.prirara.battery.cola.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.prirara.MagicToDo;

public class WidgetVertical extends AppWidgetProvider {

	public final static String LOG_TAG = WidgetVertical.class
			.getSimpleName();

	public static final int SDK_VERSION = Build.VERSION.SDK_INT;

	public static final String PREF_SCALE = "BScale";

	/**
	 * Prefix of each widget's click action, with the widget id appended, so every widget gets its
	 * own action and its own PendingIntent.
	 */
	public static final String WIDG_CLICK = "sca";

	public static String PREFERENCES_NAME = "BPreferences";

	public static String LEVEL_KEY = "BLevel";

	public static String VOLTAGE_KEY = "BVoltage";

	public static String STATUS_KEY = "BStatus";

	public static String HEALTH_KEY = "BHealth";

	public static String TEMPERATURE_KEY = "BTemperature";

	public static String CHARGING_KEY = "BCharging";

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Stops the battery listener only when no vertical widget remains; removing one does not
		// call onUpdate for the others, which still need it.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetVertical.class)).length == 0) {
			Intent i = new Intent(context, UpdateService.class);
			context.stopService(i);
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		// Stops both services; any exception from stopping is ignored.
		try {
			Intent i = new Intent(context, WidgetVerticalServ.class);
			context.stopService(i);
			i = new Intent(context, UpdateService.class);
			context.stopService(i);
		} catch (Exception e) {
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Intent i = new Intent(context, WidgetVerticalServ.class);
		context.startService(i);

		MagicToDo.scheduleAlarmDefault(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent != null) {
			String action = intent.getAction();
			// Click actions carry the widget id after the prefix
			if (action.startsWith(WIDG_CLICK)) {
				// The suffix after the prefix is the widget id, so "sca42" opens settings for
				// widget 42; a non-numeric suffix throws NumberFormatException.
				int id = Integer
						.parseInt(action.substring(WIDG_CLICK.length()));
				Intent settingsIntent = new Intent(context, SettingsActivity.class);
				settingsIntent.putExtra("widgetid", id);
				settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(settingsIntent);
			} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
				Intent i = new Intent(context, WidgetVerticalServ.class);
				context.startService(i);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Redraws at once from cached values, before the service is started.
		updateAllWidgets(context);

		Intent i = new Intent(context, UpdateService.class);
		context.startService(i);

		MagicToDo.scheduleAlarmDefault(context);
	}

	public static void updateAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context, WidgetVertical.class));
		for (int i : appWidgetIds) {
			updateWidget(context, appWidgetManager, i);
		}
	}

	/**
	 * Rebuilds one widget's views from the cached level and status, then pushes them to the
	 * manager.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int widgetID) {

		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.vert_);

		boolean isCharging = false;
		int level = 0;

		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (sp != null) {

			level = sp.getInt(LEVEL_KEY, 0);

			int scale = sp.getInt(PREF_SCALE, 100);
			// A non-default scale converts the raw level to a percentage, for example level 150
			// with scale 200 gives 75; a scale of zero or below is treated as 100.
			if (scale != 100) {
				int s = scale > 0 ? scale : 100;
				level = (level * 100) / s;
			}

			int charger = sp.getInt(CHARGING_KEY, BatteryManager.BATTERY_STATUS_UNKNOWN);
			// CHARGING_KEY holds the battery status that BattBroadcastReceiver saved, whatever the
			// plug (AC, USB or wireless); nothing stored reads as not charging.
			isCharging = charger == BatteryManager.BATTERY_STATUS_CHARGING;
		}

		setBatteryIcon(widgetView, level, 0);

		WidgetHorizontal.setPowerVisible(widgetView, isCharging);

		// Per-widget flags stored under "ID1" and "ID2" plus the widget id; the first defaults to
		// on and the second to off.
		String key1 = "ID1" + widgetID;
		String key2 = "ID2" + widgetID;
		WidgetHorizontal.drawPercentText(widgetView, level, sp.getInt(key1, 1) == 1,
				sp.getInt(key2, 0) == 1);

		Intent intent = new Intent(context, WidgetVertical.class);
		intent.setAction(WIDG_CLICK + widgetID);
		// Request code 0 is shared, but the per-widget action keeps each widget's PendingIntent
		// distinct.
		PendingIntent piClick = PendingIntent.getBroadcast(context, 0, intent, 0);
		widgetView.setOnClickPendingIntent(R.id.widget, piClick);

		appWidgetManager.updateAppWidget(widgetID, widgetView);
	}

	/**
	 * Maps a percentage to one of ten images, from p10 above 90 down to p01 at 14 or below; for
	 * example, 50 is above 43 and gives p05.
	 */
	public static void setBatteryIcon(RemoteViews widgetView, int level, int nColor) {

		if (level > 90) {
			widgetView.setImageViewResource(R.id.mainimgvert, R.drawable.p10);
		} else if (level > 81) {
			widgetView.setImageViewResource(R.id.mainimgvert, R.drawable.p09);
		} else if (level > 71) {
			widgetView.setImageViewResource(R.id.mainimgvert, R.drawable.p08);
		} else if (level > 62) {
			widgetView.setImageViewResource(R.id.mainimgvert, R.drawable.p07);
		} else if (level > 52) {
			widgetView.setImageViewResource(R.id.mainimgvert, R.drawable.p06);
		} else if (level > 43) {
			widgetView.setImageViewResource(R.id.mainimgvert, R.drawable.p05);
		} else if (level > 33) {
			widgetView.setImageViewResource(R.id.mainimgvert, R.drawable.p04);
		} else if (level > 24) {
			widgetView.setImageViewResource(R.id.mainimgvert, R.drawable.p03);
		} else if (level > 14) {
			widgetView.setImageViewResource(R.id.mainimgvert, R.drawable.p02);
		} else {
			widgetView.setImageViewResource(R.id.mainimgvert, R.drawable.p01);
		}
	}

	/**
	 * Listens for battery changes while it runs, and each start redraws every vertical widget.
	 */
	public static class UpdateService extends Service {
		BattBroadcastReceiver batteryReceiver = null;
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			
			try {
				if (batteryReceiver != null) {
					// Exceptions from unregistering are ignored.
					unregisterReceiver(batteryReceiver);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onStart(Intent intent, int startId) {

			// Registers the receiver only once per service instance, so repeated startService
			// calls do not add duplicate receivers.
			if (batteryReceiver == null) {
				batteryReceiver = new BattBroadcastReceiver();
				IntentFilter batteryFilter = new IntentFilter();
				batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				registerReceiver(batteryReceiver, batteryFilter);
			}

			updateAllWidgets(this);
		}
	}
}
