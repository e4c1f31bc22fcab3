/*
 * Caches ad JSON in SharedPreferences with a two-hour expiry per ad type, and also stores
 * call-time throttles and an SDK enable flag. Subclasses supply display and parsing through the
 * abstract methods. The concrete instance helpers all go through the static context set by the
 * constructor, so an instance must be built before they run; the static helpers take their own
 * Context instead. isAdAvailable reads an entry's JSON and its expiry, and purges stale entries by
 * type. Every preference file and key name is produced by decodeString from the byte table at the
 * end.
 */
package com.garnotix.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * <p>
 * Caching agent for storing AD JSON responses in SharedPreferences, along with the times
 * of the next ad server calls.
 * 
 */
abstract class AdStorage {

	/**
	 * Static, so every subclass instance shares the Context from the most recent constructor call;
	 * most instance helpers use it without a null check.
	 */
	protected static Context context;
	private static final String AD_CACHING		= "cache_pref";
	
	/**
	 * Not final, so code in the package can reassign these placement codes at runtime.
	 */
	protected static int PLACEMENT_TOP 			= 10;
	protected static int PLACEMENT_BOTTOM		= 12;
	
	/**
	 * Held only in memory, so it returns to false on process restart, unlike the preference-backed
	 * values below.
	 */
	private static boolean isEulaShowing 		= false;
	
	protected AdStorage(Context ctx) {
		if(ctx == null) {
			// The check runs before the assignment, so a failed construction leaves the shared
			// context as it was.
			throw new NullPointerException(decodeString(-stringData[95], -stringData[95] | 0x82, stringData[29]));
		}
		context = ctx;
	}

	public abstract void showCachedAd(AdConfig.AdType adType);
	public abstract void remove360BannerAd(Activity activity);
	public abstract void start360BannerAd(Activity activity);
	public abstract void startInterstitialAd(AdConfig.AdType adType);

	protected abstract void parseAdJson(String json);

	/**
	 * Returns whether the cached ad is marked as SmartWall / AppWall.
	 */
	protected boolean isSmartwallAd() {
		// With no stored value the flag reads as false.
		return context.getSharedPreferences(decodeString(-stringData[45], stringData[181]+1, stringData[272]+1), Context.MODE_PRIVATE).getBoolean(decodeString(stringData[144]-1, (stringData[144]-1)|0x100, 58), false);
	}
	
	/**
	 * Marks if the cached Ad is SmartWall / AppWall.
	 */
	protected void setSmartWallAd(boolean smartwall) {
		SharedPreferences.Editor editor = context.getSharedPreferences(decodeString(-stringData[45], stringData[181]+1, stringData[272]+1), Context.MODE_PRIVATE).edit();
		editor.putBoolean(decodeString(stringData[144]-1, (stringData[144]-1)|0x100, 58), smartwall);
		// commit writes synchronously on the calling thread, and its result is ignored here.
		editor.commit();
	}
	
	protected static boolean isEulaShowing() {
		return isEulaShowing;
	}
	
	protected static void setEulaShowing(boolean eulaShowing) {
		isEulaShowing = eulaShowing;
	}
	
	/**
	 * get the cached video ad JSON and its companion value from SharedPreference
	 */
	protected String[] getVideoAdJson() {
		// Always a two-element array; either element is null when nothing is stored, and only
		// saveVideoJson stores the companion value.
		SharedPreferences prefs = context.getSharedPreferences(decodeString(-stringData[45], stringData[181]+1, stringData[272]+1), Context.MODE_PRIVATE);
		return new String[] {prefs.getString(AdConfig.AdType.video.toString(), null), prefs.getString(decodeString(-stringData[280], stringData[3], 60), null)};
	}
	
	protected String getJson(AdConfig.AdType adType) {
		// Returns null when nothing is cached for the type and does not check expiry, so call
		// isAdAvailable first to avoid serving stale JSON.
		return context.getSharedPreferences(decodeString(-stringData[45], stringData[181]+1, stringData[272]+1), Context.MODE_PRIVATE).getString(adType.toString(), null);
	}
	
	/**
	 * Persists JSON in to the SharedPreference for later consumption using particular KEY. 
	 * If the value is repeated then it will be over written.<br>
	 * @param json - JSONObject as String
	 */
	protected boolean saveJson(AdConfig.AdType adType, String json) {
		SharedPreferences.Editor editor = context.getSharedPreferences(decodeString(-stringData[45], stringData[181]+1, stringData[272]+1), Context.MODE_PRIVATE).edit();
		editor.putString(adType.toString(), json);
		// The expiry is the save time plus 7,200,000 ms. A save at 1,000,000 ms expires at
		// 8,200,000 ms, and isAdAvailable compares against that value.
		long time = System.currentTimeMillis() + 7200000;//2hrs
		// The expiry key is a fixed decoded prefix followed by the type name, so each ad type
		// keeps its own deadline next to its JSON key.
		editor.putLong(decodeString(stringData[204], stringData[5], stringData[5]|0x28)+adType, time);
		return editor.commit();
	}
	
	protected boolean saveVideoJson(String json, String currencyStr) {
		SharedPreferences.Editor editor = context.getSharedPreferences(decodeString(-stringData[45], stringData[181]+1, stringData[272]+1), Context.MODE_PRIVATE).edit();
		editor.putString(AdConfig.AdType.video.toString(), json);
		// The JSON, companion value and expiry for video all go out in one commit.
		editor.putString(decodeString(-stringData[280], stringData[3], 60), currencyStr);
		long time = System.currentTimeMillis() + 7200000;//2hrs
		editor.putLong(decodeString(stringData[204], stringData[5], stringData[5]|0x28)+AdConfig.AdType.video.toString(), time);
		return editor.commit();
	}
	
	protected void deleteJson(AdConfig.AdType adType) {
		SharedPreferences.Editor editor = context.getSharedPreferences(decodeString(-stringData[45], stringData[181]+1, stringData[272]+1), Context.MODE_PRIVATE).edit();
		editor.remove(adType.toString());
		// Both the JSON and its expiry key are removed, so no stale deadline is left for the type.
		editor.remove(decodeString(stringData[204], stringData[5], stringData[5]|0x28)+adType);
		new StringBuilder().append(decodeString(stringData[171], 125, stringData[13])).append(adType).append(decodeString(35, 224, stringData[15])).append(editor.commit());
		AdLogger.trace();
	}
	
	protected void deleteVideoJson() {
		SharedPreferences.Editor editor = context.getSharedPreferences(decodeString(-stringData[45], stringData[181]+1, stringData[272]+1), Context.MODE_PRIVATE).edit();
		editor.remove(AdConfig.AdType.video.toString());
		editor.remove(decodeString(-stringData[280], stringData[3], 60));
		editor.remove(decodeString(stringData[204], stringData[5], stringData[5]|0x28)+AdConfig.AdType.video.toString());
		// This also clears the companion value, which deleteJson would leave behind.
		editor.commit();
	}
	
	protected boolean isAdAvailable(AdConfig.AdType adType) {
		// With caching disabled the check reports no ad and leaves stored entries untouched.
		if(AdConfig.isCachingEnabled()) {
			SharedPreferences prefs = context.getSharedPreferences(decodeString(-stringData[45], stringData[181]+1, stringData[272]+1), Context.MODE_PRIVATE);
			String adJson = prefs.getString(adType.toString(), null);
			// A missing expiry reads as 0, which is always in the past, so JSON without a deadline
			// is treated as expired and purged.
			long timeLimit = prefs.getLong(decodeString(stringData[204], stringData[5], stringData[5]|0x28)+adType, 0);
			
			if(adJson == null || adJson.equals("")) {
				return false;
			} else {
				// The comparison is strict, so at the exact expiry millisecond the ad already
				// counts as expired.
				if(timeLimit > System.currentTimeMillis()) {
					return true;
				}
				
				AdLogger.warn(decodeString(stringData[171], stringData[272]+1, stringData[29]) + adType);
				
				// For smartwall, both branches clear the entry and the SmartWall flag; if the JSON
				// contains the decoded marker, the video cache is cleared as well. For video,
				// deleteVideoJson removes the companion value too.
				switch(adType) {
				case smartwall:
					if(adJson.contains(decodeString(stringData[130], 139, stringData[9]))) {
						deleteJson(adType);
						deleteVideoJson();
						setSmartWallAd(false);
					} else {
						deleteJson(adType);
						setSmartWallAd(false);
					}
					break;
				case video:
					deleteVideoJson();
					break;
				default:
					deleteJson(adType);
					break;
				}
				
				// After purging, the method reports false, so the caller must fetch a fresh ad.
				return false;
			}
			
		} else {
			return false;
		}
	}
	
	protected boolean setNext360AdCallTime() {
		try {
			if(context != null) {
				// The 360 banner throttle uses its own decoded file and key.
				SharedPreferences sp = context.getSharedPreferences(decodeString(stringData[20], stringData[186], stringData[272]), Context.MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				// The next banner call is allowed 10,000 ms from now; for example, now = 50,000
				// gives 60,000.
				long adCallBackTime = System.currentTimeMillis() + 10000;
				e.putLong(decodeString(-stringData[45], 116, stringData[144]), adCallBackTime);
				boolean result = e.commit();
				AdLogger.info(decodeString(-stringData[33], 195, stringData[20]) + new Date(adCallBackTime).toString());
				return result;
			}
		} catch (Exception ignore) {}
		// Any failure, including a null context, yields false instead of an exception.
		return false;
	}
	
	protected long getNext360AdCallTime() {
		if(context != null) {
			SharedPreferences sp = context.getSharedPreferences(decodeString(stringData[20], stringData[186], stringData[272]), Context.MODE_PRIVATE);
			if(sp != null) {
				// Returns 0 when nothing was stored; callers comparing that with the current time
				// see it as already passed.
				return sp.getLong(decodeString(-stringData[45], 116, stringData[144]), 0);
			}
		}
		
		return 0;
	}
	
	/**
	 * Stores whether the SDK is enabled.
	 */
	public static void enableSDK(Context context, boolean enable) {
		try {
			// Both enableSDK overloads and isSDKEnabled use this same decoded file and key.
			SharedPreferences sp = context.getSharedPreferences(decodeString(stringData[46], 273, 57), Context.MODE_PRIVATE);
			SharedPreferences.Editor e = sp.edit();
			e.putBoolean(decodeString(-stringData[45], 264, stringData[144]), enable);
			e.commit();
			
			AdLogger.info(decodeString(stringData[144]-1, stringData[46], stringData[144])+enable);
		} catch (Exception e) {
			// Errors are only printed, so for example a null Context stores nothing and returns
			// normally.
			e.printStackTrace();
		}
	}
	
	public static boolean isSDKEnabled(Context context) {
		boolean isEnabled = false;
		try {
			SharedPreferences sp = context.getSharedPreferences(decodeString(stringData[46], 273, 57), Context.MODE_PRIVATE);
			if(sp != null) {
				// An absent key means disabled, so a fresh install reports false until an
				// enableSDK overload stores a value.
				if(sp.contains(decodeString(-stringData[45], 264, stringData[144]))) {
					isEnabled = sp.getBoolean(decodeString(-stringData[45], 264, stringData[144]), false);
				}
			}
		} catch (Exception e) {
			AdLogger.warn(decodeString(stringData[15], -stringData[251], stringData[70]-1), e);
		}
		
		return isEnabled;
	}
	
	protected void setNextVideoAdCall() {
		SharedPreferences sp = context.getSharedPreferences(decodeString(stringData[144]-1, 225, 60), Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Video calls are throttled for 30,000 ms after this call.
		long adCallBackTime = System.currentTimeMillis() + 30000;
		e.putLong(decodeString(-stringData[280], stringData[13], 57), adCallBackTime);
		new StringBuilder().append(decodeString(stringData[29], stringData[29] | 0xe4, stringData[20])).append(new Date(adCallBackTime).toString());
		AdLogger.trace();
		e.commit();
	}
	
	/**
	 * Reads through the Context parameter rather than the static field; returns 0 if
	 * setNextVideoAdCall never ran.
	 */
	protected long getNextVideoAdCallTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(decodeString(stringData[144]-1, 225, 60), Context.MODE_PRIVATE);
		return sp.getLong(decodeString(-stringData[280], stringData[13], 57), 0);
	}
	
	protected static void enableSDK(Context context) {
		SharedPreferences sp = context.getSharedPreferences(decodeString(stringData[46], 273, 57), Context.MODE_PRIVATE);
		// The SDK is switched on only the first time. Any stored value, including a false written
		// by enableSDK(context, false), is left as it is.
		if(sp == null || !sp.contains(decodeString(-stringData[45], 264, stringData[144]))) {
			enableSDK(context, true);
		}
	}
	
	protected static long getNextAdCallTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(decodeString(stringData[144], stringData[14], stringData[14]&0x34), Context.MODE_PRIVATE);
		// Returns 0 if setNextAdCallTime has never been called.
		return prefs.getLong(decodeString(-stringData[280], stringData[13], 57), 0);
	}
	
	protected static void setNextAdCallTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(decodeString(stringData[144], stringData[14], stringData[14]&0x34), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// AppWall calls are throttled for 10 seconds. AppWallDialog.handleAdResponse sets this
		// just before it launches the ad activity.
		long time = System.currentTimeMillis() + 10000; // 10 sec
		edit.putLong(decodeString(-stringData[280], stringData[13], 57), time);
		edit.commit();
		AdLogger.info(decodeString(-stringData[33], 166, stringData[20]) + new Date(time).toString());
	}
    // Rebuilds a string from the running deltas in stringData
    private static String decodeString(int xor,int size, int fin)
    {
    	// The output length is 37 minus xor, so xor = 30 gives 7 characters. The first character
    	// code is 58 plus fin, and reading starts just after index size plus 4.
    	int j=58+fin, mul=37-xor, p=size+4;
    	byte k[] = stringData;
    	byte b[]=new byte[mul];
    	int i=-1;
    	if(k==null)
    		j=mul+j;
    	while(true)
        {
    		b[++i]=(byte)j;
    		p++;
    		// Each following code is the previous code plus the next table byte plus 1, which
    		// makes the string a running sum over consecutive bytes.
    		if(i!=mul-1)
                j=j+k[p]+1;
            else
                break;
        }
        // The two-argument String constructor maps each byte to a char whose high byte is 0;
        // intern returns the shared canonical instance.
        return new String(b,0).intern();
    }
    private static int stringKey = 181;
    /**
     * Each decodeString call reads a consecutive run of these bytes, and the calls also take their
     * numeric arguments from this table. Changing any entry therefore changes every name built
     * from it, including the keys of values already stored.
     */
    private static final byte[] stringData = {81 , -51 , 110 , 21 , -10 , 18 , 
    										-5 , -22 , 1 , 2 , -6 , 3 , 
    										-3 , 10 , -1 , 0 , -20 , 16 , 
    										1 , -33 , 20 , 3 , -9 , -12 , 
    										3 , -9 , -14 , -6 , 0 , 9 , 
    										-17 , 21 , -4 , -7 , -16 , 6 , 
    										-44 , 68 , 8 , -14 , 0 , 9 , 
    										-8 , -2 , -43 , -27 , 29 , 1 , 
    										4 , -4 , -70 , 68 , 18 , -9 , 
    										-8 , 8 , -14 , -2 , -43 , -27 , 
    										-3 , 1 , 4 , -4 , -7 , 16 , 
    										1 , -14 , 0 , -2 , 12 , -1 , 
    										-10 , 12 , -64 , 2 , -7 , 46 , 
    										1 , 2 , -6 , 3 , -3 , 10 , 
    										-1 , 50 , -22 , 1 , 10 , 3 , 
    										-12 , 5 , -2 , -79 , 78 , -13 , 
    										-1 , 17 , -4 , -1 , -14 , -2 , 
    										-69 , 86 , -16 , 0 , 2 , -8 , 
    										-70 , 68 , 8 , -14 , 0 , 9 , 
    										-4 , 4 , -8 , -72 , 82 , -16 , 
    										6 , 0 , -20 , 16 , 1 , 10 , 
    										-12 , -12 , 3 , -9 , 32 , 6 , 
    										-8 , 14 , -12 , 4 , -8 , -72 , 
    										73 , 8 , -5 , -2 , -53 , -27 , 
    										25 , -22 , 17 , 0 , 43 , -2 , 
    										5 , -16 , 18 , -5 , -85 , 66 , 
    										-3 , 12 , -79 , 77 , 0 , 4 , 
    										-85 , 65 , 2 , -70 , 77 , 6 , 
    										-10 , -1 , -63 , 22 , 18 , -5 , 
    										-85 , 50 , 25 , -13 , 16 , 1 , 
    										-85 , 54 , 9 , 10 , -1 , -77 , 
    										64 , 2 , -69 , 66 , -3 , 10 , 
    										-1 , -77 , 83 , -12 , 3 , -9 , 
    										-44 , -27 , 22 , 18 , -5 , -85 , 
    										33 , 30 , 12 , -1 , -10 , 12 , 
    										-83 , 18 , 2 , -7 , -17 , 64 , 
    										2 , -69 , 66 , -3 , 10 , -1 , 
    										-77 , 83 , -12 , 3 , -9 , -44 , 
    										-27 , -27 , -14 , -6 , 0 , 9 , 
    										-17 , 1 , 2 , -6 , 3 , -3 , 
    										10 , -1 , 22 , 18 , -5 , -85 , 
    										53 , 18 , -6 , 0 , 9 , -80 , 
    										64 , 2 , -69 , 64 , 2 , -69 , 
    										66 , -3 , 10 , -1 , -77 , 83 , 
    										-12 , 3 , -9 , -44 , -27 , -16 , 
    										6 , -7 , 40 , -14 , 0 , 9 , 
    										-8 , -2 , -16 , 6 , -28 , 33 , 
    										-14 , 0 , 12 , -13 , 0 , 9 , 
    										-33 , 25 , -13 , 16 , 1 , -30 , 
    										9 , 10 , -1};


}
