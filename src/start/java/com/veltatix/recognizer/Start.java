package com.veltatix.recognizer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alteto.ADActivity;
import com.alteto.unit.PublicBean;
import com.alteto.xmlAction.ActionController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import server.StandInServers;

/**
 * The app's start. Robolectric is the Android host: this brings up the stand-in servers, launches
 * FaceRecognizer as the launcher does, lets the ad choice and the first status check arrive, prints
 * what the screen shows and saves a screenshot; -Dtap names a button to tap first. Given -Dtype
 * (with path, video_type, web_path, nowLevel) it starts com.alteto.ADActivity with those extras
 * instead, as the Hodo ad SDK does.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StandInServers.start();
		Activity activity;
		if (System.getProperty("type") == null) {
			activity = Robolectric.buildActivity(FaceRecognizer.class).setup().get();
			LinearLayout banner = (LinearLayout) activity.findViewById(R.id.banner);
			for (int i = 0; i < 100 && banner.getChildCount() == 0; i++) {
				Thread.sleep(50);
				shadowOf(getMainLooper()).idle();
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
			// The status check answers on its own thread.
			TextView status = (TextView) activity.findViewById(R.id.status_str);
			CharSequence before = status.getText();
			for (int i = 0; i < 40 && before.equals(status.getText()); i++) {
				Thread.sleep(50);
				shadowOf(getMainLooper()).idle();
			}
			if (System.getProperty("tap") != null) {
				activity.findViewById(activity.getResources().getIdentifier(System.getProperty("tap"), "id",
						activity.getPackageName())).performClick();
				shadowOf(getMainLooper()).idle();
			}
		} else {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADActivity.class);
			for (String extra : new String[] { "type", "path", "video_type", "web_path" })
				intent.putExtra(extra, System.getProperty(extra));
			intent.putExtra("nowLevel", Integer.getInteger("nowLevel", 0));
			// The SDK sets this before it starts an xml_video or web_video.
			PublicBean.tmpAction = new ActionController();
			activity = Robolectric.buildActivity(ADActivity.class, intent).setup().get();
			// A YouTube address is resolved on VideoSrc's own thread.
			Thread.sleep(500);
			shadowOf(getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		print(root, "");
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0 && view.getId() != 1)
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		if (view instanceof TextView)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		if (view instanceof ImageView && view.getId() == R.id.status)
			line.append(" light=").append(view.getResources().getResourceEntryName(
					shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
		if (view instanceof VideoView)
			line.append(" video=").append(shadowOf((VideoView) view).getVideoURIString()).append(
					shadowOf((VideoView) view).getCurrentVideoState() == ShadowVideoView.START ? " started" : "");
		if (view instanceof WebView)
			line.append(" url=").append(((WebView) view).getUrl());
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
