package com.alteto;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows a page's load progress on the activity's progress bar and hides it when done. */
public class ChromeClientListener extends WebChromeClient {
	final ADActivity activity;

	public ChromeClientListener(ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}
}
