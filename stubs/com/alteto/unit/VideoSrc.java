/*
 * Stand-in for the Hodo ad SDK's YouTube resolver, which can't be had here. It resolves no page:
 * start hands the address it was given to the listener from a background thread, and an empty
 * address is a failure.
 */
package com.alteto.unit;

public class VideoSrc {
	public interface Listener {
		void onSuccess(String url);

		void onFailed(String reason);
	}

	private final String address;
	private Listener listener;

	public VideoSrc(String address) {
		this.address = address;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (address == null || address.length() == 0)
					listener.onFailed("no address");
				else
					listener.onSuccess(address);
			}
		}).start();
	}
}
