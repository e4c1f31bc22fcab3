/*
 * Robolectric tests that run the SDK and the app's ad hooks against a local AdServer at the app's
 * ad_server_url, checking results by hits per path and by exact log lines. Requests run on real
 * threads and post their results to the main looper, so await sleeps and idles that looper until a
 * condition holds. Web pages are never really loaded: the tests call the WebViewClient callbacks
 * themselves to play the page's part. Times are moved with ShadowSystemClock, which the SDK sees
 * because its package is instrumented.
 */
package com.garnotix.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirara.AdManager;
import com.prirara.MagicToDo;
import com.prirara.battery.cola.widget.R;
import com.prirara.battery.cola.widget.SettingsActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's classes are instrumented so that their clock is Robolectric's.
 */
@Config(instrumentedPackages = "com.garnotix.appwall")
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	/**
	 * The URL comes from the same string resource that AdManager.initAds gives the SDK, so SDK
	 * requests reach this server.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final String url = app.getString(R.string.ad_server_url);
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh server with zero hits,
	 * and stopServer stops it afterwards.
	 */
	private final AdServer server;

	public AdTest() throws Exception {
		server = new AdServer(url);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls up to 500 times at 20 ms each, about 10 s, idling the main looper each time so posted
	 * callbacks run; the final assert fails the test if the condition never held.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Counts only exact matches, so "no ad" does not count "no ad: 0 ".
	 */
	private static int logged(String message) {
		return (int) ShadowLog.getLogsForTag(AdLogger.TAG).stream().filter(log -> log.msg.equals(message)).count();
	}

	private static ViewGroup content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	private Activity initialisedActivity() {
		// setup drives the activity through create, start and resume before initAds makes a new
		// Main for it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager.initAds(activity);
		return activity;
	}

	@Test
	public void batteryScreenShowsTheServedBannerAndATapOpensItsTargetAndIsTracked() throws Exception {
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("widgetid", 1)).setup().get();
		// The AdView is added after the screen's own layout, so it is the second child of content.
		await(() -> content(screen).getChildCount() == 2);
		AdView adView = (AdView) content(screen).getChildAt(1);
		ImageBanner banner = (ImageBanner) adView.getChildAt(0);
		assertEquals(url + "creative", shadowOf(banner).getLastLoadedUrl());

		WebViewClient client = shadowOf(banner).getWebViewClient();
		// Finishing the page is what reports the impression and the "ad loaded" event.
		client.onPageFinished(banner, url + "creative");
		await(() -> server.hits("/track/impression") == 1 && server.hits("/track/impression-pixel") == 1);
		assertEquals(1, logged("ad loaded"));

		// A touch comes before the navigation, as it would with a real tap.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(client.shouldOverrideUrlLoading(banner, url + "target"));
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url + "target", opened.getDataString());
		await(() -> server.hits("/track/click") == 1 && server.hits("/track/click-pixel") == 1);
		assertEquals(1, logged("ad clicked"));
		// With this set, the next start360BannerAd skips the ten-second wait.
		assertTrue(adView.canFetchAd);
	}

	@Test
	public void aBannerThatFailsToLoadIsTakenAwayAndReported() throws Exception {
		Activity activity = initialisedActivity();
		AdManager.getMain(activity).start360BannerAd(activity);
		await(() -> content(activity).getChildCount() == 1);
		ImageBanner banner = (ImageBanner) ((AdView) content(activity).getChildAt(0)).getChildAt(0);

		// The description is passed on, so the log line reads "ad error: host lookup", and
		// messageHandler removes the AdView from content.
		shadowOf(banner).getWebViewClient().onReceivedError(banner, -2, "host lookup", url + "creative");
		assertEquals(0, content(activity).getChildCount());
		assertEquals(1, logged("ad error: host lookup"));
		// The error tracker is fetched on another thread, so this check waits.
		await(() -> server.hits("/track/error") == 1);
	}

	@Test
	public void aRichMediaBannerOpensItsTargetOnATap() throws Exception {
		Activity activity = initialisedActivity();
		// The "clickTrackers" array becomes the config's click trackers; "mraid" makes AdView
		// build a MraidView.
		AdView adView = new AdView(activity, new BannerConfig(new JSONObject().put("creativeType", "mraid")
				.put("adContent", "<p>ad</p>").put("actionTarget", url + "target").put("clickTrackers", new JSONArray().put(url + "track/mraid"))));
		// ClickListener passes the click to handleClick, which opens the target and fetches the
		// tracker once.
		adView.getChildAt(0).performClick();
		assertEquals(url + "target", shadowOf(activity).getNextStartedActivity().getDataString());
		await(() -> server.hits("/track/mraid") == 1);
		assertTrue(adView.canFetchAd);
	}

	@Test
	public void aRequestCachesTheAppWallAndEveryThirdLaunchHandsItOn() throws Exception {
		Activity activity = initialisedActivity();
		// initAds turned caching on, so the response is saved rather than shown.
		MagicToDo.requestAdsIfOnline(activity, "app id", false);
		// The server serves "{}" for the app wall.
		await(() -> "{}".equals(AdManager.getMain(activity).getJson(AdConfig.AdType.smartwall)));
		assertEquals(1, server.hits("/smartwall"));

		// Counts 1 and 2 are not multiples of 3; only count 3 shows the cached "{}", which is
		// reported as onAdFailed with status 0 and an empty message, giving "no ad: 0 ".
		MagicToDo.countLaunch(activity, 3);
		MagicToDo.countLaunch(activity, 3);
		assertEquals(0, logged("no ad: 0 "));
		MagicToDo.countLaunch(activity, 3);
		assertEquals(1, logged("no ad: 0 "));

		// The JSONException is caught and reported as noAdListener.
		AdManager.getMain(activity).parseAdJson("not json");
		assertEquals(1, logged("no ad"));
	}

	@Test
	@Config(shadows = RecordingWebView.class)
	public void appWallShowsAndALinkInItOpensOutsideAndClosesIt() {
		// Points the wall's WebView at the local server.
		ReflectionHelpers.setStaticField(AppWallDialog.class, "appUrl", url + "wall");
		Activity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The RecordingWebView shadow keeps the WebView that AppWallDialog loaded.
		WebView wall = RecordingWebView.last;
		assertEquals(url + "wall", shadowOf(wall).getLastLoadedUrl());

		WebViewClient client = shadowOf(wall).getWebViewClient();
		client.onPageFinished(wall, url + "wall");
		// Finishing the page swaps the progress dialog for the AppWallDialog.
		assertFalse(progress.isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertSame(AppWallDialog.class, dialog.getClass());
		assertTrue(dialog.isShowing());

		// The link is handled outside the WebView: it is started through the application, the
		// dialog closes and AdActivity finishes.
		assertTrue(client.shouldOverrideUrlLoading(wall, url + "app"));
		assertEquals(url + "app", shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cacheExpiresAfterTwoHoursPurgingByType() {
		Main main = new Main(app);
		AdConfig.setCachingEnabled(true);
		main.saveJson(AdConfig.AdType.smartwall, "{\"wall\":1}");
		main.saveVideoJson("{\"video\":1}", "coins");
		// At 119 minutes both entries are still under the two-hour limit; 2 more minutes makes it
		// 121.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(119));
		assertTrue(main.isAdAvailable(AdConfig.AdType.smartwall));
		assertTrue(main.isAdAvailable(AdConfig.AdType.video));

		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		assertFalse(main.isAdAvailable(AdConfig.AdType.smartwall));
		assertNull(main.getJson(AdConfig.AdType.smartwall));
		// Checking the app wall purged only its own entry, so the video entry is still there until
		// its own check.
		assertEquals("coins", main.getVideoAdJson()[1]);
		assertFalse(main.isAdAvailable(AdConfig.AdType.video));
		assertNull(main.getVideoAdJson()[0]);
		assertNull(main.getVideoAdJson()[1]);

		main.saveJson(AdConfig.AdType.smartwall, "{}");
		AdConfig.setCachingEnabled(false);
		// With caching off nothing counts as available, even an entry saved a moment ago.
		assertFalse(main.isAdAvailable(AdConfig.AdType.smartwall));
	}

	@Test
	public void noRequestWhileTheSdkIsOffOrNoNetworkIsConnected() throws Exception {
		Activity activity = initialisedActivity();
		Main main = AdManager.getMain(activity);
		// The off switch is stored, and initialize does not turn it back on, so neither start
		// reaches the server.
		AdStorage.enableSDK(activity, false);
		AdInitializer.initialize(activity);
		main.startInterstitialAd(AdConfig.AdType.smartwall);
		main.start360BannerAd(activity);
		AdStorage.enableSDK(activity, true);
		// No active network, so requestAdsIfOnline sends nothing.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MagicToDo.requestAdsIfOnline(activity, "app id", false);

		main.start360BannerAd(activity);
		// Only this banner request reaches the server; the earlier call returned before setting
		// the banner's next call time.
		await(() -> server.hits("/banner") == 1);
		assertEquals(0, server.hits("/smartwall"));
	}

	@Test
	public void requestsWaitTenSecondsUnlessTheBannerWasClicked() throws Exception {
		Activity activity = initialisedActivity();
		Main main = AdManager.getMain(activity);
		main.start360BannerAd(activity);
		await(() -> content(activity).getChildCount() == 1);
		// Less than 10 s since the first banner, and that banner is not clicked, so this call only
		// logs.
		main.start360BannerAd(activity);
		assertEquals(1, logged("no banner request"));
		((AdView) content(activity).getChildAt(0)).canFetchAd = true;
		// A clicked banner lets the request through at once.
		main.start360BannerAd(activity);
		await(() -> server.hits("/banner") == 2);
		// One millisecond past the ten-second window. The new banner from the third request is
		// unclicked, so only the time lets this one through.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10).plusMillis(1));
		main.start360BannerAd(activity);
		await(() -> server.hits("/banner") == 3);
		assertEquals(1, logged("no banner request"));

		// startInterstitialAd does not set its own next call time, so the test sets it.
		AdStorage.setNextAdCallTime(activity);
		main.startInterstitialAd(AdConfig.AdType.smartwall);
		assertEquals(1, logged("no request for smartwall"));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10).plusMillis(1));
		main.startInterstitialAd(AdConfig.AdType.smartwall);
		await(() -> server.hits("/smartwall") == 1);
	}
}
