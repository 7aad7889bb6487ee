/* Stand-in for the Hodo ad SDK's banner listener. */
package com.alteto.listener;

public interface HodoADListener {
	void onGetBanner();

	void onFailed(String reason);

	void onBannerChange();
}
