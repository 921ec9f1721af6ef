/*
 * Tests a single ad slot under Robolectric. Each slot gets a listener that records its callbacks,
 * and the tests drive the main looper by hand and switch the shadowed active network on and off.
 * Request, load and click events are counted from AdsMsg log lines, and refusals are matched
 * against SingleRect log lines, so the assertions depend on those exact texts. An ad's answer is
 * posted to the main looper, so no load result is seen until runMainThread idles it.
 */
package com.common.android.ads.platform.multiple;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleRectTest {

	private static final String UNIT = "/6499/example/rect";

	private final Context context = RuntimeEnvironment.getApplication();

	private final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Read once at construction so that networkUp(true) can put back the environment's default
	 * network after networkUp(false) has set it to null.
	 */
	private final NetworkInfo network = cm.getActiveNetworkInfo();

	/**
	 * Callbacks in arrival order; failures record only their error code and loads record only
	 * their ad type, so the expected lists stay short.
	 */
	private final List<String> calls = new ArrayList<>();

	private final AdsListener listener = new AdsListener() {
		public void onAdsLoaded(AdType adType) { calls.add("loaded " + adType); }
		public void onAdsFailed(AdType adType, AdsErrorCode errorCode) { calls.add("failed " + errorCode); }
		public void onAdsExpanded(AdType adType) { calls.add("expanded"); }
		public void onAdsCollapsed(AdType adType) { calls.add("collapsed"); }
	};

	/**
	 * Runs before every test and replaces the app's whole meta-data bundle with one that holds
	 * DebugMode as the boolean true.
	 */
	@Before
	public void hostAppInDebugMode() {
		Bundle metaData = new Bundle();
		metaData.putBoolean("DebugMode", true);
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData = metaData;
	}

	private SingleRect slot(String adUnitId) {
		return new SingleRect.Builder(context).setAdVendor(1).setAdUnitId(adUnitId).setAdListener(listener).build();
	}

	private void networkUp(boolean up) {
		shadowOf(cm).setActiveNetworkInfo(up ? network : null);
	}

	/**
	 * The sleep lets a retry scheduled waitMillis ahead come due, and idle then runs everything
	 * queued on the main looper; with 0 it only flushes answers that are already posted.
	 */
	private static void runMainThread(long waitMillis) throws InterruptedException {
		Thread.sleep(waitMillis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The trailing comma in the match stops one event name from also counting a longer name that
	 * begins with it.
	 */
	private static long events(String event) {
		return ShadowLog.getLogsForTag("AdsMsg").stream().filter(l -> l.msg.contains("event = " + event + ",")).count();
	}

	/**
	 * Matches by prefix, so only the start of each refusal message has to stay stable.
	 */
	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("SingleRect").stream().anyMatch(l -> l.msg.startsWith(text));
	}

	/** A slot whose first load failed for want of a network; its retry is due in 20 ms. */
	private SingleRect failedSlotWithRetryPending() throws InterruptedException {
		networkUp(false);
		SingleRect rect = slot(UNIT);
		// A 20 ms retry interval lets the later 300 ms waits cover the retry with room to spare.
		rect.mReloadInterval = 20;
		rect.preload();
		// Delivers the network failure; after this the slot has a retry pending and has already
		// reported one failure.
		runMainThread(0);
		return rect;
	}

	@Test
	public void builderMakesSlotWhoseFirstPreloadAddsA300x250AdView() {
		SingleRect rect = slot(UNIT);
		assertEquals(1, rect.getAdVendor());
		assertEquals(UNIT, rect.getAdUnitId());
		assertEquals(listener, rect.getAdsListener());
		// No ad view exists until the first preload.
		assertEquals(0, rect.getChildCount());

		rect.preload();

		float density = context.getResources().getDisplayMetrics().density;
		assertEquals(1, rect.getChildCount());
		PublisherAdView adView = (PublisherAdView) rect.getChildAt(0);
		// Layout size is in pixels: 300 dp times density, rounded. At density 1.5 that gives 450
		// by 375.
		assertEquals(Math.round(300 * density), adView.getLayoutParams().width);
		assertEquals(Math.round(250 * density), adView.getLayoutParams().height);
	}

	@Test
	public void preloadFillsTheSlotAndAFilledSlotCanRequestAgain() throws Exception {
		SingleRect rect = slot(UNIT);
		rect.preload();
		assertEquals(1, events("ads_request"));

		// The answer arrives only once the looper runs, so the loaded callback and event come
		// after the request, not during preload.
		runMainThread(0);
		assertEquals(asList("loaded AdTypeBannerAds"), calls);
		assertTrue(rect.isLoad());
		assertEquals(1, events("ads_loaded"));

		// A slot that has already loaded accepts a new preload and sends a second request.
		rect.preload();
		assertEquals(2, events("ads_request"));
	}

	@Test
	public void preloadIsRefusedWhileALoadIsInFlightOrARetryIsPending() throws Exception {
		networkUp(false);
		SingleRect rect = slot(UNIT);
		rect.preload();
		// The second call comes while the first is still unanswered, so it is refused with "Ad is
		// loading" and only one request is counted.
		rect.preload();
		assertEquals(1, events("ads_request"));
		assertTrue(logged("Ad is loading"));

		runMainThread(0);
		// Once the failure is delivered a retry is pending, so a manual preload is refused with
		// "Self reload mechanism is on".
		rect.preload();
		assertEquals(1, events("ads_request"));
		assertTrue(logged("Self reload mechanism is on"));
		rect.destory();
	}

	@Test
	public void failedLoadRetriesByItselfAndLoadsOnceTheNetworkIsBack() throws Exception {
		failedSlotWithRetryPending();
		// A missing network is reported as NETWORK_NO_FILL rather than as a separate network code.
		assertEquals(asList("failed NETWORK_NO_FILL"), calls);

		networkUp(true);
		// 300 ms is well past the 20 ms interval. The retry makes the second request and, with the
		// network back, loads.
		runMainThread(300);
		assertEquals(2, events("ads_request"));
		assertEquals(asList("failed NETWORK_NO_FILL", "loaded AdTypeBannerAds"), calls);
	}

	@Test
	public void preloadWithoutAdUnitIdFailsWithInvalidState() {
		// A null ad unit id fails at once with NETWORK_INVALID_STATE, with no looper run needed.
		slot(null).preload();
		assertEquals(asList("failed NETWORK_INVALID_STATE"), calls);
	}

	@Test
	public void tapOnFilledAdExpandsSendsClickAndCollapses() throws Exception {
		SingleRect rect = slot(UNIT);
		rect.preload();
		runMainThread(0);
		// Cleared so that only the callbacks caused by the tap are checked.
		calls.clear();

		rect.getChildAt(0).performClick();
		// Expanded always comes before collapsed, and the tap logs exactly one click event.
		assertEquals(asList("expanded", "collapsed"), calls);
		assertEquals(1, events("ads_clicked"));
	}

	@Test
	public void teardownDropsPendingRetryAndAnswerAndLeavesTheParent() throws Exception {
		SingleRect failed = failedSlotWithRetryPending();
		// With the timer cancelled, waiting 300 ms sends no retry and the request count stays at
		// 1.
		failed.cancelReloadTimer();
		runMainThread(300);
		assertEquals(1, events("ads_request"));
		// Accepted now that no retry is pending; the network is still down, so this makes the
		// second failure in calls.
		failed.preload();
		runMainThread(0);
		// Destroying drops the retry the second failure scheduled: even with the network back, no
		// third request follows.
		failed.destory();
		networkUp(true);
		runMainThread(300);
		assertEquals(2, events("ads_request"));

		SingleRect loading = slot(UNIT);
		FrameLayout parent = new FrameLayout(context);
		parent.addView(loading);
		loading.preload();
		// Torn down before its answer is delivered, so neither a loaded callback nor a loaded
		// event ever arrives, and the listener is cleared.
		loading.destory();
		runMainThread(0);
		assertEquals(0, events("ads_loaded"));
		assertEquals(asList("failed NETWORK_NO_FILL", "failed NETWORK_NO_FILL"), calls);
		assertNull(loading.getAdsListener());

		loading.removeFromParent();
		assertEquals(0, parent.getChildCount());
		// A second removal, with no parent left, is harmless and leaves the parent null.
		loading.removeFromParent();
		assertNull(loading.getParent());
	}
}
