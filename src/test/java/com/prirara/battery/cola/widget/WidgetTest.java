/*
 * Tests the two home-screen widget providers and the pieces around them, mostly through
 * Robolectric's fake system: placing widgets, sending battery broadcasts, enabling and disabling
 * providers, call-log changes and the keep-alive alarm. Host runs the services that the app asks
 * for, and the started() helper drains the queue of start requests instead, so a test can see
 * which services were asked for. Battery state passes through the WidgetVertical shared
 * preferences, which the receiver writes and both widgets read to choose their pictures. Label and
 * the image() helper read the drawn widget back.
 */
package com.prirara.battery.cola.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.prirara.MagicToDo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	/**
	 * These fields are built anew for each test instance, so Host starts every test with no
	 * running services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication system = shadowOf(app);
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final Host host = new Host();

	/**
	 * Only level, scale and status vary. Temperature, voltage and health are fixed, so these tests
	 * never depend on them.
	 */
	static Intent battery(final int level, final int scale, final int status)
	{
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
	}

	/**
	 * Drains the queue of start-service requests and returns their class names in order, or an
	 * empty list. A later call sees only requests made after this one.
	 */
	private List<String> started()
	{
		final List<String> names = new ArrayList<>();
		for (Intent intent; (intent = system.getNextStartedService()) != null;)
		{
			names.add(intent.getComponent().getClassName());
		}
		return names;
	}

	private static String image(final View view, final int imageId)
	{
		return view.getResources().getResourceEntryName(shadowOf(((ImageView) view.findViewById(imageId)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Checks the picture, the charging mark's visibility and the light label. It then clicks the
	 * widget and expects SettingsActivity to open with the widget's own id in the widgetid extra,
	 * where -1 means the extra is missing.
	 */
	private void assertWidget(final int widgetId, final int imageId, final String image, final int powerVisibility)
	{
		final View view = widgets.getViewFor(widgetId);
		assertEquals(image, image(view, imageId));
		assertEquals(powerVisibility, view.findViewById(R.id.onpower).getVisibility());
		assertEquals("light text", Label.of(view));

		view.findViewById(R.id.widget).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Intent opened = system.getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(widgetId, opened.getIntExtra("widgetid", -1));
	}

	@Test
	public void horizontalWidgetShowsTheBatteryAndOpensTheBatteryScreen() throws Exception
	{
		final int widgetId = widgets.createWidget(WidgetHorizontal.class, R.layout.horiz_);
		host.runStartedServices();
		app.sendBroadcast(battery(55, 100, BatteryManager.BATTERY_STATUS_CHARGING));
		host.runStartedServices();
		// 55 of 100 lies between the 44 and 90 thresholds and gives p06; charging shows the mark.
		assertWidget(widgetId, R.id.mainimghoriz, "p06", View.VISIBLE);
	}

	@Test
	public void verticalWidgetShowsTheBatteryAndOpensTheBatteryScreen() throws Exception
	{
		final int widgetId = widgets.createWidget(WidgetVertical.class, R.layout.vert_);
		host.runStartedServices();
		app.sendBroadcast(battery(150, 200, BatteryManager.BATTERY_STATUS_DISCHARGING));
		host.runStartedServices();
		// 150 of 200 is 75 percent and gives p08, so the level is scaled before the picture is
		// chosen; discharging leaves the mark invisible.
		assertWidget(widgetId, R.id.mainimgvert, "p08", View.INVISIBLE);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void providersStartAndStopTheirServices()
	{
		// Each row holds a provider, its UpdateService and its Serv service. Raw Class arrays are
		// why the unchecked warning is suppressed.
		for (final Class[] kind : new Class[][] { { WidgetHorizontal.class, WidgetHorizontal.UpdateService.class, WidgetHorizontalServ.class },
				{ WidgetVertical.class, WidgetVertical.UpdateService.class, WidgetVerticalServ.class } })
		{
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, kind[0]));
			shadowOf(Looper.getMainLooper()).idle();
			// Enabling a provider starts exactly one service, its Serv class.
			assertEquals(Arrays.asList(kind[2].getName()), started());

			widgets.createWidget(kind[0], R.layout.horiz_);
			// contains, not equals, because placing a widget may start more than the
			// UpdateService.
			assertTrue(started().contains(kind[1].getName()));

			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, kind[0])
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, kind[0]));
			shadowOf(Looper.getMainLooper()).idle();
			// The placed widget remains (Robolectric removes none), so only disabling stops the services.
			assertEquals(kind[2].getName(), system.getNextStoppedService().getComponent().getClassName());
			assertEquals(kind[1].getName(), system.getNextStoppedService().getComponent().getClassName());
		}
	}

	@Test
	public void batteryReceiverSavesChangesAndRestartsBothServicesButNotForAnUnchangedBroadcast()
	{
		// Calls onReceive directly, so no registration is needed. The level and status go to the
		// WidgetVertical preferences, and both update services start, vertical first.
		new BattBroadcastReceiver().onReceive(app, battery(40, 100, BatteryManager.BATTERY_STATUS_FULL));
		assertEquals(40, app.getSharedPreferences(WidgetVertical.PREFERENCES_NAME, 0).getInt(WidgetVertical.LEVEL_KEY, -1));
		assertEquals(BatteryManager.BATTERY_STATUS_FULL, app.getSharedPreferences(WidgetVertical.PREFERENCES_NAME, 0).getInt(WidgetVertical.STATUS_KEY, -1));
		assertEquals(Arrays.asList(WidgetVertical.UpdateService.class.getName(), WidgetHorizontal.UpdateService.class.getName()), started());

		// The scale is saved but not compared: the same values with another scale save nothing.
		new BattBroadcastReceiver().onReceive(app, battery(40, 50, BatteryManager.BATTERY_STATUS_FULL));
		// Still 100, because the second broadcast, which differs only in scale, wrote nothing.
		assertEquals(100, app.getSharedPreferences(WidgetVertical.PREFERENCES_NAME, 0).getInt(WidgetVertical.PREF_SCALE, -1));
		assertNull(system.getNextStartedService());
	}

	@Test
	public void levelThresholdsPickTheImages()
	{
		// Each pair holds a level on one side of a threshold and the drawable expected for it.
		// Both providers must pick the same drawable for the same level.
		final int[][] levels = { { 14, R.drawable.p01 }, { 15, R.drawable.p02 }, { 43, R.drawable.p04 }, { 44, R.drawable.p05 },
				{ 90, R.drawable.p09 }, { 91, R.drawable.p10 } };
		for (final int[] level : levels)
		{
			final RemoteViews horizontal = new RemoteViews(app.getPackageName(), R.layout.horiz_);
			WidgetHorizontal.setBatteryImage(horizontal, level[0], 0);
			final RemoteViews vertical = new RemoteViews(app.getPackageName(), R.layout.vert_);
			WidgetVertical.setBatteryIcon(vertical, level[0], 0);
			// apply inflates the RemoteViews into real views, so the drawable they set can be
			// read.
			assertEquals(level[1], shadowOf(((ImageView) horizontal.apply(app, null).findViewById(R.id.mainimghoriz)).getDrawable()).getCreatedFromResId());
			assertEquals(level[1], shadowOf(((ImageView) vertical.apply(app, null).findViewById(R.id.mainimgvert)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aZeroScaleCountsAsAHundred()
	{
		final int widgetId = widgets.createWidget(WidgetHorizontal.class, R.layout.horiz_);
		app.getSharedPreferences(WidgetVertical.PREFERENCES_NAME, 0).edit().putInt(WidgetVertical.LEVEL_KEY, 50).putInt(WidgetVertical.PREF_SCALE, 0).commit();
		WidgetHorizontal.updateAllWidgets(app);
		// A saved scale of 0 still gives p05, the picture for 50 percent, instead of failing to
		// divide.
		assertEquals("p05", image(widgets.getViewFor(widgetId), R.id.mainimghoriz));
	}

	@Test
	public void callLogChangesRedrawTheWidgets() throws Exception
	{
		final int horizontal = widgets.createWidget(WidgetHorizontal.class, R.layout.horiz_);
		final int vertical = widgets.createWidget(WidgetVertical.class, R.layout.vert_);
		host.runStartedServices();
		// Level 95 is saved with no broadcast, so only the call-log notification below can make
		// the widgets redraw.
		app.getSharedPreferences(WidgetVertical.PREFERENCES_NAME, 0).edit().putInt(WidgetVertical.LEVEL_KEY, 95).commit();

		app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("p10", image(widgets.getViewFor(horizontal), R.id.mainimghoriz));
		// 95 is above the 91 threshold, so both widgets show p10.
		assertEquals("p10", image(widgets.getViewFor(vertical), R.id.mainimgvert));
	}

	@Test
	public void keepAliveAlarmIsOneAndRestartsBothUpdateServices() throws Exception
	{
		MagicToDo.scheduleAlarmDefault(app);
		MagicToDo.scheduleAlarmDefault(app);
		final List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms();
		// Scheduling twice still leaves a single alarm, repeating every half hour.
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms.get(0).getIntervalMs());

		// Firing the alarm's pending intent starts both update services, horizontal first.
		alarms.get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(WidgetHorizontal.UpdateService.class.getName(), WidgetVertical.UpdateService.class.getName()), started());
	}
}
