package com.alteto;

import android.widget.RelativeLayout;

/** The top-half video of web_video; prepared as a plain video is. */
public class WebVideoPreparedListener extends VideoPreparedListener {
	final RelativeLayout topLayout;

	public WebVideoPreparedListener(ADActivity activity, RelativeLayout topLayout) {
		super(activity);
		this.topLayout = topLayout;
	}
}
