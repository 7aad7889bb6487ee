/*
 * Home screen fragment: three image buttons open the about page, the camera or the image picker,
 * and a status light shows the result of polling a remote JSON file once a minute. Captured or
 * picked photos pass between steps through static fields on FaceRecognizer (tmpFile, imageUri,
 * file) and the hosting activity's helpers. onActivityResult turns the result into
 * FaceRecognizer.file and swaps in ConfirmImageFragment. onResume must run before the buttons
 * react or polling starts, and it also clears those static fields; onStop ends the polling chain.
 */
package com.veltatix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltatix.obj.Tools;
import com.veltatix.recognizer.FaceRecognizer;
import com.veltatix.recognizer.R;

import java.io.File;

public class MainFragment extends BaseFragment{
	/**
	 * Delay between status polls: 1000*60 = 60000 ms, one minute.
	 */
	public static final int CHECK_TIME=1000*60;
	public static final String CHECK_TYPE="face";
	/**
	 * Compared with the "face" field of the status JSON. setServerStatus shows 0 as green, 2 as
	 * yellow and 3 as red; anything else, including "1" or a failed request, is grey.
	 */
	public static final String STATUS_GOOD="0";
	public static final String STATUS_BUSY="2";
	public static final String STATUS_DOWN="3";
	public static int onTouch=0;
	private ImageView btnAboutUs,btnFromCamera,btnFromGallery,ivStatus;
	private TextView tvStatus;
	/**
	 * urlStatus is the JSON file that runnable polls.
	 */
	private String url="http://api.example/index.php/face/newApp",urlStatus="http://api.example/statusLight.json";
	private Drawable green,red,yellow,grey;
	boolean needCheck=true;
	/**
	 * Binds to the looper of the thread that constructs the fragment. It carries the polling
	 * chain, and status results are posted through it so the views are updated on that thread.
	 */
	private Handler handler=new Handler();
	
	public static MainFragment newInstance(){
		return new MainFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only looks up views; click listeners are attached in onResume, so the buttons do nothing
		// until then.
		View v=inflater.inflate(R.layout.main_fragment, null);
		btnFromCamera=(ImageView)v.findViewById(R.id.btn_from_camera);
		btnFromGallery=(ImageView)v.findViewById(R.id.btn_from_gallery);
		btnAboutUs=(ImageView) v.findViewById(R.id.btn_about_us);
		ivStatus=(ImageView)v.findViewById(R.id.status);
		tvStatus=(TextView)v.findViewById(R.id.status_str);
		return v;
	}
	private OnClickListener aboutUsListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeFragmentViaReplace(R.id.mainLayout, AboutUsFragment.newInstance(), true);
		}
	};
	private OnClickListener fromCameraListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The capture goes to a new file at the external storage root, named by the current
			// time in milliseconds. The static URI lets onActivityResult find that file once the
			// camera returns.
			FaceRecognizer.tmpFile = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + ".jpg");
			FaceRecognizer.imageUri = Uri.fromFile(FaceRecognizer.tmpFile);
			takeIntent.putExtra("return-data", true);
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, FaceRecognizer.imageUri);
			// onActivityResult treats every request code other than GALLERY_CODE as a camera
			// result.
			MainFragment.this.startActivityForResult(takeIntent, 0);
		}
	};
	
	
	private OnClickListener fromGalleryListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the target path is prepared here; onActivityResult copies the chosen image into
			// it.
			FaceRecognizer.tmpFile = new File(Environment.getExternalStorageDirectory(),System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent();
			        /* 開啟Pictures畫面Type設定為image */
			intent.setType("image/*");
			        /* 使用Intent.ACTION_GET_CONTENT這個Action */
			intent.setAction(Intent.ACTION_GET_CONTENT); 
			        /* 取得相片後返回本畫面 */
			MainFragment.this.startActivityForResult(intent, FaceRecognizer.GALLERY_CODE);
		}
	};
	/**
	 * Reposts itself CHECK_TIME after each poll. One chain keeps running until onStop removes it,
	 * and onResume starts it. The request runs on its own thread, and its result is shown through
	 * handler.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The HTTP request blocks, so it runs on a new thread, and only the view update is
			// posted back to handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String result=Tools.getResponseViaHttpGet(urlStatus);
					handler.post(new Runnable() {
						@Override
						public void run() {
							setServerStatus(result);
						}
					});
				}
			}).start();
			// Rescheduled right after the thread starts, so a poll begins every CHECK_TIME however
			// long the request takes or whatever it returns.
			handler.postDelayed(this, CHECK_TIME);
		}
	};
	/**
	 * Called in onResume before the first poll is posted, so setServerStatus finds these drawables
	 * set.
	 */
	private void setStatusDrawables(){
		green=getResources().getDrawable(R.drawable.circle_green);
		red=getResources().getDrawable(R.drawable.circle_red);
		yellow=getResources().getDrawable(R.drawable.circle_yellow);
		grey=getResources().getDrawable(R.drawable.circle_grey);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results fall through with nothing done, and any temp file is left for onResume
		// to delete.
		if(resultCode==Activity.RESULT_OK){
			try{
				if(requestCode==FaceRecognizer.GALLERY_CODE){
					// The picked image's URI is resolved to a source file, and that file is copied
					// into tmpFile, so FaceRecognizer.file ends up as tmpFile.
					FaceRecognizer.imageUri=data.getData();
					 // A fresh time-named path is made if tmpFile was cleared after the picker was
					 // opened.
					 if(FaceRecognizer.tmpFile==null){
						 FaceRecognizer.tmpFile = new File(Environment.getExternalStorageDirectory(),
									System.currentTimeMillis() + ".jpg");
					 }
					 // With a null URI, FaceRecognizer.file keeps its previous value and the check
					 // after the branches decides.
					 if(FaceRecognizer.imageUri!=null){
						 File oldFile=((FaceRecognizer)getActivity()).convertUriToFile(FaceRecognizer.imageUri, null);
						 // A URI that resolves to no file ends here with a toast.
						 if(oldFile==null){
							Toast.makeText(getActivity(), R.string.pick_from_gallery_error, Toast.LENGTH_SHORT).show();
							return;
						}
						if(FaceRecognizer.debug){
							Log.e("oldFile", (oldFile==null)+"");
							Log.e("tmpFile", FaceRecognizer.tmpFile+"");
						}
						((FaceRecognizer)getActivity()).copyExistFileToTemp(oldFile, FaceRecognizer.tmpFile);
						if(FaceRecognizer.debug){
							Log.e("oldFile", (oldFile==null)+"");
							Log.e("tmpFile", (FaceRecognizer.tmpFile==null)+"");
						}
						FaceRecognizer.file=FaceRecognizer.tmpFile;
					 }
				}else{
					
					if(FaceRecognizer.debug){
						Log.e("imageUri", (FaceRecognizer.imageUri==null)+"");
						Log.e("tmpFile", FaceRecognizer.tmpFile+"");
					}
					if(FaceRecognizer.debug){
						if(FaceRecognizer.imageUri!=null ){
							Log.e("imageUri",FaceRecognizer.imageUri.getPath()+"");
						}
						if(FaceRecognizer.tmpFile!=null ){
							if(FaceRecognizer.tmpFile.exists()){
								Log.e("tmpFile", FaceRecognizer.tmpFile.getPath()+"");
							}else{
								Log.e("tmpFile", "tmpFile not exist");
							}
						}
					}
						// Camera results: the activity gets the stored imageUri with tmpFile as
						// its second argument, and whatever it returns becomes the chosen file.
						FaceRecognizer.file=((FaceRecognizer)getActivity()).convertUriToFile(FaceRecognizer.imageUri, FaceRecognizer.tmpFile);
					
					
				}
				// Both branches meet here. A null or missing file brings a toast and removes the
				// temp file; otherwise ConfirmImageFragment replaces this one.
				if(FaceRecognizer.file==null || !FaceRecognizer.file.exists()){
					Toast.makeText(getActivity(), R.string.pick_from_gallery_error, Toast.LENGTH_SHORT).show();
					((FaceRecognizer)getActivity()).deleteTempFile();
					return;
				}
				changeFragmentViaReplace(R.id.mainLayout, ConfirmImageFragment.newInstance(), true, true);
						
			}catch (Exception e) {
				// Any exception in the steps above removes the temp file and shows no message.
				e.printStackTrace();
				((FaceRecognizer)getActivity()).deleteTempFile();
			}	
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		btnAboutUs.setOnClickListener(aboutUsListener);
		btnFromCamera.setOnClickListener(fromCameraListener);
		btnFromGallery.setOnClickListener(fromGalleryListener);
		setStatusDrawables();
		onTouch=0;
		try {
			if(handler!=null){
				// Removing first keeps a single chain when onResume runs twice without onStop in
				// between; the first poll comes 2000 ms after resuming.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Each return to this screen drops the previous image. The temp file is deleted and the
		// three shared statics are reset in finally, so they are reset even if the delete throws.
		try {
			((FaceRecognizer)getActivity()).deleteTempFile();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			FaceRecognizer.file = null;
			FaceRecognizer.imageUri = null;
			FaceRecognizer.tmpFile = null;
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		try {
			if(handler!=null){
				// Stops future polls only; a request thread already running still posts its result
				// to setServerStatus.
				handler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setServerStatus(String result){
		try {
			// Tools returns "" for a failed request, JSON that can't be parsed or a missing field,
			// and "" lands in the grey case. For {"face":"2"} status is "2" and the light turns
			// yellow.
			String status=Tools.extractDataFromJSON(result, CHECK_TYPE);
			if(STATUS_GOOD.equals(status)){
				ivStatus.setImageDrawable(green);
				tvStatus.setText(R.string.server_status_good);
			}else if(STATUS_BUSY.equals(status)){
				ivStatus.setImageDrawable(yellow);
				tvStatus.setText(R.string.server_status_busy);
			}else if(STATUS_DOWN.equals(status)){
				ivStatus.setImageDrawable(red);
				tvStatus.setText(R.string.server_status_down);
			}else{
				ivStatus.setImageDrawable(grey);
				tvStatus.setText(R.string.server_status_unknown);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
