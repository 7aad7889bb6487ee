/*
 * Host activity for the recognizer screens. It sets up a full-screen window, loads a banner ad
 * into R.id.banner and adds MainFragment into R.id.mainLayout. Static fields hold state that lives
 * for the whole process. The back key walks back through AppListFragment's web view history before
 * normal handling, and FACEBOOK results are forwarded to ResultFragment.facebook. On destroy the
 * temp file is deleted and the process is killed.
 */
package com.veltatix.recognizer;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veltatix.fragment.AppListFragment;
import com.veltatix.fragment.MainFragment;
import com.veltatix.fragment.ResultFragment;
import com.veltatix.obj.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FaceRecognizer extends FragmentActivity {
	public static final int GALLERY_CODE = 1;
	/**
	 * This is the only request code that onActivityResult acts on.
	 */
	public static final int FACEBOOK = 2;

	public static Uri imageUri = null;
	/**
	 * tmpFile is the file removed by deleteTempFile when the activity is destroyed.
	 */
	public static File file, tmpFile;
	public static boolean debug = false;
	/**
	 * Compared by substring in onKeyDown, so any value containing "AppListFragment" matches.
	 */
	public static String NOWFRAGMENT = "";

	MobileAds ads;
	LinearLayout banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and flags are set before setContentView, which a window feature
		// request requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_infrastructure);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Must run after setContentView, because findViewById needs the inflated layout to contain
		// R.id.banner.
		setBanner();

		MainFragment main = MainFragment.newInstance();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.mainLayout, main);
		ft.commit();
	}

	private void setBanner(){
		banner = (LinearLayout) findViewById(R.id.banner);
		ads = new MobileAds(this,banner);
		ads.checkPlace();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The finally block kills the process even if deleting the temp file throws, which also
	 * discards every static field above.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (debug)
				Log.e("onDestroy", "onDestroy");
			deleteTempFile();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			android.os.Process.killProcess(android.os.Process
					.myPid());
		}
	}

	public void deleteTempFile() {
		if (debug)
			Log.e("deleteTempFile", "true");
		// Does nothing when no temp file was set or it is already gone; the boolean result of
		// delete is ignored.
		if (tmpFile != null && tmpFile.exists())
			tmpFile.delete();
	}

	/**
	 * Copies in 4 KB chunks until read returns -1. Failures are only printed, so the caller gets
	 * no signal and newFile may be left partly written; both streams are closed either way.
	 */
	public void copyExistFileToTemp(File oriFile, File newFile) {

		int size = 0;
		byte[] buffer = new byte[1024 * 4];
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(oriFile);
			fos = new FileOutputStream(newFile);
			while (true) {
				// Only the count actually read is written: a 10000-byte file is copied as 4096,
				// 4096 and 1808 bytes, and then read returns -1.
				size = fis.read(buffer, 0, buffer.length);
				if (size == -1)
					break;
				fos.write(buffer, 0, size);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A non-null result is returned unchanged. Otherwise the path comes from the MediaStore DATA
	 * column, or from the URI's own path when the query gives no cursor; an empty cursor or a null
	 * DATA value gives null.
	 */
	public File convertUriToFile(Uri contentUri, File result) {

		if (result == null) {
			if (debug)
				Log.e("URI", contentUri.getPath() + "");
			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor's lifetime to this activity, so it is not closed here.
			Cursor actualimagecursor = managedQuery(contentUri, proj, null,
					null, null);
			if (actualimagecursor != null) {
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String img_path = actualimagecursor.moveToFirst() ? actualimagecursor
						.getString(actual_image_column_index) : null;
				if (debug)
					Log.e("image_path", img_path + "");
				if (img_path != null)
					result = new File(img_path);
			} else {
				try {
					result = new File(contentUri.getPath());
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding the key down acts only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (NOWFRAGMENT.indexOf("AppListFragment") >= 0) {
				if (AppListFragment.wv.canGoBack()) {
					AppListFragment.wv.goBack();
					return true;
				} else {
					// When there is no web history left, onTouch is reset and the key falls
					// through to the default back handling below.
					MainFragment.onTouch = 0;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FACEBOOK:
			try {
				ResultFragment.facebook.authorizeCallback(requestCode, resultCode,
						data);
			} catch (Exception e) {
				// Any exception from the callback, including a null facebook field, ends in this
				// toast rather than a crash.
				makeToast(R.string.result_toast_error);
			}
			break;
		default:
			break;
		}
		// The superclass is called for every request code, handled or not, so fragments can still
		// see the result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void makeToast(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
