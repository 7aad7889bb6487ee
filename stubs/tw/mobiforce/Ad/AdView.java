/*
 * Stand-in for the MobiForce SDK's AdView, which can't be had here. It shows a plain coloured
 * strip with the network's name and asks no ad server.
 */
package tw.mobiforce.Ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private int reloadTime;
	private boolean reload, autoDestroy;

	public AdView(Context context) {
		super(context);
		setText("MobiForce");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(0xFFF9A825);
		setMinHeight(50);
	}

	public void setReloadTime(int seconds) {
		reloadTime = seconds;
	}

	public void SetIsReloadAd(boolean reload) {
		this.reload = reload;
	}

	public void SetIsAutoDestroyAd(boolean autoDestroy) {
		this.autoDestroy = autoDestroy;
	}

	public void Request(Activity activity, int key) {
	}
}
