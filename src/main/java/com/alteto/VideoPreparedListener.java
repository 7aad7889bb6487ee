/*
 * Runs once the activity's video is ready. The stored player is the one MuteClickListener later
 * changes the volume on, and isPrepared records that readiness.
 */
package com.alteto;

import android.media.MediaPlayer;
import android.view.View;

/** Keeps the prepared player and hides the progress bar. */
public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final ADActivity activity;

	public VideoPreparedListener(ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.mediaPlayer = mp;
		activity.isPrepared = true;
		activity.progressBar.setVisibility(View.GONE);
	}
}
