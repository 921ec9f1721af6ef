package com.common.android.ads.platform;

import android.util.Log;

public class AdsMsg {

	private static final String TAG = "AdsMsg";

	/**
	 * Sends an ad event (ads_request, ads_loaded, ads_clicked) to the Android log.
	 */
	public static void sendAdsEvent(String event, String adUnitId) {
		// Tests count events by matching "event = <name>," in these lines, so keep this format.
		Log.i(TAG, "event = " + event + ", Ad Unit id = " + adUnitId);
	}
}
