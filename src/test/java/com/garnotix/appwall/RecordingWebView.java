package com.garnotix.appwall;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps the last WebView that loaded a URL, so that a test can play that WebView's part.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

	static WebView last;

	@RealObject
	private WebView real;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		// Only loadUrl is recorded. Content loaded from a string, as MraidView loads it, is not.
		last = real;
	}
}
