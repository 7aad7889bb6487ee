/*
 * Uses MuteClickListener's toggle as it is; muted still starts false.
 */
package com.alteto;

public class WebMuteClickListener extends MuteClickListener {
	public WebMuteClickListener(ADActivity activity) {
		super(activity);
	}
}
