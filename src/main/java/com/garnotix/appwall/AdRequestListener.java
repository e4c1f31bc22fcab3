package com.garnotix.appwall;

/**
 * Hears an ad response that holds no ad.
 */
interface AdRequestListener {

	/**
	 * The server answered with a status or message other than success.
	 */
	void onAdFailed(int status, String message);

	/**
	 * The response could not be read.
	 */
	void noAdListener();
}
