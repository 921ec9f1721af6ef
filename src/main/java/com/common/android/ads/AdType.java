/*
 * Names the kind of ad reported to listeners; banners are the only kind.
 */
package com.common.android.ads;

public enum AdType {
	AdTypeBannerAds
}
