package com.prirara.battery.cola.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * The system's part that Robolectric leaves out: runs each service the app has asked to start,
 * one instance per class, as Android would, until none is left to start.
 */
final class Host
{
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

	void runStartedServices() throws ClassNotFoundException
	{
		// Runs work already posted, such as widget updates, so the starts it makes are queued
		// before the loop reads them.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
		{
			final String name = intent.getComponent().getClassName();
			// One controller per class: a repeated start reuses it, so onCreate runs only once.
			ServiceController<? extends Service> service = running.get(name);
			if (service == null)
			{
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				running.put(name, service);
			}
			service.startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
