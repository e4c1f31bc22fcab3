/*
 * Runs the app end to end under Robolectric and prints what it shows instead of asserting it.
 * After each step that can make the app ask for services, Host creates and starts them and drains
 * the main looper. Label reads the widgets' percent label. The ad server lives for the whole run
 * and is stopped in the finally block. Integer.getInteger reads each battery value from a -D
 * system property and falls back to the default shown when the property is absent or not a number.
 */
package com.prirara.battery.cola.widget;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The app's start, under Robolectric, doing the host's part only: starts the ad server stand-in,
 * places one widget of each kind, sends one battery broadcast with the -D values level, scale,
 * status, temperature, voltage and health, taps the horizontal widget, and prints what the
 * widgets and the battery screen then show.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		final Application app = RuntimeEnvironment.getApplication();
		// The server binds to the host and port of ad_server_url before the try block. A failed
		// bind throws before any widget is placed, and once it is bound, the finally block frees
		// the port even if a later step throws.
		final AdServer server = new AdServer(app.getString(R.string.ad_server_url));
		try
		{
			final Host host = new Host();
			final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
			final int horizontal = widgets.createWidget(WidgetHorizontal.class, R.layout.horiz_);
			final int vertical = widgets.createWidget(WidgetVertical.class, R.layout.vert_);
			// Placing the widgets makes their providers ask for services to be started. They are
			// created and started here so they exist before the battery broadcast is sent.
			host.runStartedServices();

			// A plain broadcast: Robolectric hands a sticky one to a receiver inside registerReceiver,
			// where Android delivers it later on the main thread.
			app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 80))
					.putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("scale", 100))
					.putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status", BatteryManager.BATTERY_STATUS_CHARGING))
					.putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 315))
					.putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 4123))
					.putExtra(BatteryManager.EXTRA_HEALTH, Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD)));
			// Runs the services the broadcast caused to be started, so the widgets are redrawn
			// from the new values before they are printed.
			host.runStartedServices();
			print("Horizontal widget", widgets.getViewFor(horizontal), R.id.mainimghoriz);
			print("Vertical widget", widgets.getViewFor(vertical), R.id.mainimgvert);

			// The click fires the widget's pending intent. Idling the main looper delivers it, so
			// the started activity's intent can be read on the next line.
			widgets.getViewFor(horizontal).findViewById(R.id.widget).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// setup() drives the activity through create, start and resume, so its text views hold
			// the battery values before they are printed.
			final SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
					shadowOf(app).getNextStartedActivity()).setup().get();
			System.out.println("Battery screen");
			for (int id : new int[] { R.id.textViewLevel, R.id.textViewTemp, R.id.textViewHealth, R.id.textViewStatus, R.id.textViewVoltage })
			{
				System.out.println("  " + ((TextView) screen.findViewById(id)).getText());
			}
			final ViewGroup content = screen.findViewById(android.R.id.content);
			// Waits up to 100 rounds of 100 ms, about ten seconds, for the content view to gain a
			// second child. Sleeping gives work off the main thread real time, and idle runs
			// whatever that work posted back.
			for (int i = 0; i < 100 && content.getChildCount() < 2; i++)
			{
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// If no second child appears in time, the banner prints as none and the run carries
			// on.
			final WebView banner = content.getChildCount() < 2 ? null
					: (WebView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
			System.out.println("  banner: " + (banner == null ? "none" : shadowOf(banner).getLastLoadedUrl()));
		} finally
		{
			server.stop();
		}
	}

	/**
	 * Prints which drawable the widget's picture was made from, whether the charging mark is
	 * visible, and how Label classifies the percent label.
	 */
	private static void print(final String name, final View widget, final int imageId)
	{
		final ImageView image = widget.findViewById(imageId);
		// getCreatedFromResId gives the resource id the drawable came from, and
		// getResourceEntryName turns it into a name such as p06.
		System.out.println(name + ": image " + widget.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId())
				+ ", charging mark " + (widget.findViewById(R.id.onpower).getVisibility() == View.VISIBLE ? "shown" : "hidden")
				+ ", percent label " + Label.of(widget));
	}
}
