package com.alteto;

import android.media.MediaPlayer;

/** A finished video closes the activity; finish reports the position where it applies. */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final ADActivity activity;

	public VideoCompletionListener(ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.finish();
	}
}
