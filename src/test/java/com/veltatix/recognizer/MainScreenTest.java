/*
 * Drives the FaceRecognizer activity under Robolectric against local servers whose answers are set
 * through system properties: stub.ad picks the ad network's name and stub.face the status value.
 * Setup starts the servers, builds the activity and waits for the ad choice so the banner is
 * placed before any assertion. Helpers read the banner layout's first child, the status drawable's
 * resource name with its text, and the spans in the about screen's text. Status tests advance the
 * main looper's clock, then poll for replies that arrive from other threads.
 */
package com.veltatix.recognizer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.HodoADView;
import com.google.android.gms.ads.AdView;
import com.kuad.KuBanner;
import com.veltatix.fragment.AboutUsFragment;
import com.veltatix.fragment.MainFragment;
import com.veltatix.obj.MobileAds;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Kept so a test can pause and stop the activity and watch the status light afterwards.
	 */
	private ActivityController<FaceRecognizer> controller;
	private FaceRecognizer app;

	@Before
	public void start() throws Exception {
		// Guarded by the stub.started property, so calling this before every test starts the
		// servers only once per JVM.
		StandInServers.start();
		// Set before setup builds the activity, so the first ad answer is kuad and the opening
		// screen shows a KuBanner.
		System.setProperty("stub.ad", "kuad");
		System.setProperty("stub.face", "0");
		controller = Robolectric.buildActivity(FaceRecognizer.class).setup();
		app = controller.get();
		awaitAdChoice();
	}

	@After
	public void resetServers() {
		// Clearing the properties lets each test start from the server defaults, hodo and 0.
		System.clearProperty("stub.ad");
		System.clearProperty("stub.face");
		System.clearProperty("stub.statusDelay");
	}

	private void awaitAdChoice() throws Exception {
		Field thread = MobileAds.class.getDeclaredField("checkThread");
		thread.setAccessible(true);
		((Thread) thread.get(app.ads)).join(10000);
		shadowOf(getMainLooper()).idle();
	}

	private View banner() {
		LinearLayout banner = (LinearLayout) app.findViewById(R.id.banner);
		// Null when no network placed a banner.
		return banner.getChildCount() == 0 ? null : banner.getChildAt(0);
	}

	private View bannerFor(String answer) throws Exception {
		System.setProperty("stub.ad", answer);
		// Emptying the banner first is needed because a checkPlace with a banner already shown
		// adds nothing, as secondCheckPlaceAddsNoSecondBanner asserts.
		app.banner.removeAllViews();
		app.ads.checkPlace();
		awaitAdChoice();
		return banner();
	}

	private void pressBack() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(getMainLooper()).idle();
	}

	private String light() {
		ImageView status = (ImageView) app.findViewById(R.id.status);
		// The shadow drawable gives the resource id it was made from; joined with the status text
		// it reads, for example, "circle_green Server is running".
		return app.getResources().getResourceEntryName(shadowOf(status.getDrawable()).getCreatedFromResId())
				+ " " + ((TextView) app.findViewById(R.id.status_str)).getText();
	}

	@Test
	public void startShowsMainScreenFullScreenWithTheChosenBanner() {
		assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof MainFragment);
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(banner() instanceof KuBanner);
	}

	@Test
	public void eachAnswerGivesItsNetworksBanner() throws Exception {
		assertTrue(bannerFor("hodo") instanceof HodoADView);
		View mobiForce = bannerFor("mobileforce");
		// The mobileforce banner is a LinearLayout holding the MobiForce AdView, not the view
		// itself.
		assertTrue(((LinearLayout) mobiForce).getChildAt(0) instanceof tw.mobiforce.Ad.AdView);
		assertEquals(MobileAds.KEY_ADMOB, ((AdView) bannerFor("admob")).getAdUnitId());
		assertEquals(MobileAds.KEY_ADMOB_I, ((AdView) bannerFor("admobi")).getAdUnitId());
		assertTrue(bannerFor("somethingelse") instanceof HodoADView);
		// A vpon answer places no banner, so banner() returns null.
		assertEquals(null, bannerFor("vpon"));
	}

	@Test
	public void noAnswerFromTheAdServerGivesAdMob() throws Exception {
		// "none" makes the ad server answer 404.
		assertEquals(MobileAds.KEY_ADMOB, ((AdView) bannerFor("none")).getAdUnitId());
	}

	@Test
	public void secondCheckPlaceAddsNoSecondBanner() throws Exception {
		System.setProperty("stub.ad", "hodo");
		app.ads.checkPlace();
		awaitAdChoice();
		assertEquals(1, app.banner.getChildCount());
		assertTrue(banner() instanceof KuBanner);
	}

	/** Runs the main thread for the given time, then lets a status reply on its way arrive. */
	private String lightAfter(Duration time) throws Exception {
		String before = light();
		shadowOf(getMainLooper()).idleFor(time);
		// Polls at most 40 times 50 ms, about 2 seconds of real time. If the light never changes,
		// the loop runs out and returns the unchanged string, which the checks that expect grey
		// rely on.
		for (int i = 0; i < 40 && before.equals(light()); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		return light();
	}

	@Test
	public void statusLightFollowsTheServerTwoSecondsAfterResumeThenEveryMinute() throws Exception {
		assertEquals("circle_grey Server status unknown", light());
		assertEquals("circle_green Server is running", lightAfter(Duration.ofSeconds(2)));
		System.setProperty("stub.face", "2");
		assertEquals("circle_yellow Server is busy", lightAfter(Duration.ofSeconds(60)));
		System.setProperty("stub.face", "3");
		assertEquals("circle_red Server is down", lightAfter(Duration.ofSeconds(60)));
		System.setProperty("stub.face", "7");
		// An unrecognised face value, here 7, shows grey.
		assertEquals("circle_grey Server status unknown", lightAfter(Duration.ofSeconds(60)));

		// Once the activity is stopped, 120 seconds pass with no status shown, so the light stays
		// grey even though the server would now answer green.
		controller.pause().stop();
		System.setProperty("stub.face", "0");
		assertEquals("circle_grey Server status unknown", lightAfter(Duration.ofSeconds(120)));
	}

	@Test
	public void statusRequestLeavesTheMainThreadFree() throws Exception {
		System.setProperty("stub.statusDelay", "1000");
		// With the reply held back 1000 ms, two simulated seconds pass while the light is still
		// grey. This shows the request is not waited on by the main thread.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("circle_grey Server status unknown", light());
		assertEquals("circle_green Server is running", lightAfter(Duration.ZERO));
	}

	@Test
	public void failedStatusRequestShowsGrey() throws Exception {
		lightAfter(Duration.ofSeconds(2));
		// "none" makes the status server answer 500.
		System.setProperty("stub.face", "none");
		assertEquals("circle_grey Server status unknown", lightAfter(Duration.ofSeconds(60)));
	}

	@Test
	public void aboutReplacesTheMainScreenWithRedWordsAndLinksAndBackReturns() {
		app.findViewById(R.id.btn_about_us).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof AboutUsFragment);

		assertEquals("[Open, Face Research]", spans(R.id.about_hording_desc, ForegroundColorSpan.class));
		assertEquals("[matches]", spans(R.id.about_face, ForegroundColorSpan.class));
		assertEquals("[Hans, mail]", spans(R.id.thank_1, URLSpan.class));
		TextView thanks = (TextView) app.findViewById(R.id.thank_1);
		URLSpan[] links = ((Spanned) thanks.getText()).getSpans(0, thanks.length(), URLSpan.class);
		// The URLSpan click starts an ACTION_VIEW activity, which the activity shadow records for
		// getNextStartedActivity.
		links[0].onClick(thanks);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://thanks.example/", opened.getDataString());
		links[1].onClick(thanks);
		assertEquals("mailto:contact@mail.example", shadowOf(app).getNextStartedActivity().getDataString());

		// Back is expected to pop the about screen and show MainFragment again.
		pressBack();
		assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof MainFragment);
	}

	private String spans(int id, Class<?> type) {
		Spanned text = (Spanned) ((TextView) app.findViewById(id)).getText();
		StringBuilder words = new StringBuilder();
		// Words are joined in the order getSpans returns the spans, e.g. "[Open, Face Research]".
		for (Object span : text.getSpans(0, text.length(), type))
			words.append(words.length() == 0 ? "" : ", ")
					.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
		return "[" + words + "]";
	}
}
