/* Stand-in for the Chartboost SDK: only its version, which names this stand-in. */
package com.chartboost.sdk;

public class Chartboost {

	public static String getSDKVersion() {
		return "stand-in-1.0";
	}
}
