package com.garnotix.appwall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A rich-media banner: its HTML runs in the view, and a tap opens the action target.
 */
final class MraidView extends WebView {

	private final BannerConfig config;
	private final AdView adView;

	@SuppressLint("SetJavaScriptEnabled")
	MraidView(Context context, BannerConfig config, AdView adView) {
		super(context);
		this.config = config;
		this.adView = adView;
		// Rich-media creatives run script, so JavaScript is on.
		getSettings().setJavaScriptEnabled(true);
		setLayoutParams(new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight()));
		setOnClickListener(new ClickListener(this));
		// With no base URL, the creative is loaded from the string itself rather than fetched.
		loadDataWithBaseURL(null, config.getAdContent(), "text/html", "UTF-8", null);
	}

	/**
	 * Opens the target, reports the click trackers once and lets the next banner come.
	 */
	void handleClick() {
		Browser.open(getContext(), config.getActionTarget());
		if (config.getClickTrackers() != null) {
			new Thread(new AdRequestTask(getContext(), config.getClickTrackers()), "mraid_click").start();
			// Cleared once sent, so a later tap still opens the target but reports nothing.
			config.setClickTrackers(null);
		}
		adView.messageHandler.onAdClickedListener();
		// Lets start360BannerAd fetch the next banner before 10 s have passed.
		adView.canFetchAd = true;
	}

	/**
	 * Hands a tap on the banner to handleClick.
	 */
	private static final class ClickListener implements View.OnClickListener {
		final MraidView mraidView;

		ClickListener(MraidView mraidView) {
			super();
			this.mraidView = mraidView;
		}

		@Override
		public final void onClick(View v) {
			mraidView.handleClick();
		}
	}
}
