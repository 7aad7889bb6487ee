package com.alteto;

import com.alteto.unit.VideoSrc;

/**
 * Plays the address that VideoSrc resolved, on the UI thread, as onResume starts a video; a failure
 * closes the activity.
 */
public class YoutubeListener implements VideoSrc.Listener {
	final ADActivity activity;

	public YoutubeListener(ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				play(url);
				activity.videoView.start();
			}
		});
	}

	void play(String url) {
		activity.playVideo(url);
	}

	@Override
	public void onFailed(String reason) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
