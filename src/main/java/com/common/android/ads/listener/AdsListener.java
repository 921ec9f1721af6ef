package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * Implemented by the host app and handed to a slot through SingleRect.Builder.setAdListener.
 */
public interface AdsListener {

	void onAdsLoaded(AdType adType);

	/**
	 * A failure can be followed by loaded, since the slot retries by itself.
	 */
	void onAdsFailed(AdType adType, AdsErrorCode errorCode);

	void onAdsExpanded(AdType adType);

	void onAdsCollapsed(AdType adType);
}
