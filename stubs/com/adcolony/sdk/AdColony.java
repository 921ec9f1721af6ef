/* Stand-in for the AdColony SDK: only its version, which names this stand-in. */
package com.adcolony.sdk;

public class AdColony {

	public static String getSDKVersion() {
		return "stand-in-1.0";
	}
}
