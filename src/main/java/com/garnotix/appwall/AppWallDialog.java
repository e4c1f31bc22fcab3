/*
 * Shows an AppWall page in a WebView inside a dialog hosted by an AdActivity, and handles the
 * server response that leads to that page. handleAdResponse parses the response into static fields
 * (the page URL plus single and list impression and click URLs) and launches AdActivity. The
 * constructor loads appUrl from those fields, so the response must be handled first. On the first
 * finished page load the dialog is shown and impressions are fetched. The first navigation instead
 * opens in an external browser, fires the click URLs, and closes the dialog and the activity;
 * tracking fields are nulled after use so each fires once.
 */
package com.garnotix.appwall;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************
 * AppWallDialog.class 
 * <hr>
 * Dialog for presenting the AppWall
 * <p>
 * @see android.app.Dialog
 * @see android.content.DialogInterface#OnCancelListener
 */
final class AppWallDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	/**
	 * This activity is finished whenever the dialog closes, whether by cancel, dismiss, load
	 * error, click, or the page's close call.
	 */
	private final AdActivity activity;
	/**
	 * May be null; it is dismissed once the page finishes or fails to load.
	 */
	private final ProgressDialog progressDialog;
	/**
	 * Static and shared by all instances: handleAdResponse writes these, and the callbacks of the
	 * next dialog read them and then null the tracking ones.
	 */
	private static String appUrl, impressionUrl, clickUrl;
	private static String[] impressionUrls, clickUrls;
	/**
	 * Builds the WebView that shows the AppWall.
	 */
	protected AppWallDialog(AdActivity adActivity, ProgressDialog progressDialog) {
		super(adActivity);
		this.activity = adActivity;
		this.progressDialog = progressDialog;
		
		if(activity == null) {
			throw new NullPointerException(decodeString(33, 27, 196));
		}
		
		if(appUrl == null && appUrl.isEmpty()) {
			throw new NullPointerException(decodeString(33, 26, 168));
		}
		
        // Window features must be requested before setContentView, which runs near the end of this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        setCancelable(true);
        // Outside touches are ignored, but the back key still cancels the dialog and reaches
        // onCancel.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
        setOnDismissListener(this);
        
		// This is 7 density-independent pixels: at density 2.0 it gives 14 px, and at 1.5 the 10.5
		// is truncated to 10.
		final int marginSize = (int) (7*activity.getResources().getDisplayMetrics().density);
		
		RelativeLayout mainLayout = new RelativeLayout(adActivity);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.MATCH_PARENT,
	            RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainLayoutParams.setMargins(marginSize, marginSize, marginSize, marginSize);
		mainLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mainLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mainLayout.setLayoutParams(mainLayoutParams);
		
		final WebView webView = new WebView(adActivity);
		
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setJavaScriptEnabled(true);
		// jsBridge is an instance field initializer, so it is already set when the constructor
		// body runs after super; page script reaches it under the decoded name.
		webView.addJavascriptInterface(jsBridge, decodeString(33, stringData[23], stringData[325]));
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
			    super.onPageFinished(view, url);
				try {
					if(progressDialog != null) {
						progressDialog.dismiss();
					}
					
					// Only the first finished load shows the dialog and fires impressions; later
					// loads in the same dialog skip this block.
					if(!isShowing()) {
						show();
						if(impressionUrl != null && !impressionUrl.isEmpty()) {
							fetchUrls(false, impressionUrl);
							// Nulled after one fetch so the same static value is not reported
							// again by a later dialog.
							impressionUrl = null;
						} else {
							decodeString(stringData[114], stringData[15], 310);AdLogger.trace();
						}
						if(impressionUrls != null && impressionUrls.length > 0) {
							// The list form goes out on one background thread, without the
							// callback path.
							fetchUrls(true, impressionUrls);
							impressionUrls = null;
						} else {
							decodeString(stringData[114], stringData[154], stringData[19]);
							AdLogger.trace();
						}
					}
				}catch(Exception e) {
					try{
						dismiss();
					}catch(Exception ignore){}
					activity.finish(); 
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error dismisses the dialog, reports to the global ad listener if one is
				// set, and finishes the activity even if that reporting throws.
				try {
					if(progressDialog != null) {
						progressDialog.dismiss();
					}
					dismiss();
					
					String errorMsg = "Error occurred while loading AppWall: code "+errorCode+", desc: "+description;
					AdLogger.error(errorMsg);
					
					if(AdConfig.getAdListener()!= null) {
						AdConfig.getAdListener().onAdError(errorMsg);
					}
				}catch(Throwable th) {
					AdLogger.error("Error occurred while loading AppWall: code "+errorCode+", desc: "+description);
				}
				activity.finish();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean shouldOverrideUrl = false; 
				try {
					new StringBuilder("SmartWall Url: ").append(url);
					AdLogger.trace();
					
					// Every navigation leaves the WebView: the URL opens through Browser, and
					// returning true stops the WebView from loading it itself.
					Browser.open(activity.getApplicationContext(), url);
					shouldOverrideUrl = true;
					
					if(clickUrl != null && !clickUrl.isEmpty()) {
						fetchUrls(false, clickUrl);
						clickUrl = null;
					} else {
						decodeString(stringData[27], -stringData[162], stringData[3]+1);
						AdLogger.trace();
					}
					
					if(clickUrls != null && clickUrls.length > 0) {
						fetchUrls(true, clickUrls);
						clickUrls = null;
					} else {
						decodeString(-stringData[98], -stringData[162], 235);
						AdLogger.trace();
					}
					
					try{
						dismiss();
					}catch(Exception ignore){}
					activity.finish();
				}catch(Exception e) {
					// On failure the WebView loads the URL itself, and click tracking may not have
					// been sent.
					shouldOverrideUrl = false;
					AdLogger.error("error: " + url, e);
				}
				return shouldOverrideUrl;
			}
		});
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.MATCH_PARENT,
	            RelativeLayout.LayoutParams.WRAP_CONTENT);
		webView.setLayoutParams(webViewParams);
		
		mainLayout.addView(webView);
        
        setContentView(mainLayout);
        
        // Loading starts last, once the client and layout are attached, so onPageFinished sees a
        // fully built dialog.
        webView.loadUrl(appUrl);
	}

	/**
	 * Object exposed to the page's JavaScript.
	 */
    Object jsBridge = new Object() { 
        // The page can call this method, but it does nothing.
        @JavascriptInterface
        public void triggerEvent(String eventName) {
        } 
 
        // Lets the page close itself. The annotation is what exposes the method to JavaScript on
        // API 17 and later.
        @JavascriptInterface
        public final void closewin() { 
            try{
            	dismiss();
            }catch(Exception ignore){}
            activity.finish(); 
        } 
    };
	/**
	 * process JSON response and start AppWall Activity.
	 */
	protected static void handleAdResponse(Context ctx, JSONObject response, AdRequestListener listener) {
		try {
			// A missing status reads as 0 and a missing message as empty, so a response lacking
			// either one goes to onAdFailed.
			int stat = response.isNull(decodeString(stringData[34]+1, stringData[5], 240))? 0 : response.getInt(decodeString(stringData[34]+1, stringData[5], 240));
			
			String msg = response.isNull(decodeString(stringData[49]-1, stringData[23], 32))? "" : response.getString(decodeString(stringData[49]-1, stringData[23], 32));
			
			// Success needs status 200 and a message equal to the decoded value; status 200 with
			// any other message still fails.
			if(stat == 200 && msg.equals(decodeString(stringData[236]+1, stringData[23], 204))) {
				// getString throws JSONException when the field is absent, which sends control to
				// the noAdListener branch.
				appUrl = response.getString(decodeString(85, stringData[42], 198));
				
				impressionUrls = AppContext.parseUrls(decodeString(stringData[0], stringData[77], stringData[77]|0x37), response);
				clickUrls = AppContext.parseUrls(decodeString(stringData[27], stringData[15], 215), response);
				
				// Missing single URLs default to empty, and the callbacks' isEmpty checks then
				// skip them.
				impressionUrl = response.isNull(decodeString(stringData[0], stringData[5], stringData[83]))? "" : response.getString(decodeString(stringData[0], stringData[5], stringData[83]));
				clickUrl = response.isNull(decodeString(stringData[27], stringData[56], -stringData[13]))? "" : response.getString(decodeString(stringData[27], stringData[56], -stringData[13]));
				
				// With an empty page URL nothing is launched and the listener is not told.
				if(appUrl != null && !appUrl.isEmpty()) {
					// The 10-second throttle is set before launch, so it applies even if the
					// activity fails to start.
					AdStorage.setNextAdCallTime(ctx);
					Intent adIntent = new Intent(ctx, AdActivity.class);
					// NEW_TASK is required when ctx is not an Activity. CLEAR_TOP reuses an
					// existing AdActivity, and EXCLUDE_FROM_RECENTS keeps it out of the recents
					// list.
					adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					adIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					adIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					adIntent.setAction(decodeString(stringData[31]-1, stringData[56], 89));
					adIntent.putExtra(decodeString(stringData[31]-1, stringData[5], -stringData[58]), decodeString(33, stringData[83], stringData[83]|0xf1));
					try {
						ctx.startActivity(adIntent);
					} catch (ActivityNotFoundException e) {
						AdLogger.error(AdActivity.class.getSimpleName() + decodeString(stringData[83], -stringData[47], 349));
					}
				}
			} else {
				// Any non-success status and message are passed to the listener unchanged.
				listener.onAdFailed(stat, msg);
			}
		} catch (JSONException e) {
			// JSON errors report no ad; other exceptions are only logged, and the listener hears
			// nothing.
			AdLogger.warn(decodeString(-stringData[58], -stringData[119], stringKey), e);
			listener.noAdListener();
		} catch (Exception e) {
			AdLogger.warn(decodeString(-stringData[58], stringData[7]+1, 267), e);
		}
	}
	/**
	 * Fetch impression / entry URLs
	 */
	private synchronized void fetchUrls(boolean donotSchedule, String...urls) {
        // Synchronized on the dialog, so impression and click fetches from one dialog are set up
        // one at a time; the network requests themselves run on new threads.
        try {
        	// In test mode no URL is requested; the call is only logged.
        	if(AdConfig.isTestMode()) {
        		AdLogger.info(decodeString(33, -stringData[4], 299));
        	} else {
        		if(urls == null || urls.length == 0) {
        			AdLogger.info(decodeString(33, stringData[118], stringData[10]));
        			return;
        		}
        		
        		new StringBuilder().append(decodeString(stringData[72], stringData[41], 353)).append(urls.toString());
        		AdLogger.trace();
        		
				// When true, all URLs go to one AdRequestTask thread. When false, only the first
				// URL is sent, with a callback that logs the result.
				if(donotSchedule) {
					AdRequestTask task = new AdRequestTask(AppContext.getContext(), urls);
					Thread requestThread = new Thread(task, decodeString(stringData[31]-1, stringData[70], 119));
					requestThread.start();
        		} else {
        			AdCallback callback = new AdCallback() {
						
						@Override
						public void execute() {
							// Only urls[0] is used on this path; its callers pass a single URL.
							AdRequestTask task = new AdRequestTask(AppContext.getContext(), urls[0], this);
							Thread requestThread = new Thread(task, "appwall_imp");
							requestThread.start();
						}
						
						@Override
						public void onResult(Object result) {
							AdLogger.info("Appwall Result: "+result);
						}
					};
					
					// Initialization runs first, then execute is called directly on the current
					// thread, where it only starts the worker thread.
					AdInitializer.initialize(activity);
					callback.execute();
        		}
        	}
        } catch (Exception e) {
        	AdLogger.error(decodeString(33, stringData[12], 26), e);
        }
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
        // The back key cancels the dialog, and closing also finishes the host activity so it is
        // not left empty.
        try{
        	dismiss();
        }catch(Exception ignore){}
        activity.finish(); 
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
        try{
        	dismiss();
        }catch(Exception ignore){}
        activity.finish(); 
	}
	
    // Rebuilds a string from the running deltas in stringData
    private static String decodeString(int xor,int size, int fin)
    {
    	// The output length is size plus 2, so size = 26 gives 28 characters. The first character
    	// code is xor plus 32, and reading starts at index 357 minus fin.
    	int j=357-fin, siz=size+2, p=xor+32;
    	byte k[] = stringData;
    	byte b[]=new byte[siz];
    	int i=0;
    	if(k==null)
    	{
    		j++;
    		p=siz-p-2;
    	}
    	while(true)
        {
    		b[i]=(byte)p;
    		// Each following code is the previous code minus the next table byte minus 2, reading
    		// forward from the start index.
    		if(++i!=siz)
                p=p+ -k[j++]-2;
            else
                break;
        }
        // Each byte becomes a char whose high byte is 0; intern returns the shared canonical
        // instance.
        return new String(b,0).intern();
    }
    private static int stringKey = 141;
    /**
     * Each decodeString call reads a consecutive run of these bytes, and many call sites take
     * their numeric arguments from this table too. Editing any entry therefore changes every name
     * built from it, including JSON field names and the JavaScript bridge name.
     */
    private static final byte[] stringData = {73, 58, 80, 108, -31, 4, 
    										48, 24, -75, -12, 81, -84, 
    										11, -14, -6, 10, -11, 11, -1, 
    										54, 10, -82, 2, 5, 2, -20, 12, 
    										67, -67, -5, -2, 66, -75, -13, 
    										82, -75, -7, 76, -47, -22, -15, 
    										3, 1, -1, -16, -3, 68, -38, 
    										-5, 78, -87, 1, 4, 74, -80, 
    										-9, 7, -2, -37, 66, -75, -7, 
    										76, -86, 13, -16, -3, 82, -79, 
    										-4, 9, -3, 53, 12, -53, -20, 
    										-11, 8, -7, -7, 5, 69, -75, 0, 
    										-9, -3, -5, 11, -1, 40, -47, 
    										-2, 1, -5, 80, -75, -7, 76, -35, 
    										-49, -2, 23, -12, -13, -2, 74, 
    										-84, 11, -16, 1, -1, -1, -7, 
    										12, 41, 24, -24, -3, 17, -21, 
    										-3, 0, -43, 1, 4, -10, 73, -68, 
    										-5, 2, -4, -14, -1, 76, -87, 
    										1, 4, 74, -80, -9, 7, -2, -11, 
    										1, 4, -10, 10, -5, -5, 2, -4, 
    										-14, -1, -36, 16, -2, -4, -16, 
    										-2, 1, 4, -36, -19, 9, 4, -8, 
    										-13, -7, 87, -84, 11, -3, 68, 
    										-69, 0, -15, 76, -80, -3, -7, 
    										82, -68, -5, 67, -80, -9, 7, 
    										-2, 60, -49, -2, 23, -12, -13, 
    										-2, 74, -87, 1, 4, 74, -69, 0, 
    										-15, 76, -80, -3, -7, 82, -68, 
    										-5, 67, -80, -9, 7, -2, 60, -47, 
    										-2, 1, -5, 80, -75, -7, 76, 
    										-35, -49, -2, 23, -12, -13, -2, 
    										74, -76, -11, 2, -1, 50, 24, 
    										-17, -2, -9, 20, -13, -2, 11, 
    										-12, -6, -5, -11, 1, 4, -10, 
    										73, -68, -5, 2, -4, -14, -1, 
    										76, -87, 1, 4, 74, -80, -9, 7, 
    										-2, -17, -2, -9, 20, -13, -2, 
    										9, -5, -49, -2, -9, 20, -13, 
    										-2, 74, -82, 13, -19, 15, -14, 
    										-8, 81, -80, -9, 7, -2, -6, -5, 
    										15, -5, -5, 2, -4, -14, -1, -38, 
    										-5, 12, -5, 2, -4, -14, -1, 76, 
    										-87, 1, 4, 74, -80, -9, 7, -2, 
    										-5, -18, -7, 7, 9, 6, -16, -2, 
    										16, -8, 0, -49, -2, -9, 20, -13, 
    										-2, 74, -71, -15, -2, 1, -5, -11, 
    										1, 4, -10, 10, -24, 1, 4, -49, 
    										-2, -9, 20, -13, -2, -6, -5, -7, 
    										1, 4};


}
