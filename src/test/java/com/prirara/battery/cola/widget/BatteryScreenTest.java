/*
 * Robolectric tests of the battery screen (SettingsActivity) and the widget options screen. They
 * check the values shown from battery broadcasts, the shortcut buttons' icons and the screens they
 * open, and the widget label that the options change. Battery intents come from
 * WidgetTest.battery. The tap helper uses a fresh screen for each tap, because a tap finishes the
 * screen.
 */
package com.prirara.battery.cola.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Uses Robolectric's native graphics instead of the legacy shadows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class BatteryScreenTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private SettingsActivity open()
	{
		// The widget id 7 is what the last button passes on as EXTRA_APPWIDGET_ID.
		return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class).putExtra("widgetid", 7)).setup().get();
	}

	private static String text(final Activity screen, final int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int image(final Activity screen, final int id)
	{
		// The icon is identified by the drawable resource it was created from, such as
		// R.drawable.wifion.
		return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Taps the button on a new battery screen; returns what it started, and checks that it closed.
	 */
	private Intent tap(final int id)
	{
		final SettingsActivity screen = open();
		screen.findViewById(id).performClick();
		assertTrue(screen.isFinishing());
		// The intent the tapped button started, or null if it started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void showsTheSavedValuesAndRefreshesOnBatteryBroadcasts()
	{
		// This broadcast arrives before the screen opens, so the screen shows what the receiver
		// saved. A level of 150 on a scale of 200 gives 75%, and 31.5 °C becomes 31.5 × 9 / 5 + 32
		// = 88.7 °F.
		new BattBroadcastReceiver().onReceive(app, WidgetTest.battery(150, 200, BatteryManager.BATTERY_STATUS_FULL));
		final SettingsActivity screen = open();
		assertEquals("75%", text(screen, R.id.textViewLevel));
		assertEquals("31.5 °C / 88.7 °F", text(screen, R.id.textViewTemp));
		assertEquals("good", text(screen, R.id.textViewHealth));
		assertEquals("full", text(screen, R.id.textViewStatus));
		assertEquals("4.123 V", text(screen, R.id.textViewVoltage));

		final Intent unknown = WidgetTest.battery(20, 100, BatteryManager.BATTERY_STATUS_UNKNOWN)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_COLD);
		// Calling the receiver stores the new values. The broadcast reaches the open screen's own
		// receiver, and idling the looper delivers it.
		new BattBroadcastReceiver().onReceive(app, unknown);
		app.sendBroadcast(unknown);
		shadowOf(Looper.getMainLooper()).idle();
		// 20 of 100 gives 20%; cold health is shown as "unknown!" and an unknown status as "?".
		assertEquals("20%", text(screen, R.id.textViewLevel));
		assertEquals("unknown!", text(screen, R.id.textViewHealth));
		assertEquals("?", text(screen, R.id.textViewStatus));
	}

	@Test
	public void wifiShortcutTogglesWifiAndShowsItsState()
	{
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wifi starts on, so the first screen shows the on icon.
		wifi.setWifiEnabled(true);
		assertEquals(R.drawable.wifion, image(open(), R.id.btnWifi));
		tap(R.id.btnWifi);
		// The tap turns Wifi off and shows a toast saying so.
		assertEquals("Disabling Wifi", ShadowToast.getTextOfLatestToast());
		assertFalse(wifi.isWifiEnabled());
		// A new screen reads the new state and shows the off icon.
		assertEquals(R.drawable.wifioff, image(open(), R.id.btnWifi));
	}

	@Test
	public void gpsAndBluetoothButtonsShowTheirState()
	{
		// GPS state comes from the location provider, and Bluetooth state from
		// Settings.Secure.BLUETOOTH_ON.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.BLUETOOTH_ON, 1);
		SettingsActivity screen = open();
		assertEquals(R.drawable.gpson, image(screen, R.id.btnGPS));
		assertEquals(R.drawable.blueon, image(screen, R.id.btnBluetooth));

		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.BLUETOOTH_ON, 0);
		// A new screen is needed because the icons are read when the screen opens.
		screen = open();
		assertEquals(R.drawable.gpsoff, image(screen, R.id.btnGPS));
		assertEquals(R.drawable.blueoff, image(screen, R.id.btnBluetooth));
	}

	@Test
	public void shortcutsOpenTheirSettings()
	{
		// Each tap runs on its own new screen; Bluetooth opens the wireless settings rather than a
		// Bluetooth screen.
		assertEquals("com.android.settings.DISPLAY_SETTINGS", tap(R.id.btnScreen).getAction());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tap(R.id.btnGPS).getAction());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, tap(R.id.btnBluetooth).getAction());
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, tap(R.id.btnBattery).getAction());
		final Intent options = tap(R.id.btnLast);
		assertEquals(WidgetSettingsActivity.class.getName(), options.getComponent().getClassName());
		// A result of 0 here would mean the id was not passed on.
		assertEquals(7, options.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void widgetOptionsChangeTheLabel()
	{
		final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Makes a horizontal widget whose id the options screen is started for.
		final int widgetId = widgets.createWidget(WidgetHorizontal.class, R.layout.horiz_);
		final WidgetSettingsActivity options = Robolectric.buildActivity(WidgetSettingsActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		final CheckBox showPercent = options.findViewById(R.id.checkBox1);
		// The percent option starts checked.
		assertTrue(showPercent.isChecked());

		((CheckBox) options.findViewById(R.id.checkBox2)).setChecked(true);
		// The label is read from the widget's view after each change, so every change is applied
		// to the widget at once.
		assertEquals("dark text", Label.of(widgets.getViewFor(widgetId)));
		showPercent.setChecked(false);
		assertEquals("hidden", Label.of(widgets.getViewFor(widgetId)));
		// The result is OK and carries the widget id, which is what a widget host needs back from
		// a configuration screen.
		assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
		assertEquals(widgetId, shadowOf(options).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}
}
