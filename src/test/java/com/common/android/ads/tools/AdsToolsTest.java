/*
 * Tests the AdsTools and AdsLog helpers under Robolectric. Manifest meta-data, screen qualifiers,
 * connectivity and installed activities are rewritten through shadows. hostMetaData swaps in a
 * whole new bundle, so each call drops every key an earlier call set. The store tests pair
 * shadow-installed activities with activity checking, so each branch of openAppStore shows up
 * either as a started intent or as a toast.
 */
package com.common.android.ads.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.adcolony.sdk.AdColony;
import com.chartboost.sdk.Chartboost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsToolsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A null argument leaves that key out. DebugMode is stored as text and PlatformCode as an int.
	 */
	private void hostMetaData(String debugMode, Integer platformCode) {
		Bundle metaData = new Bundle();
		if (debugMode != null) metaData.putString("DebugMode", debugMode);
		if (platformCode != null) metaData.putInt("PlatformCode", platformCode);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = metaData;
	}

	/**
	 * Counts every level written under the tag, so debug, info, warning and error lines all add to
	 * the total.
	 */
	private static int lines(String tag) {
		return ShadowLog.getLogsForTag(tag).size();
	}

	@Test
	public void debugLogIsWrittenOnlyWhenDebugModeIsTrue() {
		// A manifest value taken from a string resource: equal text, another String object.
		hostMetaData(new String("true"), null);
		AdsLog.d(app, "T", "d");
		AdsLog.i(app, "T", "i");
		AdsLog.w(app, "T", "w");
		AdsLog.e(app, "T", "e");
		// Each of the four levels wrote one line, which shows the check compares the text, not the
		// String object.
		assertEquals(4, lines("T"));

		hostMetaData("false", null);
		AdsLog.d(app, "T", "off");
		hostMetaData(null, null);
		AdsLog.e(app, "T", "absent");
		// Both "false" and an absent key suppress output, so the count stays at 4.
		assertEquals(4, lines("T"));
	}

	@Test
	public void metaDataGivesTextOrNullAndPlatformCodeOrZero() {
		hostMetaData("true", 32);
		assertEquals("true", AdsTools.getMetaData(app, "DebugMode"));
		// An int value comes back as its text, for example 32 as "32", and a missing key gives
		// null.
		assertEquals("32", AdsTools.getMetaData(app, "PlatformCode"));
		assertNull(AdsTools.getMetaData(app, "Missing"));
		assertEquals(32, AdsTools.getStoreCode(app));

		hostMetaData("true", null);
		// With PlatformCode absent, the store code falls back to 0.
		assertEquals(0, AdsTools.getStoreCode(app));
	}

	@Test
	public void versionNamesEverySdk() {
		// Pipe-separated name:version pairs, with the two third-party versions read from their SDK
		// classes at run time.
		assertEquals("AdsSDK:ads_sdk-android-lib-v1.1.6|Chartboost:" + Chartboost.getSDKVersion()
				+ "|Adcolony:" + AdColony.getSDKVersion() + "|GoogleMobileAdsSDK:11.8.0", AdsTools.getVersion());
	}

	@Test
	public void screenHelpersFollowSizeAndDensity() {
		// A 768 dp xlarge screen and a 728 dp large screen both count as tablets and get 728x90, a
		// 400 dp normal screen is no tablet but gets 468x60, and a 320 dp screen gets null.
		RuntimeEnvironment.setQualifiers("w768dp-h1024dp-xlarge-mdpi");
		assertTrue(AdsTools.isTablet(app));
		assertArrayEquals(new int[] { 728, 90 }, AdsTools.getAdjustBannerSize4Tablet(app));
		RuntimeEnvironment.setQualifiers("w728dp-h1024dp-large");
		assertTrue(AdsTools.isTablet(app));
		assertArrayEquals(new int[] { 728, 90 }, AdsTools.getAdjustBannerSize4Tablet(app));
		RuntimeEnvironment.setQualifiers("w400dp-h700dp-normal");
		assertFalse(AdsTools.isTablet(app));
		assertArrayEquals(new int[] { 468, 60 }, AdsTools.getAdjustBannerSize4Tablet(app));
		RuntimeEnvironment.setQualifiers("w320dp-h600dp");
		assertNull(AdsTools.getAdjustBannerSize4Tablet(app));

		RuntimeEnvironment.setQualifiers("hdpi");
		assertEquals(1.5f, AdsTools.getDensity(app), 0f);
		// At hdpi, density 1.5: 100 dp converts to 150 px and 150 px back to 100 dp, with no
		// context passed in.
		assertEquals(150f, AdsTools.convertDpToPixel(100), 0f);
		assertEquals(100f, AdsTools.convertPixelsToDp(150), 0f);
	}

	@Test
	public void activityPackagesAreKeptOnce() {
		AdsTools.addActivitiesPkgs("com.host.one");
		// A repeated name and a null are both ignored, so the name is kept exactly once and null
		// never enters the list.
		AdsTools.addActivitiesPkgs("com.host.one");
		AdsTools.addActivitiesPkgs(null);
		assertEquals(1, Collections.frequency(AdsTools.getActivitiesPkg(), "com.host.one"));
		assertFalse(AdsTools.getActivitiesPkg().contains(null));
	}

	@Test
	public void bannerContextsAreRegisteredOnceAndUnregistered() {
		AdsTools.registerContextForBanner(app);
		// Registering twice keeps one entry, a null is ignored, and unregistering removes the
		// context.
		AdsTools.registerContextForBanner(app);
		AdsTools.registerContextForBanner(null);
		assertTrue(AdsTools.isContextRegisteredForBanner(app));
		assertFalse(AdsTools.isContextRegisteredForBanner(null));

		AdsTools.unRegisterContextForBanner(app);
		assertFalse(AdsTools.isContextRegisteredForBanner(app));
	}

	@Test
	public void networkIsAvailableOnlyWithAnActiveNetwork() {
		// Robolectric starts with an active network, so clearing it is what turns the answer
		// false.
		assertTrue(AdsTools.isNetworkAvailable(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(AdsTools.isNetworkAvailable(app));
	}

	/**
	 * Registers an activity that answers VIEW intents with the DEFAULT category for one URL
	 * scheme, so intent resolution can find it.
	 */
	private void install(String pkg, String activity, String scheme) {
		ComponentName component = new ComponentName(pkg, activity);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private ShadowApplication storeApp() {
		ShadowApplication shadowApp = shadowOf(app);
		// With activity checking on, an intent that no installed activity resolves is not recorded
		// as started, which is what leads to the not-installed toasts.
		shadowApp.checkActivities(true);
		return shadowApp;
	}

	@Test
	public void openAppStoreStartsGooglePlayOrToastsForAmazon() {
		ShadowApplication shadowApp = storeApp();
		install("com.android.vending", "com.android.vending.AssetBrowserActivity", "market");
		AdsTools.openAppStore(app, "market://details?id=com.host");
		Intent started = shadowApp.getNextStartedActivity();
		assertEquals("com.android.vending", started.getComponent().getPackageName());
		// A market URL is sent explicitly to the Google Play package, with the URL as its data.
		assertEquals(Uri.parse("market://details?id=com.host"), started.getData());

		AdsTools.openAppStore(app, "amzn://apps/android?p=com.host");
		assertEquals("Amazon App Store is not installed!!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openAppStoreHandlesEachKindOfUrl() {
		ShadowApplication shadowApp = storeApp();
		install("com.example.market", "com.example.market.Store", "market");
		AdsTools.openAppStore(app, "market://details?id=com.host");
		// Another package that handles market does not count: a market URL needs the Google Play
		// package itself.
		assertEquals("Google Play store is not installed!!!", ShadowToast.getTextOfLatestToast());

		install("com.amazon.venezia", "com.amazon.venezia.Store", "amzn");
		AdsTools.openAppStore(app, "amzn://apps/android?p=com.host");
		// Once any handler for amzn is installed, an amzn URL starts a plain VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowApp.getNextStartedActivity().getAction());

		AdsTools.openAppStore(app, "https://example.com/app");
		AdsTools.openAppStore(app, "");
		AdsTools.openAppStore(app, null);
		assertNull(shadowApp.getNextStartedActivity());
		assertEquals(1, ShadowToast.shownToastCount());
		// None of the https, empty or null URLs starts anything or adds a toast beyond the earlier
		// one, and together they write a single line under the tag "TAG".
		assertEquals(1, ShadowLog.getLogsForTag("TAG").size());
	}
}
