/*
 * Failure reasons that are passed to onAdsFailed when a slot cannot load.
 */
package com.common.android.ads;

public enum AdsErrorCode {
	NETWORK_INVALID_STATE,
	NETWORK_NO_FILL
}
