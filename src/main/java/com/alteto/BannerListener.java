package com.alteto;

/** Told by BaseWebView when a page has loaded; records it as the activity's last page. */
public class BannerListener {
	final ADActivity activity;

	public BannerListener(ADActivity activity) {
		this.activity = activity;
	}

	public void onPageLoaded(String url) {
		activity.lastUrl = url;
		activity.isReady = true;
	}
}
