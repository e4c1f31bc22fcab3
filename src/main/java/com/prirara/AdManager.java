package com.prirara;

import android.app.Activity;

import com.garnotix.appwall.AdConfig;
import com.garnotix.appwall.AdInitializer;
import com.garnotix.appwall.Main;
import com.prirara.battery.cola.widget.R;

/**
 * The app's hold on the ad SDK: one Main, made for the activity that shows the ads.
 */
public class AdManager
{
	/**
	 * Made once. Later activities get the Main that was built for the first one.
	 */
	private static Main main;

	/**
	 * Makes the SDK's Main for this activity, points the SDK at the ad server named in the
	 * settings, initialises it and turns caching on.
	 */
	public static void initAds(final Activity activity)
	{
		// Main is made first so that it is the SDK's listener before anything is fetched.
		main = new Main(activity);
		AdConfig.setServerUrl(activity.getString(R.string.ad_server_url));
		AdInitializer.initialize(activity);
		// With caching on, startInterstitialAd saves the app wall for showCachedAd instead of
		// showing it.
		AdConfig.setCachingEnabled(true);
	}

	public static Main getMain(final Activity activity)
	{
		if (main == null)
		{
			initAds(activity);
		}
		return main;
	}
}
