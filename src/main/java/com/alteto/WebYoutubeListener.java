package com.alteto;

/** As YoutubeListener, but plays in the top half above the web page. */
public class WebYoutubeListener extends YoutubeListener {
	public WebYoutubeListener(ADActivity activity) {
		super(activity);
	}

	@Override
	void play(String url) {
		activity.playWebVideo(url);
	}
}
