package com.garnotix.appwall;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Shows one banner: an ImageBanner, or a MraidView for a rich-media banner.
 */
final class AdView extends AdViewBase {

	/**
	 * Takes the banner away on an error; passes everything on to the SDK's listener.
	 */
	final AdListener messageHandler = new AdListener() {

		@Override
		public void onAdLoadedListener() {
			AdConfig.getAdListener().onAdLoadedListener();
		}

		@Override
		public void onAdClickedListener() {
			AdConfig.getAdListener().onAdClickedListener();
		}

		@Override
		public void onAdError(String message) {
			// A banner that is not attached yet has no parent, so it is only reported.
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(AdView.this);
			}
			AdConfig.getAdListener().onAdError(message);
		}
	};

	/**
	 * Set after a click, so that the next banner may be fetched at once.
	 */
	boolean canFetchAd;

	long lastAdfetchedTime = System.currentTimeMillis();

	AdView(Context context, BannerConfig config) {
		// Config sizes are in dp. For example, 320 x 50 at density 2 gives a frame of 640 x 100
		// pixels.
		super(context, (int) (config.getWidth() * context.getResources().getDisplayMetrics().density),
				(int) (config.getHeight() * context.getResources().getDisplayMetrics().density));
		if (config.isRichMedia()) {
			addView(new MraidView(context, config, this));
		} else {
			addView(new ImageBanner(context, config.getWidth(), config.getHeight(), null, config, null, false, this));
		}
	}
}
