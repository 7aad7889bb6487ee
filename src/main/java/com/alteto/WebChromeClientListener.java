/*
 * Takes all of ChromeClientListener's progress-bar handling unchanged.
 */
package com.alteto;

public class WebChromeClientListener extends ChromeClientListener {
	public WebChromeClientListener(ADActivity activity) {
		super(activity);
	}
}
