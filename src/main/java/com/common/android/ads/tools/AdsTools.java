/*
 * Static helpers for the ad SDK: reading the app's manifest metadata, screen-size checks and
 * pixel/dp conversion, static registries of package names and contexts, a network check, and
 * opening a store page from a URL. getMetaData and getStoreCode both read the application's
 * metaData bundle through the PackageManager. The two static lists are created on the first add
 * and stay null until then. openAppStore picks a store by URL prefix and hands off to a Google
 * Play lookup or a plain VIEW intent.
 */
package com.common.android.ads.tools;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.chartboost.sdk.Chartboost;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class AdsTools {

	/**
	 * Reported as the first part of getVersion's string.
	 */
	public static final String SDK_VESION = "ads_sdk-android-lib-v1.1.6";

	private static final String TAG = "AdsTools";

	/**
	 * Null until the first addActivitiesPkgs call, so getActivitiesPkg can return null.
	 */
	private static List<String> activitiesPkg;
	
	// All context which register for banners.
	private static List<Context> contextList;


	/***
	 * check for tablet
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean isTablet(Context context) {
		// Both large and extra-large screens count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		// Masking screenLayout with SIZE_MASK isolates the size bucket; small and normal screens
		// return false.
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/***
	 * get Meta-data from appliction
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getMetaData(Context context, String key) {

		// Stays null when the key is absent or the package lookup fails; other value types go
		// through toString, so an integer 5 comes back as "5".
		String value = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object object = appInfo.metaData.get(key);
			if (object != null){
				value = object.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			return value;
		}

		return value;
	}



	public static String getVersion() {

		// The Chartboost and AdColony versions are queried at call time; the Google part is fixed
		// text.
		return "AdsSDK:" + SDK_VESION + "|Chartboost:" + Chartboost.getSDKVersion()
				+ "|Adcolony:" + AdColony.getSDKVersion()
				+ "|GoogleMobileAdsSDK:11.8.0";
	}

	/***
	 * get density
	 * @param ac
	 * @return
	 */
	public static float getDensity(Context ac) {
		// Scale factor from dp to pixels for the given context, e.g. 2.0 turns 100 dp into 200 px.
		return ac.getResources().getDisplayMetrics().density;
	}

	/*****
	 * 
	 * add Activities Pkgs
	 * 
	 * @param pkg
	 */
	public static void addActivitiesPkgs(String pkg) {

		// Null is ignored and a repeated package name is stored only once.
		if (pkg == null){
			return;
		}

		if (activitiesPkg == null) {
			activitiesPkg = new ArrayList<String>();
		}

		if (!activitiesPkg.contains(pkg)) {
			activitiesPkg.add(pkg);
		}
	}

	/*****
	 * 
	 * get Activities Pkgs
	 * 
	 * @return
	 */
	public static List<String> getActivitiesPkg() {

		return activitiesPkg;
	}

	/***
	 * 
	 * get store name
	 * 
	 * @param context
	 * @return
	 * 
	 */
	public static int getStoreCode(Context context) {

		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when the key is missing or not an int; 32 is returned only
			// when the package lookup fails.
			return appInfo.metaData.getInt("PlatformCode");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 32;
		}

	}

	/****
	 * if is tablet then adjust the banner size
	 * 
	 * @param context
	 * @return
	 */
	public static int[] getAdjustBannerSize4Tablet(Context context) {

		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();

		// The width is converted with the system density. At density 2.0, 1600 px gives 800 dp and
		// 728x90; 1000 px gives 500 dp and 468x60; 640 px gives exactly 320 dp and null.
		float dp = convertPixelsToDp(displayMetrics.widthPixels);

		Log.d(TAG, "dp = " + dp);

		if (dp >= 728) {
			return new int[] { 728, 90 };
		} else if (dp > 320 && dp < 728) {
			return new int[] { 468, 60 };
		}

		return null;
	}

	/***
	 * convert pixes to dp
	 * 
	 * @param px
	 * @return
	 */
	public static float convertPixelsToDp(float px) {
		// Uses the system display metrics rather than a context's, e.g. 300 px at density 1.5
		// gives 200 dp.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return px / metrics.density;
	}

	/***
	 * convert dp to pixels
	 * 
	 * @param dp
	 * @return
	 */
	public static float convertDpToPixel(float dp) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return dp * metrics.density;
	}

	/**
	 * Contexts are compared with equals, so the same context is stored once; the static list keeps
	 * a reference until unRegisterContextForBanner removes it.
	 */
	public static void registerContextForBanner(Context context) {

		if (context == null) {
			return;
		}

		if (contextList == null) {
			contextList = new ArrayList<>();
		}

		if (!contextList.contains(context)) {
			Log.d(TAG, "++ => registerContextForBanner,context = " + context);

			contextList.add(context);
		}
	}

	public static void unRegisterContextForBanner(Context context) {

		if (context != null && contextList != null && contextList.contains(context)) {
			Log.d(TAG, "-- => unRegisterContextForBanner,context = " + context);

			contextList.remove(context);
		}
	}

	/**
	 * Returns false for a null context or before any registration.
	 */
	public static boolean isContextRegisteredForBanner(Context context){

		if (contextList != null && context != null) {
			return contextList.contains(context);
		}

		return false;
	}


	/**
	 * Checks if the device currently has a network connection.
	 * @return True if the device has a network connection, false otherwise.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network, or one that reports itself unavailable, counts as offline.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return false;
		}
		return true;
	}

	private static void openGooglePlay(Context context, String appUrl) {

		boolean marketFound = false;

		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(appUrl));

		// find all applications able to handle our intent
		final List<ResolveInfo> otherApps = context.getPackageManager()
				.queryIntentActivities(intent, 0);

		// Only an activity from the Play Store package is used, and it is targeted explicitly so
		// no chooser appears; NEW_TASK lets the start succeed from a context that is not an
		// activity.
		for (ResolveInfo otherApp : otherApps) {
			// look for Google Play application
			if (otherApp.activityInfo.applicationInfo.packageName
					.equals("com.android.vending")) {

				ActivityInfo otherAppActivity = otherApp.activityInfo;
				ComponentName componentName = new ComponentName(
						otherAppActivity.applicationInfo.packageName,
						otherAppActivity.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				intent.setComponent(componentName);// jump to google play.
				context.startActivity(intent);

				marketFound = true;

				break;

			}
		}

		// if GP not present on device, show a toast.
		if (!marketFound) {
			Toast.makeText(context, "Google Play store is not installed!!!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The system resolves the URL; when nothing handles it, startActivity throws
	 * ActivityNotFoundException and a toast is shown.
	 */
	private static void openAmazonAppStore(Context context, String appUrl) {

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// if Amazon not present on device, show a toast.
			Toast.makeText(context, "Amazon App Store is not installed!!!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Null or empty URLs return at once; a URL starting with market goes to Google Play, one
	 * starting with amzn goes to the Amazon store, and any other is only logged.
	 */
	public static void openAppStore(Context context, String appUrl) {

		if (TextUtils.isEmpty(appUrl)){
			return;
		}

		if (appUrl.startsWith("market")) {
			openGooglePlay(context, appUrl);
		} else if (appUrl.startsWith("amzn")) {
			openAmazonAppStore(context, appUrl);
		} else {
			Log.e("TAG", "Can not open appUrl = " + appUrl
					+ " through local apps");
		}
	}
}
