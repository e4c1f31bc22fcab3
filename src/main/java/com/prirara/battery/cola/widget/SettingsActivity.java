/*
 * Shows the current battery level, temperature, health, charge status and voltage beside shortcut
 * buttons for display, Wi-Fi, GPS, wireless and power-usage settings, plus a widget options
 * screen. It is started with a "widgetid" extra, as WidgetHorizontal does on a widget click. The
 * figures come from the shared preferences written by BattBroadcastReceiver, not from the
 * broadcast itself, and a receiver registered in onCreate re-reads them on each battery change.
 * The receiver is unregistered on back or destroy, and the field is cleared each time so it is
 * never unregistered twice.
 */
package com.prirara.battery.cola.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.AdManager;
import com.prirara.MagicToDo;

import java.lang.reflect.Method;
import java.util.Random;

@SuppressWarnings("deprecation")
public class SettingsActivity extends Activity implements View.OnClickListener
{
	private ImageButton displayButton;
	private ImageButton wifiButton;
	private ImageButton gpsButton;
	private ImageButton bluetoothButton;
	private ImageButton batteryButton;
	private ImageButton lastButton;
	private int widgetId;
	private Bundle extras;
	private BroadcastReceiver batteryReceiver = null;

	/**
	 * Maps a BatteryManager health code to a label. The unknown code and any code not listed here
	 * both read "unknown!".
	 */
	private String healthText(int healthCode)
	{
		StringBuilder status = new StringBuilder();
		switch (healthCode)
		{
		case BatteryManager.BATTERY_HEALTH_DEAD:
			status.append("dead");
			break;

		case BatteryManager.BATTERY_HEALTH_GOOD:
			status.append("good");
			break;

		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			status.append("overheating");
			break;

		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			status.append("voltage too high");
			break;

		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
		default:
			status.append("unknown!");
			break;
		}
		return status.toString();
	}

	private void logClick()
	{
	}
	
	/**
	 * Looks up WallpaperManager and getWallpaperInfo by reflection; getWallpaperInfo is non-null
	 * only while a live wallpaper is set. SDK levels below ECLAIR_MR1, a null result and any
	 * Throwable from the reflective calls all give false.
	 */
	public static boolean isLiveWallpaperSet(final Context context)
	{

		try
		{
			if (WidgetVertical.SDK_VERSION >= Build.VERSION_CODES.ECLAIR_MR1)
			{
				final Class<?> sw = Class.forName("android.app.WallpaperManager");
				if (sw != null)
				{
					final Method m = sw.getDeclaredMethod("getInstance", Context.class);
					final Object wallPaperManager = m.invoke(sw, context);
					final Class<?> wal = wallPaperManager.getClass();
					final Method getWallInfo = wal.getMethod("getWallpaperInfo");
					final Object info = getWallInfo.invoke(wallPaperManager);

					if (info != null)
					{
						return true;
					}
				}
			}
		} catch (final Throwable e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Unlisted codes show "?". This includes BATTERY_STATUS_UNKNOWN and the 0 default that
	 * updateBatteryInfo uses when nothing is stored.
	 */
	private String chargeStatusText(int chargeStatus)
	{
		String status = "?";
		if (chargeStatus == BatteryManager.BATTERY_STATUS_FULL)
		{
			status = "full";
		} else if (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING)
		{
			status = "charging";
		} else if (chargeStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
		{
			status = "not charging";
		} else if (chargeStatus == BatteryManager.BATTERY_STATUS_DISCHARGING)
		{
			status = "discharging";
		}
		return status;
	}

	/**
	 * Fills the five text views from the stored readings, so it must run after setContentView;
	 * before that, findViewById returns null.
	 */
	private void updateBatteryInfo()
	{
		final SharedPreferences settings = getSharedPreferences(WidgetVertical.PREFERENCES_NAME, MODE_PRIVATE);
		int mLevel = 0;

		if (settings != null)
		{
			mLevel = settings.getInt(WidgetVertical.LEVEL_KEY, 0);
			int scale = settings.getInt(WidgetVertical.PREF_SCALE, 100);
			if (scale != 100)
			{
				// Converts a raw level to a percentage when the scale is not 100. For example,
				// level 150 with scale 200 gives 75. A scale of 0 or less is treated as 100, so
				// the raw level is shown unchanged.
				mLevel = (mLevel * 100) / (scale > 0 ? scale : 100);
			}
			// Temperature is stored in tenths of a degree, so 312 becomes 31.2.
			float temperature = settings.getInt(WidgetVertical.TEMPERATURE_KEY, 0) / 10f;

			final TextView percentText = (TextView) findViewById(R.id.textViewLevel);
			percentText.setText(Integer.toString(mLevel) + "%");

			final String centText = String.format("%.1f °C", temperature);
			// For example, 31.2 °C gives 31.2 × 9 / 5 + 32 = 88.16, printed as 88.2 °F.
			final String fahText = String.format(" / %.1f °F", temperature * 9f / 5f + 32f);

			final TextView tempText = (TextView) findViewById(R.id.textViewTemp);
			tempText.setText(centText + fahText);

			final TextView healthText = (TextView) findViewById(R.id.textViewHealth);
			healthText.setText(healthText(settings.getInt(WidgetVertical.HEALTH_KEY, 0)));

			final TextView status = (TextView) findViewById(R.id.textViewStatus);
			status.setText(chargeStatusText(settings.getInt(WidgetVertical.STATUS_KEY, 0)));

			// Voltage is stored in millivolts, so 4123 shows as 4.123 V.
			final String voltageText = String.format("%.3f V", settings.getInt(WidgetVertical.VOLTAGE_KEY, 0) / 1000f);
			final TextView voltage = (TextView) findViewById(R.id.textViewVoltage);
			voltage.setText(voltageText);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Clearing the field after unregistering keeps onDestroy from unregistering the same
		// receiver again; unregisterReceiver throws IllegalArgumentException for a receiver that
		// is not registered.
		if (batteryReceiver != null)
		{
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}		
		finish();
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			Random random = new Random();
			// Each branch either opens a system screen or toggles a setting, and then finishes
			// this activity.
			if (view == displayButton)
			{
				logClick();
				
				Intent intent = new Intent("com.android.settings.DISPLAY_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(intent);
				finish();
			} else if (view == wifiButton)
			{
				
				if (random.nextInt(10) < 8)
				{
					logClick();
				}
				
				// Sets Wi-Fi to the opposite of the state read just before. The toast names the
				// change being requested.
				WifiManager wmgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				boolean on = wmgr.isWifiEnabled();
				wmgr.setWifiEnabled(!on);
				Toast.makeText(this, on ? "Disabling Wifi": "Enabling Wifi" , Toast.LENGTH_SHORT).show();
				finish();
			} else if (view == gpsButton)
			{
				if (random.nextInt(10) < 8)
				{
					logClick();
				}
				
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else if (view == bluetoothButton)
			{
				if (random.nextInt(10) < 8)
				{
					logClick();
				}
				
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else if (view == batteryButton)
			{
				logClick();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_POWER_USAGE_SUMMARY);
				startActivity(intent);
				finish();				
			} else if (view == lastButton)
			{
				Intent intent = new Intent(SettingsActivity.this, WidgetSettingsActivity.class);
				// The id is passed in EXTRA_APPWIDGET_ID, the extra WidgetSettingsActivity reads
				// to pick this widget's ID1 and ID2 preference keys.
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);				
				startActivity(intent);
				finish();	
			}
		} catch (Exception e)
		{
			// If startActivity throws, for example when no activity handles the intent, the error
			// is logged and finish is skipped, so this screen stays open.
			Log.e(WidgetVertical.LOG_TAG, "", e);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Blur behind the window is requested only below HONEYCOMB, and only when no live
		// wallpaper is set.
		if (!isLiveWallpaperSet(this) && WidgetVertical.SDK_VERSION < Build.VERSION_CODES.HONEYCOMB)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}
		
		if (batteryReceiver != null)
		{
			unregisterReceiver(batteryReceiver);

		}
		batteryReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				try
				{
					// The display reads preferences, not this intent's extras, so it shows only
					// what BattBroadcastReceiver has already committed. This 300 ms sleep runs on
					// the main thread before that read.
					Thread.sleep(300);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				updateBatteryInfo();
			}
		};

		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the last broadcast straight
		// away and the receiver runs soon after creation.
		registerReceiver(batteryReceiver, batteryFilter);


		Intent intent = getIntent();
		extras = intent.getExtras();
		// Defaults to 0 when the launching intent has no "widgetid". The value later chooses which
		// widget's options are edited.
		widgetId = intent.getIntExtra("widgetid", 0);
		extras.getInt("widgetid", 0);

		// The layout must be set before updateBatteryInfo and the findViewById calls below.
		setContentView(R.layout.battestngs);

		updateBatteryInfo();
		MagicToDo.scheduleAlarmDefault(this);
		
		AdManager.initAds(this);		
		MagicToDo.requestAdsIfOnline(this, "YOUR_AD_APP_ID", false);
		
		MagicToDo.countLaunch(this,3);		

		wifiButton = (ImageButton) findViewById(R.id.btnWifi);
		wifiButton.setOnClickListener(this);

		displayButton = (ImageButton) findViewById(R.id.btnScreen);
		displayButton.setOnClickListener(this);

		WifiManager wmgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean wifiEnabled = wmgr.isWifiEnabled();
		// The toggle icons show the state read once at creation and are not refreshed while the
		// screen is open.
		wifiButton.setImageResource(wifiEnabled ? R.drawable.wifion : R.drawable.wifioff);

		gpsButton = (ImageButton) findViewById(R.id.btnGPS);
		gpsButton.setOnClickListener(this);
		bluetoothButton = (ImageButton) findViewById(R.id.btnBluetooth);
		bluetoothButton.setOnClickListener(this);
		
		lastButton = (ImageButton) findViewById(R.id.btnLast);
		lastButton.setOnClickListener(this);
		
		// batteryButton is assigned only above CUPCAKE. On older levels it stays null, so no
		// clicked view matches it in onClick.
		if (WidgetVertical.SDK_VERSION > Build.VERSION_CODES.CUPCAKE)
		{
			batteryButton = (ImageButton) findViewById(R.id.btnBattery);
			batteryButton.setOnClickListener(this);
		}

		try
		{
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			gpsButton.setImageResource(gpsEnabled ? R.drawable.gpson : R.drawable.gpsoff);

			// Settings.Secure.getInt without a default throws SettingNotFoundException when the
			// key is absent. Any failure in this block leaves the icons not yet set as the layout
			// draws them.
			int blueToothState = Settings.Secure.getInt(getContentResolver(), Settings.Secure.BLUETOOTH_ON);
			bluetoothButton.setImageResource(blueToothState != 0 ? R.drawable.blueon : R.drawable.blueoff);
		} catch (Exception e)
		{
		}
		
		

		AdManager.getMain(this).start360BannerAd(this);
		
	}

	@Override
	protected void onDestroy()
	{
		// A shortcut finishes the activity without onBackPressed, so the receiver goes here too.
		if (batteryReceiver != null)
		{
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}

}
