/*
 * App widget provider for the horizontal battery widget. Each widget shows a battery image picked
 * by charge level, a plug icon while charging, and an optional percent label drawn into a bitmap,
 * all read from the shared preferences that BattBroadcastReceiver maintains. UpdateService
 * registers that receiver and redraws every horizontal widget on each start, and the receiver
 * starts it again after storing new values. Each widget's click action carries its own id, which
 * onReceive parses to open SettingsActivity for that widget.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.prirara.MagicToDo;

public class WidgetHorizontal extends AppWidgetProvider
{

	public static final String LOG_TAG = WidgetVertical.class.getSimpleName();

	public static void updateAllWidgets(final Context context)
	{
		final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		// With no placed widgets the array is empty and nothing is redrawn.
		final int[] widgetIds = mgr.getAppWidgetIds(new ComponentName(context, WidgetHorizontal.class));
		for (final int wId : widgetIds)
		{
			WidgetHorizontal.updateWidget(context, mgr, wId);
		}
	}

	static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int widgetId)
	{
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.horiz_);

		int mLevel = 0;
		int chargeStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

		final SharedPreferences settings = context.getSharedPreferences(WidgetVertical.PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (settings != null)
		{
			mLevel = settings.getInt(WidgetVertical.LEVEL_KEY, 0);
			int scale = settings.getInt(WidgetVertical.PREF_SCALE, 100);
			if (scale != 100)
			{
				// Same scaling as in SettingsActivity: level 150 with scale 200 gives 75, and a
				// scale of 0 or less counts as 100.
				mLevel = (mLevel * 100) / (scale > 0 ? scale : 100);
			}
			chargeStatus = settings.getInt(WidgetVertical.CHARGING_KEY, BatteryManager.BATTERY_STATUS_UNKNOWN);
		}

		// Only the CHARGING status shows the plug icon, so a full battery still on power does not
		// show it.
		final boolean onPower = chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING;
		setBatteryImage(views, mLevel, 0);
		setPowerVisible(views, onPower);

		// These are per-widget options written by WidgetSettingsActivity. The percent label
		// defaults to shown (ID1 = 1) and the inverted colours to off (ID2 = 0).
		final boolean showId1 = settings.getInt("ID1" + widgetId, 1) == 1;
		final boolean showId2 = settings.getInt("ID2" + widgetId, 0) == 1;
		drawPercentText(views, mLevel, showId1, showId2);

		Intent clickIntent = new Intent(context, WidgetHorizontal.class);
		// Appending the widget id gives each widget a distinct action. All widgets use request
		// code 0, so without it PendingIntent would hand every widget the same pending intent.
		clickIntent.setAction(WidgetVertical.WIDG_CLICK + widgetId);
		PendingIntent intent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
		views.setOnClickPendingIntent(R.id.widget, intent);

		appWidgetManager.updateAppWidget(widgetId, views);

	}

	public static void setBatteryImage(final RemoteViews views, final int mLevel, final int bLevel)
	{
		// Picks one of ten images by descending thresholds, and the first match wins. So 85 and
		// exactly 90 both give p09, and 14 or less, negatives included, gives p01.
		if (mLevel > 90)
		{
			views.setImageViewResource(R.id.mainimghoriz, R.drawable.p10);
		} else if (mLevel > 81)
		{
			views.setImageViewResource(R.id.mainimghoriz, R.drawable.p09);
		} else if (mLevel > 71)
		{
			views.setImageViewResource(R.id.mainimghoriz, R.drawable.p08);
		} else if (mLevel > 62)
		{
			views.setImageViewResource(R.id.mainimghoriz, R.drawable.p07);
		} else if (mLevel > 52)
		{
			views.setImageViewResource(R.id.mainimghoriz, R.drawable.p06);
		} else if (mLevel > 43)
		{
			views.setImageViewResource(R.id.mainimghoriz, R.drawable.p05);
		} else if (mLevel > 33)
		{
			views.setImageViewResource(R.id.mainimghoriz, R.drawable.p04);
		} else if (mLevel > 24)
		{
			views.setImageViewResource(R.id.mainimghoriz, R.drawable.p03);
		} else if (mLevel > 14)
		{
			views.setImageViewResource(R.id.mainimghoriz, R.drawable.p02);
		} else
		{
			views.setImageViewResource(R.id.mainimghoriz, R.drawable.p01);
		}
	}

	private static Typeface typeface = null;

	public static void drawPercentText(final RemoteViews views, final int mLevel, final boolean showId1, final boolean showId2)
	{
		// The typeface is created on the first call and kept in a static field for later redraws.
		if (typeface == null)
		{
			typeface = Typeface.create("Helvetica", Typeface.BOLD);
		}
		Paint fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setTypeface(typeface);
		Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float textSize = 26.0f;

		fillPaint.setTextSize(textSize);
		fillPaint.setStyle(Paint.Style.FILL);

		// The stroke paint is drawn first and the fill paint over it at the same point, giving
		// outlined text. The outline is grey-green with a white fill by default, or white with a
		// dark grey fill when showId2 is set.
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(3.0f);
		textPaint.setTypeface(typeface);

		if (!showId2)
		{
			textPaint.setColor(0xff809080);
			fillPaint.setColor(Color.WHITE);			
		} else
		{
			textPaint.setColor(Color.WHITE);
			fillPaint.setColor(Color.DKGRAY);
		}

		// With the label off, the bitmap is still sent fully transparent, which clears any earlier
		// text.
		if (showId1)
		{
			final String text = Integer.toString(mLevel) + "%";
			final int x = 40;
			// The text baseline sits at (40, 43) inside the 128 × 128 bitmap.
			final int y = 43;
			canvas.drawText(text, x, y, textPaint);
			canvas.drawText(text, x, y, fillPaint);
		}

		views.setImageViewBitmap(R.id.viewBitmap, bitmap);

	}

	public static void setPowerVisible(final RemoteViews views, final boolean onPower)
	{
		views.setViewVisibility(R.id.onpower, onPower ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// Stops the service only when no horizontal widget remains; removing one does not call
		// onUpdate for the others, which still need the battery listener.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetHorizontal.class)).length == 0)
		{
			context.stopService(new Intent(context, UpdateService.class));
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		try
		{
			// Failures while stopping the services are ignored.
			context.stopService(new Intent(context, WidgetHorizontalServ.class));
			context.stopService(new Intent(context, UpdateService.class));
		} catch (Exception e)
		{

		}
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
		context.startService(new Intent(context, WidgetHorizontalServ.class));
		MagicToDo.scheduleAlarmDefault(context);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		if (intent != null)
		{
			String action = intent.getAction();

			// The action is WIDG_CLICK followed by the widget id, as built in updateWidget, and
			// the numeric suffix is parsed back here.
			if (action.startsWith(WidgetVertical.WIDG_CLICK))
			{
				int widgetId = Integer.parseInt(action.substring(WidgetVertical.WIDG_CLICK.length()));
				Intent settingsIntent = new Intent(context, SettingsActivity.class);
				settingsIntent.putExtra("widgetid", widgetId);				
				settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(settingsIntent);				
			} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()))
			{
				// super.onReceive has already dispatched this broadcast to onUpdate. This
				// additionally starts the call-log observer service.
				context.startService(new Intent(context, WidgetHorizontalServ.class));
			}
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		updateAllWidgets(context);

		context.startService(new Intent(context, UpdateService.class));

		MagicToDo.scheduleAlarmDefault(context);
	}

	public static class UpdateService extends Service
	{
		BattBroadcastReceiver receiver = null;

		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();

			// Errors while unregistering are ignored, so teardown always completes.
			try
			{
				if (receiver != null)
				{
					unregisterReceiver(receiver);
				}
			} catch (Exception e)
			{

			}

		}

		@Override
		public void onStart(Intent intent, int startId)
		{

			// onStart runs on every startService call, but the battery receiver is registered only
			// once per service instance.
			if (receiver == null)
			{
				receiver = new BattBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_BATTERY_CHANGED);
				registerReceiver(receiver, filter);
			}

			// Redraws after every start, including those requested by BattBroadcastReceiver after
			// it stores new readings.
			WidgetHorizontal.updateAllWidgets(this);

		}

	}

}
