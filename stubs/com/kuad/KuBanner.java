/*
 * Stand-in for the KuAD SDK's banner, which can't be had here. It shows a plain coloured strip
 * with the network's name and asks no ad server.
 */
package com.kuad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class KuBanner extends TextView {
	private String apid;
	private kuADListener listener;

	public KuBanner(Context context) {
		super(context);
		setText("KuAD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF6A1B9A);
		setMinHeight(50);
	}

	public void setAPID(String apid) {
		this.apid = apid;
	}

	public void appStart() {
	}

	public void setkuADListener(kuADListener listener) {
		this.listener = listener;
	}
}
