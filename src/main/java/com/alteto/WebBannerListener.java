/*
 * Adds nothing to BannerListener and records a loaded page the same way.
 */
package com.alteto;

public class WebBannerListener extends BannerListener {
	public WebBannerListener(ADActivity activity) {
		super(activity);
	}
}
