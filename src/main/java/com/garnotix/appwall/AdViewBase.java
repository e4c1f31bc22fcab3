package com.garnotix.appwall;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame that holds a banner, sized in pixels.
 */
abstract class AdViewBase extends FrameLayout {

	/**
	 * Told when a banner's animation has ended.
	 */
	interface AnimationCallback {
		void onAnimationFinished();
	}

	/**
	 * In pixels, already scaled by density. Main and MraidView use them directly as layout sizes.
	 */
	private final int adWidth;
	private final int adHeight;

	AdViewBase(Context context, int adWidth, int adHeight) {
		super(context);
		this.adWidth = adWidth;
		this.adHeight = adHeight;
	}

	int getAdWidth() {
		return adWidth;
	}

	int getAdHeight() {
		return adHeight;
	}
}
