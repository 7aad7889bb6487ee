package com.veltatix.obj;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import tw.mobiforce.Ad.AdView;

/**
 * Mediation banner adapter for MobiForce. It requests with the fixed MobileAds.KEY_MOBILEFORCE,
 * and serverParameter is only logged. The wrapping layout is handed to the mediation listener as
 * soon as the request is made.
 */
public class MobiForce implements CustomEventBanner {
	private LinearLayout resultAd;
	private CustomEventBannerListener bannerListener;
	private AdView banner;

	@Override
	public void requestBannerAd(CustomEventBannerListener listener,
			Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest,
			Object CustomEventExtra) {
		this.bannerListener = listener;
		this.banner = new AdView(activity);
		resultAd = new LinearLayout(activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		banner.setLayoutParams(lp1);
		resultAd = new LinearLayout(activity);
		banner.SetIsReloadAd(false);
		banner.SetIsAutoDestroyAd(false);
		banner.Request(activity, MobileAds.KEY_MOBILEFORCE);
		resultAd.addView(banner);
		bannerListener.onReceivedAd(resultAd);
		Log.e("serverParameter", "" + serverParameter);
	}

	/**
	 * Valid once after requestBannerAd. A second call reaches a null banner and throws.
	 */
	@Override
	public void destroy() {
		banner.destroy();
		banner = null;
	}
}
