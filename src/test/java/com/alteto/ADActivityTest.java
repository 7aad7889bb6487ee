/*
 * Starts ADActivity for each content type and checks the views and state its listeners leave
 * behind. start builds the launching Intent with a fixed web_path and nowLevel 3. prepare gives a
 * MediaPlayer at a chosen position straight to the video view's registered prepared listener, as
 * happens once playback is ready. Tests that need an address resolved wait by polling the main
 * looper, because resolution finishes on another thread.
 */
package com.alteto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;

import com.alteto.unit.PublicBean;
import com.alteto.xmlAction.ActionController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** Each test starts ADActivity with an Intent, as the Hodo ad SDK does. */
@RunWith(RobolectricTestRunner.class)
public class ADActivityTest {
	private static final String VIDEO = "http://ads.example/ad.mp4";

	private ADActivity start(String type, String videoType, String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADActivity.class)
				.putExtra("type", type).putExtra("video_type", videoType).putExtra("path", path)
				.putExtra("web_path", "http://ads.example/page.html").putExtra("nowLevel", 3);
		return Robolectric.buildActivity(ADActivity.class, intent).setup().get();
	}

	/**
	 * The position set here is what the completion path reads later. In the xml_video test, 12500
	 * ms becomes 12 whole seconds.
	 */
	private static MediaPlayer prepare(ADActivity ad, int positionMs) {
		MediaPlayer player = new MediaPlayer();
		shadowOf(player).setCurrentPosition(positionMs);
		shadowOf(ad.videoView).getOnPreparedListener().onPrepared(player);
		return player;
	}

	@Test
	public void videoPlaysWithMuteAndProgressUntilItCompletes() {
		ADActivity ad = start("video", "", VIDEO);
		ShadowVideoView video = shadowOf(ad.videoView);
		assertEquals(VIDEO, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertNotNull(((BitmapDrawable) ad.muteButton.getBackground()).getBitmap());
		assertEquals(View.VISIBLE, ad.progressBar.getVisibility());

		MediaPlayer player = prepare(ad, 0);
		assertTrue(ad.isPrepared);
		assertEquals(View.GONE, ad.progressBar.getVisibility());
		// The two taps go through MuteClickListener's toggle: volume 0 after the first tap, then
		// back to 1 after the second.
		ad.muteButton.performClick();
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
		ad.muteButton.performClick();
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

		video.getOnCompletionListener().onCompletion(player);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void xmlVideoReportsWholeSecondsWatchedToTheControllersCopy() {
		PublicBean.tmpAction = new ActionController();
		ADActivity ad = start("xml_video", "url", VIDEO);
		assertEquals(VIDEO, shadowOf(ad.videoView).getVideoURIString());
		MediaPlayer player = prepare(ad, 12500);
		shadowOf(ad.videoView).getOnCompletionListener().onCompletion(player);
		assertTrue(ad.isFinishing());
		// The nowLevel of 3 passed in the Intent is recorded as the finished level.
		assertEquals(3, ad.actionController.finishedLevel);
		assertEquals(12, ad.actionController.finishedSeconds);
		// The activity reported to its own copy of the controller, so the shared PublicBean one
		// still holds -1.
		assertEquals(-1, PublicBean.tmpAction.finishedSeconds);
	}

	@Test
	public void webVideoPlaysTheResolvedYoutubeAddressAboveThePage() throws Exception {
		PublicBean.tmpAction = new ActionController();
		ADActivity ad = start("web_video", "youtube", VIDEO);
		// videoView can be null until the resolved address reaches the UI thread. The loop polls
		// up to 200 times at 10 ms each, about two seconds.
		for (int i = 0; i < 200 && ad.videoView == null; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(VIDEO, shadowOf(ad.videoView).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(ad.videoView).getCurrentVideoState());
		View top = (View) ad.videoView.getParent();
		// The video's parent gets half the screen height, for example 800 on a 1600-pixel display,
		// and the page is laid out below it.
		assertEquals(ad.metrics.heightPixels / 2, top.getLayoutParams().height);
		assertEquals("http://ads.example/page.html", shadowOf(ad.webView).getLastLoadedUrl());
		assertEquals(top.getId(), ((RelativeLayout.LayoutParams) ad.webView.getLayoutParams())
				.getRules()[RelativeLayout.BELOW]);
	}

	@Test
	public void youtubeAddressThatCantBeResolvedFinishes() throws Exception {
		PublicBean.tmpAction = new ActionController();
		// An empty path cannot be resolved. The loop waits on the main looper for onFailed's
		// finish to arrive.
		ADActivity ad = start("xml_video", "youtube", "");
		for (int i = 0; i < 200 && !ad.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(ad.isFinishing());
	}

	@Test
	public void anyOtherTypeShowsThePathAsAPageWithItsLoadProgress() {
		ADActivity ad = start("web", null, "http://ads.example/page.html");
		assertEquals("http://ads.example/page.html", shadowOf(ad.webView).getLastLoadedUrl());
		// Progress 40 keeps the bar visible, and 100 hides it, following the rule in
		// ChromeClientListener.
		shadowOf(ad.webView).getWebChromeClient().onProgressChanged(ad.webView, 40);
		assertEquals(View.VISIBLE, ad.progressBar.getVisibility());
		shadowOf(ad.webView).getWebChromeClient().onProgressChanged(ad.webView, 100);
		assertEquals(View.GONE, ad.progressBar.getVisibility());
		shadowOf(ad.webView).getWebViewClient().onPageFinished(ad.webView, "http://ads.example/page.html");
		assertTrue(ad.isReady);
		assertEquals("http://ads.example/page.html", ad.lastUrl);
		// A true result means the WebView loaded the new address itself, so that address becomes
		// the last loaded URL.
		assertTrue(shadowOf(ad.webView).getWebViewClient().shouldOverrideUrlLoading(ad.webView, "http://ads.example/next"));
		assertEquals("http://ads.example/next", shadowOf(ad.webView).getLastLoadedUrl());
	}
}
