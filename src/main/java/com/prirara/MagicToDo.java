package com.prirara;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.garnotix.appwall.AdConfig;
import com.prirara.battery.cola.widget.WidgetHorizontal;
import com.prirara.battery.cola.widget.WidgetVertical;

/**
 * The keep-alive alarm, whose receiver this is, and the app wall's request and launch count.
 */
public class MagicToDo extends BroadcastReceiver
{
	private static final String PREFERENCES_NAME = "MagicToDo";
	private static final String LAUNCH_COUNT_KEY = "launchCount";

	/**
	 * One inexact alarm every half hour that starts both widgets' update services again, so a
	 * killed battery listener comes back. The PendingIntent is always the same one, so a new call
	 * replaces the alarm rather than adding one.
	 */
	public static void scheduleAlarmDefault(final Context context)
	{
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, MagicToDo.class), 0);
		// ELAPSED_REALTIME does not wake the device, so an alarm that falls due during sleep goes
		// off at the next wake. The first alarm comes half an hour from now.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
				AlarmManager.INTERVAL_HALF_HOUR, intent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(context, WidgetHorizontal.UpdateService.class));
		context.startService(new Intent(context, WidgetVertical.UpdateService.class));
	}

	/**
	 * Asks the ad server for the app wall, only while a network is connected.
	 */
	public static void requestAdsIfOnline(final Activity activity, final String appId, final boolean testMode)
	{
		final ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when no network is active at all.
		final NetworkInfo network = connectivity.getActiveNetworkInfo();
		if (network != null && network.isConnected())
		{
			// requestUrl reads these when the request starts, so they must be set before it.
			AdConfig.setAppId(appId);
			AdConfig.setTestMode(testMode);
			AdManager.getMain(activity).startInterstitialAd(AdConfig.AdType.smartwall);
		}
	}

	/**
	 * Counts this launch; every "every"-th one shows the cached app wall.
	 */
	public static void countLaunch(final Activity activity, final int every)
	{
		final SharedPreferences settings = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		final int launches = settings.getInt(LAUNCH_COUNT_KEY, 0) + 1;
		// commit writes synchronously, so the count is stored before the app wall is shown.
		settings.edit().putInt(LAUNCH_COUNT_KEY, launches).commit();
		// every must not be 0, or the remainder throws. With 3, launches 3, 6 and 9 show the wall.
		if (launches % every == 0)
		{
			AdManager.getMain(activity).showCachedAd(AdConfig.AdType.smartwall);
		}
	}
}
