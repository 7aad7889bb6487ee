/*
 * Checks that Back on the web page screen first steps back through the WebView's history and only
 * afterwards leaves the screen. The fragment is shown through MainFragment's replace with a
 * back-stack entry, and the static wv and NOWFRAGMENT fields are read directly. pressBack sends a
 * full down and up pair and then drains the main looper, so fragment transactions finish before
 * the next check.
 */
package com.veltatix.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.veltatix.recognizer.FaceRecognizer;
import com.veltatix.recognizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {
	private FaceRecognizer app;

	private void pressBack() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void backWalksTheWebHistoryThenLeavesTheScreen() {
		app = Robolectric.buildActivity(FaceRecognizer.class).setup().get();
		MainFragment main = (MainFragment) app.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
		main.changeFragmentViaReplace(R.id.mainLayout, AppListFragment.newInstance("http://apps.example/list"), true);
		shadowOf(getMainLooper()).idle();
		assertEquals("AppListFragment", FaceRecognizer.NOWFRAGMENT);
		assertEquals("http://apps.example/list", AppListFragment.wv.getUrl());
		assertTrue(shadowOf(AppListFragment.wv).getWebViewClient()
				.shouldOverrideUrlLoading(AppListFragment.wv, "http://apps.example/second"));
		assertEquals("http://apps.example/second", AppListFragment.wv.getUrl());
		// The host's part: the web view's history holds both pages.
		shadowOf(AppListFragment.wv).pushEntryToHistory("http://apps.example/list");
		shadowOf(AppListFragment.wv).pushEntryToHistory("http://apps.example/second");
		// onTouch is set to a nonzero value to show two things: a step back in history leaves it
		// alone, while leaving the screen resets it to 0.
		MainFragment.onTouch = 5;
		pressBack();
		assertEquals("http://apps.example/list", AppListFragment.wv.getUrl());
		assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof AppListFragment);
		assertEquals(5, MainFragment.onTouch);

		pressBack();
		assertEquals(0, MainFragment.onTouch);
		assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof MainFragment);
		assertEquals("", FaceRecognizer.NOWFRAGMENT);
	}
}
