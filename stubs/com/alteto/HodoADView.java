/*
 * Stand-in for the Hodo ad SDK's banner view, which can't be had here. It shows a plain coloured
 * strip with the network's name and asks no ad server.
 */
package com.alteto;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.alteto.listener.HodoADListener;

public class HodoADView extends TextView {
	private String key;
	private HodoADListener listener;

	public HodoADView(Context context) {
		super(context);
		setText("Hodo");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFFC62828);
		setMinHeight(50);
	}

	public void requestAD(String key) {
		this.key = key;
	}

	public void setListener(HodoADListener listener) {
		this.listener = listener;
	}
}
