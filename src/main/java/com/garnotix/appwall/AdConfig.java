package com.garnotix.appwall;

/**
 * The SDK's settings, held for the whole process.
 */
public final class AdConfig {

	public enum AdType { smartwall, video }

	/**
	 * These are static, so the last value set holds for every Main in the process.
	 */
	private static String serverUrl;
	private static String appId;
	private static boolean testMode;
	private static boolean cachingEnabled;
	private static AdListener adListener;

	private AdConfig() {
	}

	/**
	 * The ad server's address, ending in a slash.
	 */
	public static void setServerUrl(String url) {
		// requestUrl appends the path straight after this value, so the value must end in a slash.
		serverUrl = url;
	}

	static String getServerUrl() {
		return serverUrl;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	static String getAppId() {
		return appId;
	}

	/**
	 * In test mode the app wall's tracking URLs are not fetched.
	 */
	public static void setTestMode(boolean test) {
		testMode = test;
	}

	static boolean isTestMode() {
		return testMode;
	}

	/**
	 * With caching on, fetched ads are saved by AdStorage for later display.
	 */
	public static void setCachingEnabled(boolean enabled) {
		cachingEnabled = enabled;
	}

	static boolean isCachingEnabled() {
		return cachingEnabled;
	}

	/**
	 * Main's constructor sets this, so the Main made most recently hears every event.
	 */
	static void setAdListener(AdListener listener) {
		adListener = listener;
	}

	static AdListener getAdListener() {
		return adListener;
	}
}
