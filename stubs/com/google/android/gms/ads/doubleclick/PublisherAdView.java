/*
 * Stand-in for Google Mobile Ads' PublisherAdView. It contacts no ad server: a request is answered
 * later on the main thread, filling with a plain placeholder (one solid colour over the ad's size)
 * when the device has a connected network, and failing with a network error when it has none.
 * A tap on a filled ad runs the round trip of a click-through: opened, left the app, closed.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private static final int ERROR_CODE_NETWORK_ERROR = 2;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private AdSize adSize;

	private String adUnitId;

	private AdListener adListener;

	private boolean filled;

	public PublisherAdView(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (filled && adListener != null) {
					adListener.onAdOpened();
					adListener.onAdLeftApplication();
					adListener.onAdClosed();
				}
			}
		});
	}

	public void setAdSizes(AdSize... adSizes) {
		// Only the first size is used here; the real view accepts several sizes for one slot.
		adSize = adSizes[0];
		float density = getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams(Math.round(adSize.getWidth() * density),
				Math.round(adSize.getHeight() * density)));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		if (adUnitId == null || adSize == null) {
			throw new IllegalStateException("The ad size and ad unit id must be set before loadAd");
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = cm.getActiveNetworkInfo();
				if (network == null || !network.isConnected()) {
					adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
					return;
				}
				filled = true;
				setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
				adListener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		mainHandler.removeCallbacksAndMessages(null);
		adListener = null;
		filled = false;
	}
}
