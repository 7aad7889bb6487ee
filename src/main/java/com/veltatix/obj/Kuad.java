/*
 * Fits Kuad banners into the Google mediation custom-event interface. requestBannerAd sets up a
 * KuBanner with serverParameter as its APID and starts it, then forwards success or failure to the
 * mediation listener; destroy releases the banner.
 */
package com.veltatix.obj;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.kuad.KuBanner;
import com.kuad.kuADListener;

public class Kuad implements CustomEventBanner {
	private KuBanner banner;
	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			final Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest,
			Object CustomEventExtra) {
		banner = new KuBanner(activity);
		banner.setAPID(serverParameter);
		banner.appStart();
		// Auto refresh is turned off for banners made by this adapter.
		banner.setAutoRefresh(false);
		banner.setkuADListener(new kuADListener() {

			@Override
			public void onRecevie(String str) {
				Log.e("onRecevie", "" + str);
				// The KuBanner itself, not the received string, is handed over as the ad view.
				listener.onReceivedAd(banner);
			}

			@Override
			public void onFailedRecevie(String error) {
				Log.e("onFailedRecevie", "" + error);
				listener.onFailedToReceiveAd();
			}
		});
	}

	@Override
	public void destroy() {
		banner.destory();
		banner = null;
	}

}
