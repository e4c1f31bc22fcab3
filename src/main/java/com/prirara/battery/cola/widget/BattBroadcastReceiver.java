/*
 * Listens for battery-changed broadcasts and keeps the latest battery readings in the shared
 * preferences that the widgets and SettingsActivity read. Each broadcast is compared with the
 * stored level, status, temperature, voltage and health. Only when one of them differs are all
 * values rewritten and both UpdateService classes started, which redraw the widgets from those
 * preferences. Any exception is logged and swallowed, so a bad broadcast never escapes onReceive.
 */
package com.prirara.battery.cola.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.Log;

/**
 * The receiver on battery info broadcast
 */
public class BattBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
			{
				final SharedPreferences settings = context.getSharedPreferences(WidgetVertical.PREFERENCES_NAME, Context.MODE_PRIVATE);
				if (settings != null)
				{
					// get last values, and broadcasted values.
					int oldLevel = settings.getInt(WidgetVertical.LEVEL_KEY, -1);
					int chargingStatus = settings.getInt(WidgetVertical.CHARGING_KEY, -1);
					int oldTemperature = settings.getInt(WidgetVertical.TEMPERATURE_KEY, -1);
					int oldVoltage = settings.getInt(WidgetVertical.VOLTAGE_KEY, 0);
					int oldHealth = settings.getInt(WidgetVertical.HEALTH_KEY, 0);

					// Missing extras fall back to 0 or -1. The stored level defaults to -1 and a
					// reported level is 0 or more, so the first broadcast seen with empty
					// preferences always counts as a change.
					int newLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int newStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
					int newTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
					int newVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
					int newHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

					// if changed, save to prefs and start service to update the widget
					if ((oldLevel != newLevel) || (chargingStatus != newStatus) ||
							(oldTemperature != newTemperature) || (oldVoltage != newVoltage) || (oldHealth != newHealth))
					{
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt(WidgetVertical.LEVEL_KEY, newLevel);
						editor.putInt(WidgetVertical.CHARGING_KEY, newStatus);
						// Scale is stored but not part of the change test above, so a scale change
						// alone causes no write. Readers divide the level by it to get a
						// percentage.
						editor.putInt(WidgetVertical.PREF_SCALE, intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
						editor.putInt(WidgetVertical.TEMPERATURE_KEY, newTemperature);
						editor.putInt(WidgetVertical.VOLTAGE_KEY, newVoltage);
						editor.putInt(WidgetVertical.HEALTH_KEY, newHealth);
						// The status is written under both CHARGING_KEY and STATUS_KEY.
						// WidgetHorizontal reads the first and SettingsActivity reads the second.
						editor.putInt(WidgetVertical.STATUS_KEY, newStatus);

						// commit writes synchronously, so the new values are stored before the
						// services started below read them.
						editor.commit();

						context.startService(new Intent(context, WidgetVertical.UpdateService.class));
						context.startService(new Intent(context, WidgetHorizontal.UpdateService.class));
					}
				}

			}
		} catch (Exception e)
		{
			Log.e(WidgetVertical.LOG_TAG, "", e);
		}

	}
}
