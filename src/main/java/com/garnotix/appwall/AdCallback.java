package com.garnotix.appwall;

/**
 * Starts a request and takes its response body. Callers start it through onStart or execute.
 */
abstract class AdCallback {

	public void onStart() {
	}

	public void execute() {
	}

	public abstract void onResult(Object result);
}
