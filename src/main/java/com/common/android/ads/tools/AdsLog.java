package com.common.android.ads.tools;

import android.content.Context;
import android.util.Log;

public class AdsLog {
	
	
	public static void d(Context context, String tag, String msg) {
		if (isDebug(context)){
			Log.d(tag, msg);
		}
	}
	
	public static void i(Context context, String tag, String msg) {
		if (isDebug(context)){
			Log.i(tag, msg);
		}
	}
	
	public static void w(Context context, String tag, String msg) {
		if (isDebug(context)){
			Log.w(tag, msg);
		}
	}
	
	public static void e(Context context, String tag, String msg) {
		if (isDebug(context)){
			Log.e(tag, msg);
		}
	}
	
	
	/**
	 * True when the app's DebugMode metadata reads "true"; a missing key gives null, which is false.
	 */
	public static boolean isDebug(Context context) {
		
		if ("true".equals(AdsTools.getMetaData(context, "DebugMode")))
			return true;
		else
			return false;
		
	}
	
}
