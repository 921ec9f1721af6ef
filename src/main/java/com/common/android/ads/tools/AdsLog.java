package com.common.android.ads.tools;

import android.content.Context;
import android.util.Log;

public class AdsLog {
	
	
	public static void d(Context context, String TAG, String msg) {
		if (isDebug(context)){
			Log.d(TAG, msg);
		}
	}
	
	public static void i(Context context, String TAG, String msg) {
		if (isDebug(context)){
			Log.i(TAG, msg);
		}
	}
	
	public static void w(Context context, String TAG, String msg) {
		if (isDebug(context)){
			Log.w(TAG, msg);
		}
	}
	
	public static void e(Context context, String TAG, String msg) {
		if (isDebug(context)){
			Log.e(TAG, msg);
		}
	}
	
	
	/**
	 * Compares references, not contents, so a value read from metadata only counts when it is the
	 * same String object as the literal; equal text from another instance gives false. A missing
	 * key gives null, which is also false.
	 */
	public static boolean isDebug(Context context) {
		
		if (AdsTools.getMetaData(context, "DebugMode") == "true")
			return true;
		else
			return false;
		
	}
	
}
