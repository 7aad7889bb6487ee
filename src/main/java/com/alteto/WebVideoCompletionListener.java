/*
 * Defines nothing of its own, so completion runs VideoCompletionListener's handling.
 */
package com.alteto;

public class WebVideoCompletionListener extends VideoCompletionListener {
	public WebVideoCompletionListener(ADActivity activity) {
		super(activity);
	}
}
