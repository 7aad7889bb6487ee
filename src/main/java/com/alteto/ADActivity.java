/*
 * Full-screen activity that picks what to show from the intent's "type" extra. "video" plays the
 * "path" URL in a full-screen VideoView with a mute button. "xml_video" and "web_video" first take
 * a copy of the shared action controller, then either play a URL directly or hand a "youtube" path
 * to a VideoSrc resolver. "web_video" splits the screen, with video on the top half and the
 * "web_path" page below, and any other type loads "path" in a full-screen BaseWebView. A centred
 * progress bar is always added over the content, the lifecycle methods pause and resume whichever
 * VideoView exists, and finish reports the playback position for the two action-driven types.
 */
package com.alteto;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alteto.cmd.HodoCmd;
import com.alteto.unit.Parameter;
import com.alteto.unit.PublicBean;
import com.alteto.unit.ReLog;
import com.alteto.unit.VideoSrc;
import com.alteto.xmlAction.ActionController;

import java.io.IOException;
import java.io.InputStream;

public class ADActivity extends Activity {
	ActionController actionController;
	HodoCmd hodoCmd;
	DisplayMetrics metrics;

	// video
	VideoView videoView;
	/**
	 * Read only in finish() to compute the reported position; any exception there is caught and
	 * just logged.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Playback position in milliseconds, captured in onPause and restored in onResume.
	 */
	int savedPosition;
	String path = "", type = "";
	boolean isReady = false, isPrepared = false;
	/**
	 * Taken from the "nowLevel" extra (default 0) and handed back to video_finish together with
	 * the position.
	 */
	int nowLevel = 0;
	String video_type = "";
	String lastUrl = "";
	RelativeLayout rootLayout;
	ProgressBar progressBar;
	ImageButton muteButton;
	RelativeLayout.LayoutParams videoParams, progressParams;

	BaseWebView webView;

	final int MODE_DEFAULT = 0, MODE_WEB = 1;

	/**
	 * Created once per activity instance and bound to this activity.
	 */
	Handler handler = new ActivityHandler(this);

	/**
	 * The leading slash makes the name an absolute classpath resource path. BitmapDrawable decodes
	 * the stream in its constructor, so the stream can be closed straight afterwards.
	 */
	private Drawable getDrawable(final String r) {
		ReLog.d("SVideoActivity", "getDrawable path=" + r);
		ReLog.d("SVideoActivity", "getName=" + getClass().getName());
		InputStream is = getClass().getResourceAsStream(r);
		Drawable drawable = new BitmapDrawable(is);
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			ReLog.e("SVideoActivity", "close e=" + e);
		}
		return drawable;
	}

	/**
	 * Both listeners and the mute listener receive this activity rather than the view. The mute
	 * button is 35 dp square with a 5 dp top-left margin: at density 2.0 that is 70 x 70 px with
	 * 10 px margins.
	 */
	final void playVideo(String url) {
		videoView = new VideoView(this);
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		videoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setMediaController(new MediaController(this));
		// RelativeLayout draws children in the order they are added, so adding the video first
		// keeps the mute button visible on top of it.
		rootLayout.addView(videoView, videoParams);
		videoView.setOnPreparedListener(new VideoPreparedListener(this));
		videoView.setOnCompletionListener(new VideoCompletionListener(this));

		muteButton = new ImageButton(this);
		muteButton.setBackgroundDrawable(getDrawable("/mute.png"));
		RelativeLayout.LayoutParams muteParams = new RelativeLayout.LayoutParams(
				(int) (35 * metrics.density), (int) (35 * metrics.density));
		muteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		muteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		muteParams.setMargins((int) (5 * metrics.density),
				(int) (5 * metrics.density), 0, 0);
		rootLayout.addView(muteButton, muteParams);
		muteButton.setOnClickListener(new MuteClickListener(this));

	}

	/**
	 * The top half holds the video and mute button, and the web page fills the rest. With a 1080 x
	 * 1920 display the top container is 1080 x 960 px.
	 */
	final void playWebVideo(String url) {
		RelativeLayout topLayout = new RelativeLayout(this);
		// The id exists so that the BELOW rule on the web view can refer to this container.
		topLayout.setId(1);
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(metrics.widthPixels,
				metrics.heightPixels / 2);
		topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		videoView = new VideoView(this);
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		videoView.setMediaController(new MediaController(this));
		videoParams = new RelativeLayout.LayoutParams(metrics.widthPixels,
				metrics.heightPixels / 2);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topLayout.addView(videoView, videoParams);
		// The prepared listener is given topLayout as well, so it can act on the top container and
		// not only on the video.
		videoView.setOnPreparedListener(new WebVideoPreparedListener(this,
				topLayout));
		videoView.setOnCompletionListener(new WebVideoCompletionListener(this));

		muteButton = new ImageButton(this);
		muteButton.setBackgroundDrawable(getDrawable("/mute.png"));
		RelativeLayout.LayoutParams muteParams = new RelativeLayout.LayoutParams(
				(int) (35 * metrics.density), (int) (35 * metrics.density));
		muteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		muteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		muteParams.setMargins((int) (5 * metrics.density),
				(int) (5 * metrics.density), 0, 0);
		topLayout.addView(muteButton, muteParams);
		muteButton.setOnClickListener(new WebMuteClickListener(this));

		rootLayout.addView(topLayout, topParams);

		webView = new BaseWebView(this, 2);
		webView.setType(2);
		webView.setActivity(this);
		webView.setWebChromeClient(new WebChromeClientListener(this));
		webView.setBannerListener(new WebBannerListener(this));

		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT height combined with BELOW makes the web view take only the space under the
		// top container.
		webParams.addRule(RelativeLayout.BELOW, topLayout.getId());
		webView.loadUrl(getIntent().getStringExtra("web_path"));

		rootLayout.addView(webView, webParams);
	}

	@Override
	public void finish() {
		// Cleared before the position report so the flag is reset even if that report throws.
		Parameter.isAdActivity = false;
		ReLog.d("xmlAction", "fuck video finish!!!!");
		try {
			ReLog.d("xmlAction","type="+type);
			if (type.equals("xml_video") || type.equals("web_video")) {
				// getCurrentPosition is in milliseconds and integer division truncates to whole
				// seconds: 12345 ms is reported as 12.
				int position = mediaPlayer.getCurrentPosition() / 1000;
				ReLog.d("xmlAction", "finish posotion=" + position);
				actionController.video_finish(nowLevel, position);
			}
		} catch (Exception e) {
			ReLog.e("Video", "finish e=" + e);
		}

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, which is called at the end of this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stays true until finish() clears it.
		Parameter.isAdActivity = true;
		ReLog.d("ADActivity", "onCreate");
		type = getIntent().getStringExtra("type");
		path = getIntent().getStringExtra("path");
		video_type = getIntent().getStringExtra("video_type");
		ReLog.d("ADActivity", "type=" + type);
		ReLog.d("ADActivity", "url=" + path);

		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		metrics = getResources().getDisplayMetrics();

		if (type.equals("video")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			playVideo(path);
		} else if (type.equals("xml_video")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			nowLevel = getIntent().getIntExtra("nowLevel", 0);
			// The controller and the HodoCmd built on it are created only for the two
			// action-driven types, which are the same types that finish() reports for.
			actionController = PublicBean.tmpAction.copy();
			hodoCmd = new HodoCmd(this);
			hodoCmd.setActionController(actionController);
			ReLog.d("ADActivity", "video_type=" + video_type);
			// For youtube no video view is created here. VideoSrc receives the path and its
			// listener is given this activity. Any video_type other than youtube or url adds no
			// content, leaving only the progress bar.
			if (video_type.equals("youtube")) {
				VideoSrc videoSrc = new VideoSrc(path);
				videoSrc.setListener(new YoutubeListener(this));
				videoSrc.start();
			} else if (video_type.equals("url")) {
				playVideo(path);
			}
		} else if (type.equals("web_video")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ReLog.d("ADActivity", "web_video");
			nowLevel = getIntent().getIntExtra("nowLevel", 0);
			actionController = PublicBean.tmpAction.copy();
			hodoCmd = new HodoCmd(this);
			hodoCmd.setActionController(actionController);
			if (video_type.equals("youtube")) {
				ReLog.d("ADActivity", "youtube");
				VideoSrc videoSrc = new VideoSrc(path);
				videoSrc.setListener(new WebYoutubeListener(this));
				videoSrc.start();
			} else if (video_type.equals("url")) {

				playWebVideo(path);
			}
		} else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			webView = new BaseWebView(this, 2);
			webView.setType(2);
			webView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			webView.setActivity(this);
			webView.setWebChromeClient(new ChromeClientListener(this));
			webView.setBannerListener(new BannerListener(this));
			webView.loadUrl(path);
			rootLayout.addView(webView);
		}

		// Added after the content on every path, so it draws above the video or web view; its max
		// is 100.
		progressParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar = new ProgressBar(this);
		progressBar.setMax(100);
		rootLayout.addView(progressBar, progressParams);

		setContentView(rootLayout);
	}

	@Override
	protected void onDestroy() {
		// videoView is null in the plain web mode and in the youtube modes until something creates
		// it.
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (videoView != null) {
			savedPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (videoView != null) {
			// On the first resume after onCreate, savedPosition is still 0, so this starts url
			// videos from the beginning.
			videoView.seekTo(savedPosition);
			videoView.start();
		}
		super.onResume();
	}
}
