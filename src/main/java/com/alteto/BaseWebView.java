package com.alteto;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that keeps the pages it is sent to inside itself and tells its banner listener when a
 * page has loaded.
 */
public class BaseWebView extends WebView {
	int type;
	Activity activity;
	BannerListener bannerListener;

	public BaseWebView(Context context, int type) {
		super(context);
		this.type = type;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (bannerListener != null)
					bannerListener.onPageLoaded(url);
			}
		});
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setBannerListener(BannerListener bannerListener) {
		this.bannerListener = bannerListener;
	}
}
