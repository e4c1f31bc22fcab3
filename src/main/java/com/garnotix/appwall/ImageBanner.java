/*
 * Shows one ad inside a WebView whose content depends on the BannerConfig ad type: a URL for type
 * 4, a sized markup snippet for other positive types, or a page built from the image, title and
 * description otherwise. A WebViewClient reports page finish and load errors to the Handler and
 * the AdListener and sends impression trackers once. A touch-down either arms clickPending, so the
 * next navigation away from the ad content goes to openUrl, or runs a configured click action
 * directly. Both click paths end in handleClickTracking, and trackEvent sends per-event tracking
 * URLs on background threads.
 */
package com.garnotix.appwall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;

final class ImageBanner extends WebView {
	
	/**
	 * Supplies the content, tracking URLs and trackers; the tracker arrays are set to null after
	 * they are sent so each is sent once.
	 */
	private BannerConfig config;
	
	/**
	 * Gives the listener and the ad size at construction, and has its fetch fields reset after
	 * each handled click.
	 */
	private AdView adView; 
	
	/**
	 * Assigned first in the constructor so the constructor's catch block can report failures
	 * raised later in setup.
	 */
	private AdListener listener;
	
	/**
	 * Set on ACTION_DOWN for positive ad types and cleared in openUrl; while it is true, any URL
	 * other than the ad content counts as a click.
	 */
	private boolean clickPending;
	
	/**
	 * When true, openUrl opens the browser without click tracking and trackEvent sends nothing.
	 */
	private boolean openExternal;
	
	/**
	 * Only read by isAttached below KitKat; kept by the attach and detach overrides.
	 */
	private boolean attachedToWindow;
	
	/**
	 * May be null; notified in onAnimationEnd.
	 */
	private AdViewBase.AnimationCallback viewListener;
	
	/**
	 * Read by decodeString as a run of successive differences; single entries are also used as the
	 * seed and length arguments of decodeString calls.
	 */
	private static final byte[] encodedStrings= {1,76,82,47,-44,1,4,-2,83,-78,13,1,-17,4,1,14,2,69,-86,16,0,-2,8,70,-75,12,-13,12,-4,-4,8,72,-65,2,-12,1,10,-12,57,27,-30,-12,1,10,-12,83,-34,1,36,-32,-34,-14,70,1,1,1,1,-3,-2,-34,69,-72,-4,79,-83,16,-13,0,85,-76,-1,12,0,56,15,-50,-17,-8,11,-4,-4,8,72,-72,3,-6,0,-2,14,2,55,14,-68,17,39,3,-55,3,53,3,-55,17,39,3,-41,-8,2,-5,85,-82,11,-16,22,41,12,19,-66,-11,4,-2,-2,54,23,14,-50,37,3,-37,-15,53,3,14,-54,-8,2,-5,55,-18,2,-4,-8,14,3,-16,85,-84,4,7,77,-72,-9,84,-77,-6,10,1,51,27,-43,-11,8,2,47,3,-43,4,5,-2,39,3,-54,0,-4,14,8,40,21,11,-90,15,13,-16,12,-1,-4,53,11,-10,-65,66,14,-67,0,-4,14,8,40,3,14,-56,4,5,-2,39,3,-37,-12,12,-20,90,-82,0,-4,14,8,41,23,-58,2,-1,-7,5,-10,4,-5,8,11,56,-53,-11,4,-2,-2,57,27,-44,1,4,-2,83,-72,-3,-2,-1,14,-13,1,11,-5,-3,6,53,27,-65,66,14,-67,0,-4,14,8,40,53,-43,-11,8,2,47,3,-43,4,5,-2,39,3,-54,0,-4,14,8,40,21,11,-90,15,13,-16,12,-1,-4,53,11,-10,-52,16,-2,1,-4,-4,8,46,11,-10,-65,66,14,-67,0,-4,14,8,40,3,14,-56,4,5,-2,39,3,-37,-12,12,-20,60,13,-52,4,7,19,27,2,-1,1,-55,17,39,3,-41,-8,2,-5,85,-66,-11,4,-2,-2,54,23,21,-22,53,16,-18,5,70,-56,-11,8,2,2,15,26,-10,16,-18,5,-17,-8,11,-4,-4,8,72,-65,2,-12,1,10,-12,83,-68,-16,18,-8,-5,59,27,-22,3,14,-68,17,39,-54,0,-4,14,8,40,21,11,-90,15,13,-16,12,-1,-4,53,11,-10,-52,16,-2,1,-4,-4,8,46,11,-10,28,-86,15,6,-15,13,47,27,3,-86,15,6,-15,13,44,28,-34,69,-72,-4,79,-83,16,-13,0,85,-76,-1,12,0,56,-48,18,-8,-5,85,-84,4,7,77,-77,-6,10,1,2,-1,-9,14,-50,-12,12,-20,60,3,14,-56,-11,8,2,47,28,-86,15,6,-15,13,47,27,-22,-8,-36,-7,22,-10,4,6,69,-64,-2,69,-83,-4,10,12,70,-69,-8,-2,83,-65,2,-12,1,10,-12,83,-64,-2,55,-32,-4,85,-64,0,-9,8,70,-83,6,80,-81,14,2,-4,-8,14,3,-16,59,27,-58,-7,-8,3,-4,3,12,10,-21,4,7,48,-18,2,-4,-8,14,3,-16,85,-84,4,7,51,27,-44,1,4,-2,83,-81,14,-10,2,-2,-1,12,-4,8,72,-72,-9,84,-78,10,1,57,-12,-14,-44,1,4,-2,83,-86,16,0,-2,8,70,-82,15,-8,11,-4,-4,8,72,-66,-8,4,7,-7,15,-14,41,-20,-23,21,-12,31,-36,10,12,21,-22,3,-55,20,0,-9,8,40,3,-55,3,53,-30,-12,1,10,-12,83,-84,4,7,77,-32,-34,-14,70,1,1,1,1,-44,1,4,-2,83,-86,16,0,-2,8,70,-82,15,-8,11,-4,-4,8,72,-65,2,-12,1,10,-12,83,-72,-3,-2,14,-54,-8,2,-5,55,3,14,-68,17,39,3,14,-68,3,53,-18,2,-4,-8,14,3,-16,12,-4,8,42,1,31,-30,-12,1,10,-12,83,-34,-9,46,-32,-34,-14,70,1,1,1,1,-28,7,77,-72,-9,84,-77,-6,10,1,-55,17,69,-81,4,-7,5,4,16,-12,50,23,-10,12,8,-64,-10,4,3,-6,50,23,-59,-1,-8,-5,16,-12,76,-22,3,-44,-3,7,72,-64,-10,-7,56,23,-65,7,-11,2,72,8,-82,0,-4,14,8,41,23,-72,16,-2,1,-4,-4,8,46,27,-17,12,8,-82,2,16,39,23,28,-71,4,-3,3,0,-11,59,27,-48,18,-8,-5,59,27,-44,1,4,-2,83,-78,13,1,-17,4,1,14,2,69,-86,16,0,-2,8,70,-71,8,-12,11,-7,4,-4,8,72,-66,-8,4,7,-7,3,-71,4,-3,3,0,-11,56,28,-44,-3,7,72,-82,2,16,39,28,-22,3,-37,37,-39,-4,-12,87,-82,0,-4,14,8,41,23,-58,2,-1,-7,5,-10,4,-5,8,11,56,-53,-11,4,-2,-2,57,27,2,-19,14,-68,20,0,-9,8,40,3,14,-52,-4,-12,57};
	/**
	 * Read only in openUrl, where it plus 4 is passed as a length argument.
	 */
	private static int stringKey=58;
	
	// Rebuilds an obfuscated string from the difference-encoded table above
	private static String decodeString(int position, int seed, int n) {
		// The output length is 78 - n, so n must be below 78; for example, n = 70 yields 8 bytes.
		int last = 78 - n;
		// Reading starts at table index 915 - position and advances one entry per byte after the
		// first.
		int index = 915 - position;
		// The first output byte is 116 - seed; it does not come from the table.
		int value = 116 - seed;
		byte bytes[] = new byte[last];
		last--;
		n = 0;
		if(encodedStrings == null)
		{
			seed = index;
			index++;
			value = -1 * seed + last + 1;
		}
		for(;;)
		{
			bytes[n] = (byte)value;
			if(n == last)
				break;
			n++;
			// Each next byte is the previous byte minus the table entry plus one; for example, 100
			// with entry 2 gives 99.
			value = -1 * encodedStrings[index++] + value + 1;
		}
		// The hibyte constructor with 0 maps each byte to one char in the 0 to 255 range, and
		// intern returns the shared instance for equal strings.
		return new String(bytes, 0).intern();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public ImageBanner(Context context, int width, int height, final Handler handler, BannerConfig config, AdViewBase.AnimationCallback viewListener, boolean openExternal, AdView adView) {
			super(context);
		// Any exception during setup is logged, sent as event 89 and passed to listener.onAdError,
		// so the view still exists but shows nothing.
		try
		{
		this.listener = adView.messageHandler;
		this.openExternal = openExternal;
		this.viewListener = viewListener;
		this.adView = adView;
		this.config = config;
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		// Any Throwable from plugin setup is swallowed so it cannot stop the banner from loading.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				webSettings.setPluginState(WebSettings.PluginState.ON);
			}
		} catch (Throwable t) {
		}
		// A transparent background lets the parent show around content that does not fill the
		// view.
		setBackgroundColor(Color.TRANSPARENT);
		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String urlData) {
				// While a click is pending, navigating anywhere but the ad content hands the URL
				// to openUrl, which clears the flag. Otherwise the URL loads in place. Returning
				// true in both cases means the WebView never navigates on its own.
				if (clickPending && !urlData.equals(ImageBanner.this.config.getAdContent()))
					openUrl(urlData);
				else
					view.loadUrl(urlData);
				return true;		
			}

			@Override
			public final void onLoadResource(WebView view, String urlData) {
				// Subresource requests get the same check, and the load is stopped. Example: type
				// 4 with content A; after a tap the page requests B, so openUrl(B) runs and later
				// requests load normally.
				if (clickPending && !urlData.equals(ImageBanner.this.config.getAdContent())) {
					openUrl(urlData);
					ImageBanner.this.stopLoading();
				} else {
					super.onLoadResource(view, urlData);
				}
			}

			@Override
			public final void onPageFinished(WebView view, String url) {
				// Message 0 signals a finished page; onReceivedError sends 8.
				if(handler != null)
					handler.sendEmptyMessage(0);
				try {
					// Event 14 is tracked on every page finish, unlike the impression trackers
					// below.
					trackEvent(14);
					if(ImageBanner.this.config.getImpressionTrackers() != null && ImageBanner.this.config.getImpressionTrackers().length > 0) {
						String[] assetTracking = ImageBanner.this.config.getImpressionTrackers();
						AdRequestTask task = new AdRequestTask(AppContext.getContext(), assetTracking);
						new Thread(task,decodeString(858, encodedStrings[78], -encodedStrings[24])).start();
						// Clearing the trackers keeps later page finishes from sending them again.
						ImageBanner.this.config.setImpressionTrackers(null);
					}
				}
				catch (Exception e) {
					AdLogger.error(decodeString(257, encodedStrings[3], encodedStrings[554]), e);
				}
				AdLogger.debug();
				// Outside the try, so the listener hears of the load even if tracking failed.
				ImageBanner.this.listener.onAdLoadedListener();
			}

			@Override
			public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
				super.onReceivedError(webview, errorCode, description, failingUrl);
				// Load errors are tracked as event 89, which trackEvent skips when error reporting
				// is disabled.
				trackEvent(89);
				if(handler != null) {
				handler.sendEmptyMessage(8);
				AdLogger.debug();
				}
				ImageBanner.this.listener.onAdError(description);
			}

		};
		setWebViewClient(webViewClient);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Looks up by name a public method taking an int and a Paint and calls it with 1
				// and null. A missing method is ignored, and other failures only print a stack
				// trace so setup continues.
				getClass().getMethod(decodeString(299, encodedStrings[0], encodedStrings[189]), int.class, Paint.class).invoke(this, new Object[] {
						Integer.valueOf(1), null });
			} catch (NoSuchMethodException e) {

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {

				e.printStackTrace();
			}
			catch (Exception e) {

				e.printStackTrace();
			}
		}
		// The view size comes from the AdView; the width and height arguments are used only inside
		// the generated markup.
		setLayoutParams(new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight()));
		if(this.config.getAdType() == 4) {
			// A missing URL for type 4 throws here and lands in the constructor's catch block as
			// an ad error.
			if(this.config.getAdContent() == null || this.config.getAdContent().isEmpty())
				throw new NullPointerException(decodeString(182, encodedStrings[623], -encodedStrings[191]));
			loadUrl(this.config.getAdContent());
		}
		else  if(this.config.getAdType() > 0) {
			// For other positive types the content is treated as markup and prefixed with a
			// fragment built from width and height, then loaded with a null base URL.
			String adWidthData = decodeString(520, encodedStrings[73], encodedStrings[113]) + width + decodeString(102, encodedStrings[38], -encodedStrings[92]) + height + decodeString(662, encodedStrings[38], -encodedStrings[191]);
			loadDataWithBaseURL(null , adWidthData + this.config.getAdContent(), decodeString(562, encodedStrings[20], encodedStrings[17]), decodeString(554, encodedStrings[623], encodedStrings[31] + 1), null);
		}
		else {
			// A null creative type throws here and is reported through the constructor's catch
			// block.
			String creativeType = this.config.getCreativeType();
			if(creativeType.equals(decodeString(550, encodedStrings[20], encodedStrings[20] | 74)))
				{
				// This template wraps the banner style, size, image URL, title and description,
				// each title and description preceded by the text style.
				String s1 = decodeString(757, encodedStrings[73], encodedStrings[20]) + this.config.getBannerStyle() + decodeString(565, encodedStrings[38], 74);
				String s2 = decodeString(encodedStrings[623], encodedStrings[73], encodedStrings[554]) + this.config.getBannerStyle() + decodeString(432, encodedStrings[38], encodedStrings[17]) + width + decodeString(102, encodedStrings[38], -encodedStrings[92]) + height + decodeString(288, encodedStrings[38], -encodedStrings[500]);
				String s3 = decodeString(172, encodedStrings[73], encodedStrings[147]) + this.config.getImageUrl() + decodeString(526, encodedStrings[148], -encodedStrings[814]);
				String s4 = decodeString(581, encodedStrings[73], encodedStrings[73] + 5);
				String s5 = this.config.getTextStyle();
				String s6 = decodeString(encodedStrings[48]-1, encodedStrings[148], -4 + encodedStrings[148]);
				String s7 = this.config.getTitle();
				String s8 = s4 + s5 + s6 + s7 + decodeString(792, encodedStrings[73], encodedStrings[73 ] | 7);		
				String s9 = decodeString(824, encodedStrings[73], encodedStrings[300]-1);
				String s10 = this.config.getTextStyle();
				String s11 = decodeString(424, encodedStrings[148], encodedStrings[1]);
				String s12 = this.config.getDescription();
				String s13 = s9 + s10 + s11 + s12 + decodeString(228, encodedStrings[73], encodedStrings[73] + 5);
				String s14 = s1 + s2 + s3 + s8 + s13 + decodeString(encodedStrings[20], encodedStrings[73], -encodedStrings[500]) + decodeString(445, encodedStrings[73], -encodedStrings[500]);
				loadDataWithBaseURL(null , s14, decodeString(562, encodedStrings[20], encodedStrings[17]), decodeString(554, encodedStrings[623], encodedStrings[31] + 1), null);			
			}
			else
				{
					// Every other creative type gets a page built only from the image URL, height
					// and width.
					final StringBuilder defaultTextData = new StringBuilder();
					defaultTextData.append(decodeString(652, encodedStrings[73], encodedStrings[74]));
					defaultTextData.append(decodeString(encodedStrings[437], encodedStrings[73], -encodedStrings[92]) + this.config.getImageUrl() + decodeString(encodedStrings[98], encodedStrings[2], -encodedStrings[92]) + height + decodeString(484, encodedStrings[2], encodedStrings[17]) + width + decodeString(325, encodedStrings[2], -encodedStrings[24]));
					defaultTextData.append(decodeString(445, encodedStrings[73], -encodedStrings[500]));					
					loadDataWithBaseURL(null , defaultTextData.toString(), decodeString(562, encodedStrings[20], encodedStrings[17]), decodeString(554, encodedStrings[623], encodedStrings[31] + 1), null);
				}
		}
		} catch(Exception e) {	
			AdLogger.error(decodeString(911, encodedStrings[3], encodedStrings[113]), e);
			trackEvent(89);
			this.listener.onAdError(e.getMessage());
		}
	}

	/**
	 * Synchronized and clears clickPending first, so one tap yields one openUrl even if several
	 * loads race in.
	 */
	private synchronized void openUrl(String url) {
		this.clickPending = false;
		try {
			if(url != null && !url.equals("")) {
				AdLogger.debug(decodeString(212,  -encodedStrings[46], -encodedStrings[500]));
				// An external open skips all click tracking.
				if(this.openExternal) {
					decodeString(476, encodedStrings[156], stringKey +4);
					AdLogger.debug();
					Browser.open(getContext(), url);
				}
				else if(this.config.isDirectOpen()) {
					new StringBuilder().append(decodeString(360, -encodedStrings[46], -encodedStrings[500])).append(url);
					AdLogger.debug();
					Browser.open(getContext(), url);
					// Direct opens load the raw URL, so the click is reported separately as event
					// 13.
					handleClickTracking(true);
				}
				else {
					String encodedUrl = URLEncoder.encode(url, decodeString(554, encodedStrings[623], encodedStrings[31] + 1)); 
					String trackingUrl = this.config.getTrackingUrl(13);
					// Example: tracking URL T and target t become T, a fixed separator, then t
					// URL-encoded with the same charset name passed to loadDataWithBaseURL.
					String finalUrl = trackingUrl + decodeString(372, -encodedStrings[9], -encodedStrings[32])+ encodedUrl;
					// Without a tracking URL for event 13, the raw target is opened.
					if(trackingUrl != null && !trackingUrl.equals(""))
						url = finalUrl;
					new StringBuilder().append(decodeString(360, -encodedStrings[46], -encodedStrings[500])).append(url);
					AdLogger.debug();
					Browser.open(getContext(), url);
					// The redirect already carries event 13, so its URL is cleared and
					// handleClickTracking is told not to send it again.
					this.config.clearTrackingUrl(13);
					handleClickTracking(false);
				} 

			} 
			else {
				// Empty or null URLs are only logged; the click is not tracked.
				AdLogger.error(decodeString(778, -encodedStrings[46], encodedStrings[73]));
			}
							
		} catch(Exception e) {
				AdLogger.error(decodeString(393, encodedStrings[94] - 1, encodedStrings[73]), e);			
				trackEvent(89);
			}	
	}
	
	/**
	 * Shared end of both click paths; any exception is only logged, so the listener and AdView
	 * updates may be skipped if tracker setup fails.
	 */
	private void handleClickTracking(boolean trackClick) {
		try {
		if(trackClick)
		   trackEvent(13);
		if(this.config.getClickTrackers() != null && this.config.getClickTrackers().length > 0) {
			String[] assetTracking = this.config.getClickTrackers();
			AdRequestTask task = new AdRequestTask(AppContext.getContext(), assetTracking);
			new Thread(task,decodeString(423, encodedStrings[93], encodedStrings[1])).start();
			// Nulling the array makes click trackers fire once per config.
			this.config.setClickTrackers(null);
		}
		this.listener.onAdClickedListener();
		// Reopens fetching on the AdView and zeroes its last fetch time after each click.
		this.adView.canFetchAd=true ;
		this.adView.lastAdfetchedTime=0;
		}
		catch (Exception e) {
			AdLogger.error(decodeString(323, encodedStrings[3], encodedStrings[98]), e); 
			}
	}
	
	/**
	 * Synchronized on the view, like openUrl, so tracking and URL opening do not interleave.
	 */
	private void trackEvent(int event) {
		 synchronized (this) {
		if(openExternal) {
			decodeString(856, encodedStrings[156], encodedStrings[300]-1);
			AdLogger.debug();
		}
		else {
			try {
		// Initialization is requested on every call before any URL is read.
		AdInitializer.initialize(getContext());
		if(!this.config.isErrorReportingEnabled() && event == 89) {
		  decodeString(347, encodedStrings[3], encodedStrings[90]);
		  AdLogger.debug();
		}
		else {
		AdLogger.debug(decodeString(547, 33, encodedStrings[73]));
		// Each event number (13 click, 14 page finished, 89 error) has its own URL in the config.
		final String data = this.config.getTrackingUrl(event);
		StringBuilder adtypedata = new StringBuilder().append(decodeString(93, encodedStrings[3], -encodedStrings[814])).append(event).append(decodeString(590, encodedStrings[31], -encodedStrings[814])).append(data);
		 AdLogger.debug();
		if(data != null && ! data.equals("")) {
			AdCallback callback = new AdCallback() {
				@Override
				public final void onResult(Object obj) {
					AdLogger.debug("Banner Data: " + obj);
					// The URL is cleared only when a result arrives, so a repeat call for the same
					// event before then sends it again.
					ImageBanner.this.config.clearTrackingUrl(event);
				}
				@Override
				public final void execute() {
					AdRequestTask task = new AdRequestTask(AppContext.getContext(), data, this);
					new Thread(task,"ib").start();
				}
				
			};
			callback.execute();
		} 
		else {
			AdLogger.debug(decodeString(461, encodedStrings[3], -encodedStrings[500]));
		}
		}
			}
		catch (Exception e) {
			AdLogger.error( decodeString(680, encodedStrings[3], encodedStrings[387]) + e.getMessage());
		}
		}
		}
	}
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent motionevent)
	{
		// Only ACTION_DOWN is handled here; every other action goes straight to the WebView.
		if(motionevent.getAction() == MotionEvent.ACTION_DOWN) {
			if(this.config.getAdType() > 0)
				{ 
				// For positive ad types the page receives the touch, and the navigation it then
				// triggers is treated as the click.
				this.clickPending = true;
				return super.dispatchTouchEvent(motionevent);
				}
			try {		
				final String clickAction = this.config.getClickAction();
				// The action name is compared without case against three fixed names. The first
				// only sends the configured click event and skips handleClickTracking.
				if (clickAction.equalsIgnoreCase(decodeString(encodedStrings[16], encodedStrings[753], -encodedStrings[24]) )) { 
					AdLogger.debug(decodeString(275, encodedStrings[753], encodedStrings[387]) );
					trackEvent(this.config.getClickEvent());
				}		
				else {
					if (clickAction.equalsIgnoreCase(decodeString(584, encodedStrings[753], 74) )) {
						AdLogger.debug(decodeString(875, encodedStrings[753], encodedStrings[324]));
						Browser.open(getContext(), this.config.getActionTarget());
					} 
					else
						if(clickAction.equalsIgnoreCase(decodeString(448, encodedStrings[753], 74))) {
							AdLogger.debug(decodeString(199, encodedStrings[753], encodedStrings[324]));
							Browser.handleAction(getContext(), this.config.getActionData(), this.config.getActionTarget());
						}
						else
						{
							// Unknown actions are logged and the touch passes to the WebView with
							// no tracking.
							AdLogger.warn(decodeString(422, -encodedStrings[158], encodedStrings[554])+ clickAction );	
							return super.dispatchTouchEvent(motionevent);
						}
					handleClickTracking(true);
				}
			} catch(Exception e) {
				// A null click action lands here as event 89, and the touch is still consumed.
				AdLogger.error(decodeString(encodedStrings[887], encodedStrings[3], -encodedStrings[158]), e);			
				trackEvent(89);
			}
		} 
		else
			return super.dispatchTouchEvent(motionevent);
		// Handled down events are consumed, so the WebView never sees them.
		return true;
	}
	
	final boolean isAttached() {
		// From KitKat the platform answers directly; older versions use the flag kept by the
		// attach and detach overrides.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			return isAttachedToWindow();
		return attachedToWindow;
	}
	
	@Override
	public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
	{
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
	
	@Override
	protected final void onAnimationEnd()
	{
		super.onAnimationEnd();
		// Runs after the platform's own handling, so the callback sees the finished animation
		// state.
		if(viewListener != null)
			viewListener.onAnimationFinished();
	}
	
	@Override
	protected final void onAttachedToWindow()
	{
		attachedToWindow = true;
		super.onAttachedToWindow();
	}
	
	@Override
	protected final void onDetachedFromWindow()
	{
		attachedToWindow = false;
		super.onDetachedFromWindow();
	}
}
