package com.garnotix.appwall;

import org.json.JSONObject;

/**
 * A banner as the ad server describes it in JSON. Tracking URLs are keyed by the event number
 * that ImageBanner reports (13 click, 14 impression, 89 error).
 */
final class BannerConfig {

	private final JSONObject json;
	private final JSONObject trackingUrls;
	/**
	 * Not final: they are set to null once reported, so each list is sent only once.
	 */
	private String[] impressionTrackers;
	private String[] clickTrackers;

	BannerConfig(JSONObject json) {
		this.json = json;
		JSONObject tracking = json.optJSONObject("trackingUrls");
		// Falls back to an empty object, so event lookups and removals never meet null.
		this.trackingUrls = tracking != null ? tracking : new JSONObject();
		this.impressionTrackers = AppContext.parseUrls("impressionTrackers", json);
		this.clickTrackers = AppContext.parseUrls("clickTrackers", json);
	}

	/**
	 * 4 loads the content as a URL, other positive types show it as HTML.
	 */
	int getAdType() {
		// 0 when the key is missing.
		return json.optInt("adType");
	}

	String getAdContent() {
		return json.optString("adContent");
	}

	/**
	 * "mraid" marks a rich-media banner.
	 */
	String getCreativeType() {
		return json.optString("creativeType");
	}

	boolean isRichMedia() {
		return "mraid".equals(getCreativeType());
	}

	int getWidth() {
		// In dp. AdView scales it by the screen density.
		return json.optInt("width", 320);
	}

	int getHeight() {
		return json.optInt("height", 50);
	}

	String getBannerStyle() {
		return json.optString("bannerStyle");
	}

	String getImageUrl() {
		return json.optString("imageUrl");
	}

	String getTextStyle() {
		return json.optString("textStyle");
	}

	String getTitle() {
		return json.optString("title");
	}

	String getDescription() {
		return json.optString("description");
	}

	/**
	 * Whether a click opens the link itself rather than through the click tracking URL.
	 */
	boolean isDirectOpen() {
		// false when the key is missing, as for errorReporting.
		return json.optBoolean("directOpen");
	}

	boolean isErrorReportingEnabled() {
		return json.optBoolean("errorReporting");
	}

	String getClickAction() {
		return json.optString("clickAction");
	}

	int getClickEvent() {
		return json.optInt("clickEvent");
	}

	String getActionTarget() {
		return json.optString("actionTarget");
	}

	String getActionData() {
		return json.optString("actionData");
	}

	String getTrackingUrl(int event) {
		// Returns null, not an empty string, when no URL is kept for this event.
		return trackingUrls.optString(String.valueOf(event), null);
	}

	/**
	 * Each tracking URL is reported once.
	 */
	void clearTrackingUrl(int event) {
		trackingUrls.remove(String.valueOf(event));
	}

	String[] getImpressionTrackers() {
		return impressionTrackers;
	}

	void setImpressionTrackers(String[] trackers) {
		impressionTrackers = trackers;
	}

	String[] getClickTrackers() {
		return clickTrackers;
	}

	void setClickTrackers(String[] trackers) {
		clickTrackers = trackers;
	}
}
