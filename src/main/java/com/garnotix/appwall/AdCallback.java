package com.garnotix.appwall;

/**
 * Starts a request and takes its response body. Callers start it through execute.
 */
abstract class AdCallback {

	public void execute() {
	}

	/**
	 * Takes the response body as a String, and runs on the main thread.
	 */
	public abstract void onResult(Object result);
}
