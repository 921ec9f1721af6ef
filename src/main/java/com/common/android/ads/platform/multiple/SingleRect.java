/*
 * Wraps one 300x250 Google PublisherAdView in a RelativeLayout, loads it on request and retries by
 * itself after a failed load. preload() refuses to start while a load is pending (loadingCounter >
 * 0) or while a retry timer is scheduled. For vendor 1 it then creates the ad view on first use
 * and calls loadAd. The inner listener lowers the counter on load or failure and forwards events
 * to the AdsListener. On failure it schedules a Timer that, after mReloadInterval, posts message
 * 60001 to a main-looper Handler, which calls preload() again. Instances come from the nested
 * Builder, and the ad unit id and vendor must be set before the first preload.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleRect extends RelativeLayout {
	
	private static String TAG = "SingleRect";
	
	private Context mContext;
	
	private PublisherAdView publisherAdView;
	
	private DFPAdListener dfpAdListener = new DFPAdListener();
	
	/**
	 * Counts loadAd calls not yet answered by onAdLoaded or onAdFailedToLoad; preload refuses any
	 * request while it is above zero.
	 */
	protected int loadingCounter = 0;

	/**
	 * Set true on the first successful load and never reset in this class, so isLoad() reports
	 * whether any ad has loaded so far.
	 */
	private boolean isLoad = false;
	
	private List<SingleRect> mSingleBannerContainer;
	
	protected AdsListener adsListener;
	
	/**
	 * Created in the constructor and nulled by destory(); once it is null, a timer task that fires
	 * no longer triggers a reload.
	 */
	protected Handler mReloadHandler = null;
	
	/**
	 * In milliseconds, used after each failed load, so the default retries 5 s after every
	 * onAdFailedToLoad.
	 */
	protected int mReloadInterval = 5000;	// the reload interval.

	protected Timer mTimer = null;
	
	private String mAdUnitId;
	
	private int mAdVendor;
	
	/**
	 * Stays -1 until setIndex is called.
	 */
	private int index = -1;
	
	private MkMultipleRects manager;
	
	private FrameLayout mAdViewParent;	// the parent view of the adview.
	
	/**
	 * True from resetReloadTimer until the timer fires or is cancelled; while true, preload
	 * ignores outside requests so the scheduled retry is the only one.
	 */
	private boolean mReloadTimerOn = false;
	
	public List<SingleRect> getSingleBannerContainer() {
		return mSingleBannerContainer;
	}

	public void setSingleBannerContainer(List<SingleRect> singleBannerContainer) {
		this.mSingleBannerContainer = singleBannerContainer;
	}
	
	public AdsListener getAdsListener() {
		return adsListener;
	}

	public void setAdsListener(AdsListener adsListener) {
		this.adsListener = adsListener;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.mAdUnitId = adUnitId;
	}



	public int getAdVendor() {
		return mAdVendor;
	}

	public void setAdVendor(int adVendor) {
		this.mAdVendor = adVendor;
	}



	public FrameLayout getAdViewParent() {
		return mAdViewParent;
	}
	
	public void setAdViewParent(FrameLayout adViewParent) {
		this.mAdViewParent = adViewParent;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public int getIndex(){

		return this.index;
	}


	/**
	 * Protected, so code outside the package and subclasses gets instances through Builder; the
	 * handler is created here so a failure callback can schedule a reload whatever setters run
	 * later.
	 */
	protected SingleRect(@NonNull Context context) {
		super(context);
		mContext = context;
		initReloadHandler();
	}


	/**
	 * The unit id is read only here, so setAdUnitId must come before the first preload or
	 * initBanner; later changes do not reach an existing ad view.
	 */
	protected void initDfpBanner(){
		publisherAdView = new PublisherAdView(mContext);
		publisherAdView.setAdSizes(new AdSize(300, 250));
		publisherAdView.setAdUnitId(mAdUnitId);
		publisherAdView.setAdListener(dfpAdListener);

		addView(publisherAdView);

	}

	// vendor 1 is DFP
	protected void initBanner(){
		// Any other vendor value creates no ad view.
		if(getAdVendor() == 1)
			initDfpBanner();
	}

	public boolean isLoad() {
		return isLoad;
	}


	
	/**
	 * A call while a load is pending or a retry is scheduled only logs and returns. The reload
	 * message reaches here after the timer task has already cleared mReloadTimerOn, so the retry
	 * itself passes the second guard.
	 */
	public synchronized void preload() {

		if(loadingCounter > 0){
			AdsLog.d(mContext, TAG, "Ad is loading,will cancel your request");
			return;
		}

		if(mReloadTimerOn){
			AdsLog.d(mContext, TAG, "Self reload mechanism is on, your request will be ignore,Ad Unit id =" +getAdUnitId());
			return;
		}

		AdsLog.d(mContext, TAG, "sending a request to load Ad.....Ad Unit id =" + getAdUnitId());

		if(getAdVendor() == 1)
			dfpBannerPreload();

	}

	/**
	 * The ad view is created lazily, so preload works without a prior initBanner call; the counter
	 * is raised before loadAd so the listener's decrement pairs with this request.
	 */
	private void dfpBannerPreload(){

		if(publisherAdView == null)
			initDfpBanner();

		loadingCounter++;

		PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().build();

		try{
			publisherAdView.loadAd(publisherAdRequest);
			AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
		}catch (Exception e){
			if(adsListener != null){
				adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_INVALID_STATE);
			}
		}
	}

	public MkMultipleRects getManager() {
		return manager;
	}

	public void setManager(MkMultipleRects manager) {
		this.manager = manager;
	}

	/**
	 * Detaches this view from its ViewGroup parent; does nothing when it is not attached.
	 */
	public void removeFromParent(){

		if(getParent() != null) {
			Log.d(TAG, "Rect parent = " + getParent());
			((ViewGroup) getParent()).removeView(this);
		}
	}


	/**
	 * The timer is cancelled first so no new reload message is posted; dropping queued handler
	 * messages and the listener afterwards means later SDK callbacks forward nothing.
	 */
	public synchronized void destory(){

		cancelReloadTimer();
		
		if(publisherAdView != null) {
			publisherAdView.destroy();
			publisherAdView = null;
		}

		if (mReloadHandler != null) {
			mReloadHandler.removeCallbacksAndMessages(null);
			mReloadHandler = null;
		}

		adsListener = null;
	}


	/**
	 * Also clears mReloadTimerOn, so preload accepts outside requests again once a pending retry
	 * is cancelled.
	 */
	public synchronized void cancelReloadTimer() {
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}

		mReloadTimerOn = false;
	}

	/**
	 * Cancelling first keeps at most one retry pending: two failures 1 s apart with 5000 ms give a
	 * single reload 5 s after the second.
	 */
	protected synchronized void resetReloadTimer(int delayMillisecond) {

		cancelReloadTimer();

		mTimer = new Timer();

		AdsLog.d(mContext, TAG, "rect will be reloading......" + delayMillisecond + " ms later; Ad unit id=" +getAdUnitId());

		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Cleared before the message is posted, so the preload it triggers on the main
				// thread is not rejected as a scheduled reload.
				mReloadTimerOn = false;

				if (mReloadHandler != null) {
					// 60001 is the reload message
					mReloadHandler.sendEmptyMessage(60001);
				}
			}
		}, delayMillisecond);

		mReloadTimerOn = true;
	}
	
	
	
	private void initReloadHandler() {
		if (mReloadHandler == null)
        mReloadHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages with any other code are ignored.
				if (msg.what == 60001){
					preload();
				}
			}
		};
	}

	private class DFPAdListener extends AdListener {

		@Override
		public void onAdClosed() {

			super.onAdClosed();

			if (adsListener != null) {
				adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
			}

		}

		@Override
		public void onAdFailedToLoad(int errCode) {
			super.onAdFailedToLoad(errCode);

			// Clamping keeps the count at zero when a callback arrives with no matching request,
			// e.g. 0 stays 0 instead of becoming -1.
			loadingCounter--;

			if (loadingCounter < 0) {
				loadingCounter = 0;
			}

			AdsLog.d(mContext, TAG, "DFP rect ad failed to load.Ad Unit id = " +getAdUnitId());

			if (adsListener != null) {
				adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
			}

			// Every failure schedules another attempt, so a unit that gets no fill retries every
			// mReloadInterval ms until a load succeeds or cancelReloadTimer or destory runs.
			resetReloadTimer(mReloadInterval);
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			// Leaving the application is reported as a click event.
			AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();

			AdsLog.i(mContext, TAG, "JavaLog rectExpanded. Ad Unit id = " +getAdUnitId());

			if (adsListener != null) {
				adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
			}
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();

			loadingCounter--;

			if (loadingCounter < 0) {
				loadingCounter = 0;
			}

			// No reload timer is set on success; further loads happen only through preload.
			isLoad = true;

			AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());

			AdsLog.i(mContext, TAG, "JavaLog rectLoaded.Ad Unit id = " +getAdUnitId());

			if (adsListener != null) {
				adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
			}
		}

	}

	/* Builder */
	public static class Builder {

		/**
		 * One instance is created up front, each setter writes straight into it, and build returns
		 * that same object, so two build calls give the same view.
		 */
		private SingleRect rect;

		public Builder(Context context) {

			rect = new SingleRect(context);
		}

		public Builder setManager(MkMultipleRects manager) {
			
			rect.setManager(manager);

			return this;
		}

		public Builder setAdVendor(int adVendor) {

			rect.setAdVendor(adVendor);
			
			return this;
		}
		
		public Builder setAdUnitId(String adUnitId) {

			rect.setAdUnitId(adUnitId);
			
			return this;
		}

		public Builder setAdListener(AdsListener listener) {
			
			rect.setAdsListener(listener);
			
			return this;
		}

		public Builder setAdViewParent(FrameLayout adViewParent) {
			rect.setAdViewParent(adViewParent);
			return this;
		}

		public Builder setContainer(List<SingleRect> container) {
			rect.setSingleBannerContainer(container);
			return this;
		}
		
		public Builder setIndex(int index){
			rect.setIndex(index);
			return this;
		}

		public SingleRect build() {
			
			Log.d(TAG, "this \uff1d " + rect);
			return rect;
		}
	}
}
