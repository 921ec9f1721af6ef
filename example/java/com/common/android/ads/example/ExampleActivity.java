/*
 * Hosts one ad slot in a bare FrameLayout. onCreate builds the slot with this activity as its
 * listener, attaches it to the layout and calls preload. Load, failure, expand and collapse
 * results then come back through the four listener methods, which only print them. onDestroy tears
 * the slot down before the activity goes.
 */
package com.common.android.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.multiple.SingleRect;

/**
 * A host app's part: builds a DFP 300x250 slot, shows it, preloads it, and tears it down.
 */
public class ExampleActivity extends Activity implements AdsListener {

	/**
	 * Package-private so a launcher in the same package can reach the slot's first child and tap
	 * it.
	 */
	SingleRect rect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		setContentView(content);

		rect = new SingleRect.Builder(this)
				.setAdVendor(1)
				.setAdUnitId("/6499/example/rect")
				.setAdListener(this)
				.build();
		content.addView(rect);
		rect.preload();
	}

	@Override
	protected void onDestroy() {
		rect.destory();
		super.onDestroy();
	}

	public void onAdsLoaded(AdType adType) {
		System.out.println("onAdsLoaded " + adType);
	}

	public void onAdsFailed(AdType adType, AdsErrorCode errorCode) {
		System.out.println("onAdsFailed " + adType + " " + errorCode);
	}

	public void onAdsExpanded(AdType adType) {
		System.out.println("onAdsExpanded " + adType);
	}

	public void onAdsCollapsed(AdType adType) {
		System.out.println("onAdsCollapsed " + adType);
	}
}
