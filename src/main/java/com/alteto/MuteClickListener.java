package com.alteto;

import android.view.View;

/** Each tap turns the player's volume off, then on again. */
public class MuteClickListener implements View.OnClickListener {
	final ADActivity activity;
	boolean muted = false;

	public MuteClickListener(ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.mediaPlayer == null)
			return;
		muted = !muted;
		float volume = muted ? 0f : 1f;
		activity.mediaPlayer.setVolume(volume, volume);
	}
}
