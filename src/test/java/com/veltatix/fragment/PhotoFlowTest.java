/*
 * Runs the photo flow end to end inside one FaceRecognizer. Each test reaches the confirm screen
 * through the camera or gallery button, then checks the bitmap, the saved file at
 * FaceRecognizer.file, the upload thread and the result screen. Camera and gallery results are
 * injected with receiveResult against the intent the activity started, and MediaProvider answers
 * the gallery lookups. Every step that changes fragments is followed by screen(), which drains the
 * main looper before reading the current fragment. StandInServers are started before each test,
 * and the recognize delay is cleared after each so a slow reply does not carry over.
 */
package com.veltatix.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.veltatix.recognizer.FaceRecognizer;
import com.veltatix.recognizer.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServers;

/** Camera and gallery to the confirm screen, the upload, the result and its Facebook share. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {
	private FaceRecognizer app;
	private File dir;

	@Before
	public void start() throws Exception {
		StandInServers.start();
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		app = Robolectric.buildActivity(FaceRecognizer.class).setup().get();
		// The photos built here are written to the app's cache directory.
		dir = app.getCacheDir();
	}

	@After
	public void resetServers() {
		// Within this class only cancelAbortsTheUpload sets this delay. Clearing it keeps later
		// uploads quick.
		System.clearProperty("stub.recognizeDelay");
	}

	/** A blue JPEG with a red mark in its top-left corner. */
	private File photo(String name, int width, int height, String orientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		// The red block covers the top-left quarter in each dimension, for example 500x375 of a
		// 2000x1500 image. After a downscale or a turn, its corner still shows where the image's
		// top-left went.
		for (int y = 0; y < height / 4; y++)
			for (int x = 0; x < width / 4; x++)
				bitmap.setPixel(x, y, Color.RED);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// Orientation is written into EXIF after compressing, because compress writes no EXIF. In
		// the EXIF standard, value 6 means the image must be turned 90 degrees clockwise to
		// display.
		if (orientation != null) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exif.saveAttributes();
		}
		return file;
	}

	private static boolean red(Bitmap bitmap, int x, int y) {
		int pixel = bitmap.getPixel(x, y);
		// The thresholds allow for JPEG smearing: red above 200 with blue below 80 counts as the
		// mark.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 80;
	}

	private Fragment screen() {
		// Pending fragment transactions run first; otherwise the previous screen would still be
		// found.
		shadowOf(getMainLooper()).idle();
		return app.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
	}

	/**
	 * Camera button, then the camera's part: it writes the photo to the output file, or with no
	 * photo leaves no file.
	 */
	private Intent takePhoto(File photo) throws Exception {
		app.findViewById(R.id.btn_from_camera).performClick();
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		if (photo != null)
			app.copyExistFileToTemp(photo, FaceRecognizer.tmpFile);
		else
			FaceRecognizer.tmpFile.delete();
		// The reply Intent carries no data, so the photo can only be found through tmpFile.
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		return started.intent;
	}

	private ConfirmImageFragment confirmPhoto() throws Exception {
		// A 2000x1500 photo is large enough that the confirm screen downsamples it.
		takePhoto(photo("big.jpg", 2000, 1500, null));
		return (ConfirmImageFragment) screen();
	}

	private Intent pickFromGallery(Uri picked) {
		app.findViewById(R.id.btn_from_gallery).performClick();
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		// The picked URI goes back as the result's data.
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
		return started;
	}

	@Test
	public void cameraPhotoOpensConfirmDownsampled() throws Exception {
		Intent camera = takePhoto(photo("big.jpg", 2000, 1500, null));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Uri.fromFile(FaceRecognizer.tmpFile), FaceRecognizer.imageUri);
		assertEquals(Environment.getExternalStorageDirectory(), FaceRecognizer.tmpFile.getParentFile());

		ConfirmImageFragment confirm = (ConfirmImageFragment) screen();
		// 2000x1500 comes back as 500x375, a quarter on each side, both on screen and in the saved
		// file.
		assertEquals(500, confirm.bitMap.getWidth());
		assertEquals(375, confirm.bitMap.getHeight());
		// Pixel (5,5) is still red, so the image was neither turned nor mirrored.
		assertTrue(red(confirm.bitMap, 5, 5));
		Bitmap saved = BitmapFactory.decodeFile(FaceRecognizer.file.getPath());
		assertEquals(500, saved.getWidth());
		assertEquals(375, saved.getHeight());
	}

	@Test
	public void cameraWithNoFileGivesToastAndDeletesTemp() throws Exception {
		takePhoto(null);
		// With no file the flow stays on the main screen and the temp file is gone.
		assertTrue(screen() instanceof MainFragment);
		assertEquals(app.getString(R.string.pick_from_gallery_error), ShadowToast.getTextOfLatestToast());
		assertFalse(FaceRecognizer.tmpFile.exists());
	}

	/**
	 * The host's media provider: the gallery's row for a picked image (none for id 0), and the scan
	 * that Android 11+ asks for when an app below target 30 hands a file:// EXTRA_OUTPUT to the
	 * camera.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * The file path returned for any gallery row. Being static, it keeps its last value
		 * between tests, and null gives a row without a path.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Id 0 gives an empty cursor. Any other id gives one row holding a single value, which
			// fits a projection of one column.
			if (!"0".equals(uri.getLastPathSegment()))
				cursor.addRow(new Object[] { path });
			return cursor;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The reply is the same content URI whatever method, argument or extras are passed.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void galleryPickIsResolvedThroughMediaStoreAndCopied() throws Exception {
		File original = photo("gallery.jpg", 600, 400, null);
		long originalLength = original.length();
		// The provider resolves the picked content URI to this file's path.
		MediaProvider.path = original.getPath();

		Intent gallery = pickFromGallery(Uri.parse("content://media/external/images/media/7"));
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		ConfirmImageFragment confirm = (ConfirmImageFragment) screen();
		// The picked file is copied into tmpFile, which becomes the working file. The original's
		// length does not change, so the gallery file itself is not rewritten.
		assertEquals(FaceRecognizer.tmpFile, FaceRecognizer.file);
		assertEquals(600, confirm.bitMap.getWidth());
		assertEquals(originalLength, original.length());
	}

	@Test
	public void galleryFallsBackToTheUriPathAndToastsWhenUnresolvable() throws Exception {
		pickFromGallery(Uri.fromFile(photo("file.jpg", 600, 400, null)));
		assertTrue(screen() instanceof ConfirmImageFragment);

		// Returns to the main screen before the next pick.
		app.findViewById(R.id.btn_try_again).performClick();
		pickFromGallery(Uri.fromFile(new File(dir, "missing.jpg")));
		assertTrue(screen() instanceof MainFragment);
		assertEquals(app.getString(R.string.pick_from_gallery_error), ShadowToast.getTextOfLatestToast());

		// A gallery row with no path, or no row at all, can't be resolved either.
		MediaProvider.path = null;
		// Id 7 gives a row whose path is null, and id 0 gives no row at all.
		for (String id : new String[] { "7", "0" }) {
			ShadowToast.reset();
			pickFromGallery(Uri.parse("content://media/external/images/media/" + id));
			assertTrue(screen() instanceof MainFragment);
			assertEquals(app.getString(R.string.pick_from_gallery_error), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void exifOrientationSixIsTurnedAndSaved() throws Exception {
		takePhoto(photo("exif.jpg", 400, 300, "6"));
		ConfirmImageFragment confirm = (ConfirmImageFragment) screen();
		// Orientation 6 turns the 400x300 photo into 300x400. The red corner moves from top-left
		// to top-right, sampled here at (295,5).
		assertEquals(300, confirm.bitMap.getWidth());
		assertEquals(400, confirm.bitMap.getHeight());
		assertTrue(red(confirm.bitMap, 295, 5));
		assertEquals(300, BitmapFactory.decodeFile(FaceRecognizer.file.getPath()).getWidth());
	}

	@Test
	public void leftAndRightTurnNinetyDegreesPerTapAndSave() throws Exception {
		ConfirmImageFragment confirm = confirmPhoto();
		// A left turn makes 500x375 into 375x500 and moves the red corner to the bottom-left,
		// sampled at (5,495).
		confirm.btnRotateLeft.performClick();
		assertEquals(375, confirm.bitMap.getWidth());
		assertTrue(red(confirm.bitMap, 5, 495));
		assertEquals(375, BitmapFactory.decodeFile(FaceRecognizer.file.getPath()).getWidth());
		// Two right taps after the left one leave a single right turn from the start. The image is
		// 375 wide with red at the top-right (370,5), both in memory and in the saved file.
		confirm.btnRotateRight.performClick();
		confirm.btnRotateRight.performClick();
		assertEquals(375, confirm.bitMap.getWidth());
		assertTrue(red(confirm.bitMap, 370, 5));
		assertTrue(red(BitmapFactory.decodeFile(FaceRecognizer.file.getPath()), 370, 5));
	}

	@Test
	public void tryAgainReturnsToMainAndDeletesTheTempFile() throws Exception {
		ConfirmImageFragment confirm = confirmPhoto();
		File temp = FaceRecognizer.tmpFile;
		app.findViewById(R.id.btn_try_again).performClick();
		assertTrue(screen() instanceof MainFragment);
		// Try again deletes the temp file and clears both static file fields.
		assertFalse(temp.exists());
		assertNull(FaceRecognizer.file);
		assertNull(FaceRecognizer.tmpFile);
	}

	@Test
	public void uploadShowsProgressThenTheServersResult() throws Exception {
		ConfirmImageFragment confirm = confirmPhoto();
		confirm.btnConfirmUpload.performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog counts up to 100.
		assertEquals(100, progress.getMax());
		// The upload runs on its own thread. join waits up to 20 seconds for it before the result
		// screen is read.
		confirm.uploadThread.join(20000);
		Fragment result = screen();
		assertTrue(result instanceof ResultFragment);
		String text = ((TextView) app.findViewById(R.id.result_text)).getText().toString();
		assertTrue(text, text.startsWith("You look like Face "));
		// The ending checks that the reply describes a 500x375 image, the downsampled size.
		assertTrue(text, text.endsWith("500x375 pixels"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedUploadShowsTheCantConnectAlert() throws Exception {
		ConfirmImageFragment confirm = confirmPhoto();
		// The working file is deleted before the upload, so the request fails; the confirm screen
		// stays up and shows the connection alert.
		FaceRecognizer.file.delete();
		confirm.btnConfirmUpload.performClick();
		confirm.uploadThread.join(20000);
		assertTrue(screen() instanceof ConfirmImageFragment);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.dialog_cant_connection_to_web), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void cancelAbortsTheUpload() throws Exception {
		// A 5-second server delay keeps the upload in flight long enough to cancel it.
		System.setProperty("stub.recognizeDelay", "5000");
		ConfirmImageFragment confirm = confirmPhoto();
		confirm.btnConfirmUpload.performClick();
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long started = System.currentTimeMillis();
		// The main looper is drained while waiting, so work posted back by the upload thread can
		// run. The loop gives up after 20 seconds.
		while (confirm.uploadThread.isAlive() && System.currentTimeMillis() - started < 20000) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(5);
		}
		// Finishing well under the 5-second delay shows that abort cut the request short rather
		// than waiting for the reply.
		assertTrue(System.currentTimeMillis() - started < 4000);
		assertTrue(confirm.httpPost.isAborted());
		assertTrue(screen() instanceof ConfirmImageFragment);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.dialog_cant_connection_to_web), shadowOf(alert).getMessage().toString());
	}

	private String resultFor(ConfirmImageFragment confirm, String reply) {
		// goToResult gets a raw reply directly, skipping the upload.
		confirm.goToResult(reply);
		screen();
		return ((TextView) app.findViewById(R.id.result_text)).getText().toString();
	}

	@Test
	public void resultShowsNotFoundOrError() throws Exception {
		ConfirmImageFragment confirm = confirmPhoto();
		// Code "1" gives the not-found text, and a reply that is not JSON gives the error text.
		assertEquals(app.getString(R.string.result_not_found), resultFor(confirm, "{\"code\":\"1\"}"));
		// The result screen is popped so the same confirm fragment can show the next reply.
		app.getSupportFragmentManager().popBackStackImmediate();
		assertEquals(app.getString(R.string.result_error), resultFor(confirm, "<html>"));
	}

	private IntentForResult share() throws Exception {
		// With the static client cleared, ResultFragment creates a new one, so the share goes to
		// login.
		ResultFragment.facebook = null;
		// A found reply, so Share stays visible.
		resultFor(confirmPhoto(), "{\"code\":\"2\",\"name\":\"Ann\",\"score\":\"87\",\"result_url\":\"https://r.example/1\"}");
		app.findViewById(R.id.btn_share).performClick();
		return shadowOf(app).getNextStartedActivityForResult();
	}

	@Test
	public void shareLogsInThroughFaceRecognizerAndPosts() throws Exception {
		IntentForResult login = share();
		assertEquals(FaceRecognizer.FACEBOOK, login.requestCode);
		assertEquals(Facebook.LOGIN, login.intent.getAction());
		// An OK result carrying a token completes login. loginListener then posts, which shows the
		// shared toast.
		shadowOf(app).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(Facebook.TOKEN, "token"));
		assertEquals(app.getString(R.string.result_toast_shared), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledOrFailedLoginGivesTheErrorToast() throws Exception {
		IntentForResult login = share();
		// A cancelled login reaches onCancel and its error toast.
		shadowOf(app).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.result_toast_error), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// The client is cleared before the result arrives, so even an OK result with a token ends
		// in the error toast.
		ResultFragment.facebook = null;
		app.startActivityForResult(login.intent, FaceRecognizer.FACEBOOK);
		shadowOf(app).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(Facebook.TOKEN, "token"));
		assertEquals(app.getString(R.string.result_toast_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmWithAMissingFileGivesTheErrorToastAndReturns() throws Exception {
		MainFragment main = (MainFragment) screen();
		FaceRecognizer.file = new File(dir, "gone.jpg");
		// Confirm opens with FaceRecognizer.file pointing at a file that does not exist, and it
		// goes back to main with the error toast.
		main.changeFragmentViaReplace(R.id.mainLayout, ConfirmImageFragment.newInstance(), true, true);
		assertTrue(screen() instanceof MainFragment);
		assertEquals("處理圖片發生錯誤", ShadowToast.getTextOfLatestToast());
	}
}
