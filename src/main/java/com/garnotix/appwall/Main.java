package com.garnotix.appwall;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry: fetches, caches and shows the app wall and the 360 banner. It is also the
 * listener for what happens to them, and logs what it hears.
 */
public class Main extends AdStorage implements AdRequestListener, AdListener {

	private AdView adView;

	public Main(Context context) {
		super(context);
		// The newest Main becomes the SDK's only listener.
		AdConfig.setAdListener(this);
	}

	/**
	 * Asks the ad server for an ad of this type, unless the SDK is off or the last one shown is
	 * less than 10 seconds old. With caching on the response is saved for showCachedAd, else it
	 * is shown at once.
	 */
	@Override
	public void startInterstitialAd(final AdConfig.AdType adType) {
		if (!isSDKEnabled(context) || getNextAdCallTime(context) > System.currentTimeMillis()) {
			AdLogger.info("no request for " + adType);
			return;
		}
		// onResult runs on the main thread, where AdRequestTask posts it.
		new Thread(new AdRequestTask(context, requestUrl(adType.toString()), new AdCallback() {
			@Override
			public void onResult(Object result) {
				if (AdConfig.isCachingEnabled()) {
					saveJson(adType, (String) result);
				} else {
					parseAdJson((String) result);
				}
			}
		}), "ad_request").start();
	}

	@Override
	public void showCachedAd(AdConfig.AdType adType) {
		if (isAdAvailable(adType)) {
			parseAdJson(getJson(adType));
		} else {
			AdLogger.info("no cached " + adType);
		}
	}

	@Override
	protected void parseAdJson(String json) {
		try {
			AppWallDialog.handleAdResponse(context, new JSONObject(json), this);
		} catch (JSONException e) {
			AdLogger.warn("unreadable ad response", e);
			// A body that is not JSON counts as a response without an ad.
			noAdListener();
		}
	}

	/**
	 * Fetches a banner and shows it at the bottom of the activity's content, unless the SDK is
	 * off or the last fetch is less than 10 seconds old and the shown banner was not clicked.
	 */
	@Override
	public void start360BannerAd(final Activity activity) {
		if (!isSDKEnabled(activity)
				|| (getNext360AdCallTime() > System.currentTimeMillis() && (adView == null || !adView.canFetchAd))) {
			AdLogger.info("no banner request");
			return;
		}
		// Set before the request starts, so a second call made while it is in flight is turned
		// away too.
		setNext360AdCallTime();
		new Thread(new AdRequestTask(activity, requestUrl("banner"), new AdCallback() {
			@Override
			public void onResult(Object result) {
				try {
					BannerConfig config = new BannerConfig(new JSONObject((String) result));
					// The old banner goes first, so only one banner is shown at a time.
					remove360BannerAd(activity);
					// Building and adding the view is fine here because the callback runs on the
					// main thread.
					adView = new AdView(activity, config);
					((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView,
							new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight(),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
				} catch (JSONException e) {
					onAdError("unreadable banner: " + e.getMessage());
				}
			}
		}), "banner_request").start();
	}

	@Override
	public void remove360BannerAd(Activity activity) {
		if (adView != null) {
			((ViewGroup) activity.findViewById(android.R.id.content)).removeView(adView);
			// Cleared so that a removed banner's canFetchAd no longer lets a request through.
			adView = null;
		}
	}

	private static String requestUrl(String path) {
		// For example, server "S/", path "banner", app id "app id" and test off give
		// "S/banner?appid=app%20id&test=false".
		return AdConfig.getServerUrl() + path + "?appid=" + Uri.encode(AdConfig.getAppId()) + "&test=" + AdConfig.isTestMode();
	}

	@Override
	public void onAdFailed(int status, String message) {
		AdLogger.info("no ad: " + status + " " + message);
	}

	@Override
	public void noAdListener() {
		AdLogger.info("no ad");
	}

	@Override
	public void onAdLoadedListener() {
		AdLogger.info("ad loaded");
	}

	@Override
	public void onAdClickedListener() {
		AdLogger.info("ad clicked");
	}

	@Override
	public void onAdError(String message) {
		AdLogger.error("ad error: " + message);
	}
}
