/* Stand-in for the KuAD SDK's banner listener. */
package com.kuad;

public interface kuADListener {
	void onRecevie(String str);

	void onFailedRecevie(String error);
}
