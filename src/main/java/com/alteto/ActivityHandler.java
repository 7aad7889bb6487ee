package com.alteto;

import android.os.Handler;

/** ADActivity's handler on the main thread. */
public class ActivityHandler extends Handler {
	final ADActivity activity;

	public ActivityHandler(ADActivity activity) {
		this.activity = activity;
	}
}
