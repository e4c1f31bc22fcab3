package com.garnotix.appwall;

/**
 * Hears what happens to a shown ad.
 */
interface AdListener {

	void onAdLoadedListener();

	void onAdClickedListener();

	/**
	 * Used for logging. AdView takes its banner away before it calls this.
	 */
	void onAdError(String message);
}
