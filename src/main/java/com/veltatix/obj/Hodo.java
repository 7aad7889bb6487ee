/*
 * Fits Hodo banners into the Google mediation custom-event interface: requestBannerAd builds a
 * HodoADView for the activity, starts a request and reports the outcome through the listener
 * passed in.
 */
package com.veltatix.obj;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.alteto.HodoADView;
import com.alteto.listener.HodoADListener;

/**
 * Mediation banner adapter for Hodo. serverParameter is the ad request key; the Hodo callbacks
 * hand the banner, or the failure, on to the mediation listener.
 */
public class Hodo implements CustomEventBanner{
	/**
	 * Kept in a field so the callback can hand this same view to onReceivedAd.
	 */
	HodoADView resultAd;
	@Override
	public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity,
			String label, String serverParameter, AdSize adSize,MediationAdRequest mediationAdRequest, Object CustomEventExtra) {
		Log.e("label", "label - "+label);
		resultAd =new HodoADView(activity);
		// The listener is attached after requestAD is called.
		resultAd.requestAD(serverParameter);
		resultAd.setListener(new HodoADListener() {
			
			@Override
			public void onGetBanner() {
				Log.e("onGetBanner", "onGetBanner1111");
				listener.onReceivedAd(resultAd);
			}
			
			@Override
			public void onFailed(String reason) {
				Log.e("onFailed", "onFailed: " + reason);
				listener.onFailedToReceiveAd();
			}
			
			@Override
			public void onBannerChange() {
				// Banner changes are only logged; the mediation listener is not told.
				Log.e("onBannerChange", "onBannerChange");
			}
		});
	}
	@Override
	public void destroy() {
	}
}
